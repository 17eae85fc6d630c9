/*
 * Turns java.util.Observer callbacks into a typed notify call that carries a NetAction snapshot of
 * network state. update casts whatever argument the Observable passes to NetAction, so every
 * notifier must pass a NetAction or null. NetAction holds three flags that are set once in its
 * constructor and never changed afterwards.
 */
package com.draralio.sdk.net.observer;

import java.util.Observable;
import java.util.Observer;

public abstract class FSNetObserver implements Observer{


    @Override
    public void update(Observable observable, Object o) {
        // A null argument reaches notify as null, and an argument of any other type throws
        // ClassCastException here.
        notify((NetAction) o);
    }

    public abstract void notify(NetAction notification);


    public static class NetAction {

        private boolean isAvailable = false;
        private boolean isWifi = false;
        private boolean stopUsing = true;//说明网络状态发生变化， 应当停止使用

        /**
         * The field initializers are always overwritten here, so the defaults at their
         * declarations never reach a caller.
         */
        public NetAction(boolean isAvailable, boolean isWifi, boolean stopUsing) {
            this.isAvailable = isAvailable;
            this.isWifi = isWifi;
            this.stopUsing = stopUsing;
        }

        public boolean isAvailable() {
            return isAvailable;
        }

        public boolean isWifi() {
            return isWifi;
        }

        public boolean isStopUsing() {
            return stopUsing;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            NetAction netAction = (NetAction) o;

            if (isAvailable != netAction.isAvailable) return false;
            if (isWifi != netAction.isWifi) return false;
            return stopUsing == netAction.stopUsing;

        }
    }
}
