/*
 * Gates the activity's contact-reading action behind the READ_CONTACTS permission and reports the
 * outcome through the activity's callbacks. readContactsWithCheck runs readContacts at once, hands
 * the activity a request object so it can show a rationale, or asks for the permission under
 * request code 3. onRequestPermissionsResult then chooses granted, never-ask-again or denied for
 * that code.
 */
package c.l.a.views;

import IxdaLor.PermissionRequest;
import IxdaLor.PermissionUtils;
import IxdaLor.PermissionRequester;

import java.lang.ref.WeakReference;

final class AppBoxShareWebViewActivityPermissionsDispatcher {
    private static final String[] PERMISSION_READCONTACTS = new String[]{"android.permission.READ_CONTACTS"};
    /**
     * Must match the literal 3 in the switch and in both request calls; changing only one sends
     * results to the default branch, where they are ignored.
     */
    private static final int REQUEST_READCONTACTS = 3;

    private AppBoxShareWebViewActivityPermissionsDispatcher() {
    }

    static void onRequestPermissionsResult(AppBoxShareWebViewActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 3:
                // Checked first: below SDK version 23, a missing permission is reported as denied
                // whatever grantResults holds.
                if (PermissionUtils.getSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_READCONTACTS)) {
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

    static void readContactsWithCheck(AppBoxShareWebViewActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_READCONTACTS)) {
            target.readContacts();
        } else if (PermissionUtils.shouldShowRationale(target, PERMISSION_READCONTACTS)) {
            target.readContactsShowRationale(new ReadContactsPermissionRequest(target));
        } else {
            PermissionRequester.requestPermissions(target, PERMISSION_READCONTACTS, 3);
        }
    }

    static final class ReadContactsPermissionRequest implements PermissionRequest {
        /**
         * A weak reference, so a pending rationale does not keep the activity alive; once it is
         * collected, proceed and cancel do nothing.
         */
        private final WeakReference<AppBoxShareWebViewActivity> weakTarget;

        private ReadContactsPermissionRequest(AppBoxShareWebViewActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            AppBoxShareWebViewActivity target = this.weakTarget.get();
            if (target != null) {
                PermissionRequester.requestPermissions(target, AppBoxShareWebViewActivityPermissionsDispatcher.PERMISSION_READCONTACTS, 3);
            }
        }

        /**
         * Declining the rationale is reported as an ordinary denial, not as never-ask-again.
         */
        public void cancel() {
            AppBoxShareWebViewActivity target = this.weakTarget.get();
            if (target != null) {
                target.readContactsOnPermissionDenied();
            }
        }
    }
}
