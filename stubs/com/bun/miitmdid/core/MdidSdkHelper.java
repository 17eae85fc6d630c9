// Stand-in for the MSA device-id SDK's MdidSdkHelper. A device here has no id service of its
// own: the OAID is the one the setting "msa.oaid" (a system property) gives. With it the ids
// come asynchronously to the listener (code 1008614); without it the device is unsupported
// (code 1008612).
package com.bun.miitmdid.core;

import android.content.Context;
import android.text.TextUtils;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MdidSdkHelper {

    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    public static final int INIT_INFO_RESULT_DELAY = 1008614;

    public static int InitSdk(Context context, boolean logEnabled, final IIdentifierListener listener) {
        final String oaid = System.getProperty("msa.oaid");
        if (TextUtils.isEmpty(oaid)) {
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnSupport(true, new IdSupplier() {
                        @Override
                        public String getOAID() {
                            return oaid;
                        }
                    });
                }
            }
        }, "mdid").start();
        return INIT_INFO_RESULT_DELAY;
    }
}
