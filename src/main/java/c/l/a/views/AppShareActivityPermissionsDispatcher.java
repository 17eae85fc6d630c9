/*
 * Runs the read-contacts permission flow for AppShareActivity. readContactsWithCheck either calls
 * readContacts at once, hands the activity a ReadContactsPermissionRequest so it can show a
 * rationale, or asks the system for the permission. The system's answer comes back through
 * onRequestPermissionsResult under the same request code, which then picks the granted, denied or
 * never-ask-again callback on the activity.
 */
package c.l.a.views;

import IxdaLor.PermissionUtils;
import IxdaLor.PermissionRequester;

import android.content.Context;

import java.lang.ref.WeakReference;

final class AppShareActivityPermissionsDispatcher {
    private static final String[] PERMISSION_READCONTACTS = new String[]{"android.permission.READ_CONTACTS"};
    private static final int REQUEST_READCONTACTS = 0;

    private AppShareActivityPermissionsDispatcher() {
    }

    /**
     * Only code 0, the value of REQUEST_READCONTACTS, is handled; any other request code returns
     * without calling the activity.
     */
    static void onRequestPermissionsResult(AppShareActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Below API 23 there is no runtime dialog, so a missing permission there counts as
                // denied without reading grantResults.
                if ((PermissionUtils.getSdkVersion(target) < 23) && !PermissionUtils.hasSelfPermissions((Context) target, PERMISSION_READCONTACTS)) {
                    target.readContactsOnPermissionDenied();
                    return;
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.readContacts();
                    return;
                } else if (!PermissionUtils.shouldShowRationale(target, PERMISSION_READCONTACTS)) {
                    target.readContactsOnNeverAskAgain();
                    return;
                } else {
                    target.readContactsOnPermissionDenied();
                    return;
                }
            default:
                return;
        }
    }

    static void readContactsWithCheck(AppShareActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, PERMISSION_READCONTACTS)) {
            target.readContacts();
        } else if (PermissionUtils.shouldShowRationale(target, PERMISSION_READCONTACTS)) {
            target.readContactsShowRationale(new ReadContactsPermissionRequest(target));
        } else {
            PermissionRequester.requestPermissions(target, PERMISSION_READCONTACTS, REQUEST_READCONTACTS);
        }
    }

    /**
     * A permission request waiting on the rationale: proceed asks again, cancel counts as denied.
     */
    interface PermissionRequest {
        void proceed();

        void cancel();
    }

    static final class ReadContactsPermissionRequest implements PermissionRequest {
        private final WeakReference<AppShareActivity> weakTarget;

        private ReadContactsPermissionRequest(AppShareActivity target) {
            // A weak reference lets a pending rationale outlive the activity without holding it;
            // proceed and cancel do nothing once it has been collected.
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            AppShareActivity target = (AppShareActivity) this.weakTarget.get();
            if (target != null) {
                PermissionRequester.requestPermissions(target, AppShareActivityPermissionsDispatcher.PERMISSION_READCONTACTS, AppShareActivityPermissionsDispatcher.REQUEST_READCONTACTS);
            }
        }

        public void cancel() {
            AppShareActivity target = (AppShareActivity) this.weakTarget.get();
            if (target != null) {
                target.readContactsOnPermissionDenied();
            }
        }
    }
}
