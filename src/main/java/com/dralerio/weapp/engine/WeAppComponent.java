/*
 * Declares five empty provider subclasses and five empty service subclasses of the shared base
 * classes, giving each a distinct class name while all behaviour stays in the bases. WeApp.init
 * starts WeAppService1 directly; the process manager starts services by the class names that
 * package queries return.
 */
package com.dralerio.weapp.engine;

import IxdaLor.WeAppBaseService;
import IxdaLor.WeAppInfoProvider;

/**
 * 小程序组件
 *
 */
public class WeAppComponent {

    public static abstract class WeAppProvider extends WeAppInfoProvider {
        public static class WeAppProvider1 extends WeAppProvider {

        }

        public static class WeAppProvider2 extends WeAppProvider {

        }

        public static class WeAppProvider3 extends WeAppProvider {

        }
        public static class WeAppProvider4 extends WeAppProvider {

        }

        public static class WeAppProvider5 extends WeAppProvider {

        }

    }

    public static abstract class WeAppService extends WeAppBaseService {

        public static class WeAppService1 extends WeAppService {

        }

        public static class WeAppService2 extends WeAppService {

        }

        public static class WeAppService3 extends WeAppService {

        }

        public static class WeAppService4 extends WeAppService {

        }

        public static class WeAppService5 extends WeAppService {

        }
    }
}
