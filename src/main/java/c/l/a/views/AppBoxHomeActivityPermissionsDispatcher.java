/*
 * Checks, requests and routes the results of two Android permission groups for AppBoxHomeActivity:
 * the contacts group and a group of three storage and phone-state permissions. Each WithCheck
 * method either runs the guarded action on the activity, hands it a request object so it can show
 * a rationale first, or asks PermissionRequester for the permissions under that group's request
 * code. onRequestPermissionsResult later uses the same code to choose which activity callback
 * receives the outcome.
 */
package c.l.a.views;

import IxdaLor.PermissionRequest;
import IxdaLor.PermissionUtils;
import IxdaLor.PermissionRequester;

import java.lang.ref.WeakReference;

final class AppBoxHomeActivityPermissionsDispatcher {
    /**
     * The request codes tie each request to its branch in onRequestPermissionsResult, so the two
     * values must stay distinct.
     */
    private static final int REQUEST_GETRWPERMISSIONS = 2;

    private static final int REQUEST_READCONTACTS = 1;

    /**
     * These three permissions are checked, requested and judged as one group, so a single missing
     * one sends the whole group down the request path.
     */
    private static final String[] PERMISSION_GETRWPERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};

    private static final String[] PERMISSION_READCONTACTS = new String[]{"android.permission.READ_CONTACTS"};

    private AppBoxHomeActivityPermissionsDispatcher() {
    }

    /**
     * The rationale branch runs only when the permissions are not already held, and it requests
     * nothing itself; the request happens when the activity calls proceed on the object it
     * receives.
     */
    static void getRWPermissionsWithCheck(AppBoxHomeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETRWPERMISSIONS)) {
            target.getRWPermissions();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETRWPERMISSIONS)) {
            target.showRationaleForRWPermission(new GetRWPermissionsPermissionRequest(target));
        } else {
            PermissionRequester.requestPermissions(target, PERMISSION_GETRWPERMISSIONS, REQUEST_GETRWPERMISSIONS);
        }
    }

    /**
     * A request code matching neither group falls to the default branch and is ignored.
     */
    static void onRequestPermissionsResult(AppBoxHomeActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READCONTACTS:
                // On SDK levels below 23 the grant results are not consulted; the outcome rests
                // only on whether the permission is currently held.
                if (PermissionUtils.getSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_READCONTACTS)) {
                    target.readContactsOnPermissionDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.readContacts();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_READCONTACTS)) {
                    target.readContactsOnNeverAskAgain();
                } else {
                    target.readContactsOnPermissionDenied();
                }
                break;
            case REQUEST_GETRWPERMISSIONS:
                // This group has no never-ask-again branch, so every denial, whatever its cause,
                // reaches onRWPermissionDenied.
                if (PermissionUtils.getSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_GETRWPERMISSIONS)) {
                    target.onRWPermissionDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getRWPermissions();
                } else {
                    target.onRWPermissionDenied();
                }
                break;
                default:
                    break;
        }
    }

    /**
     * Follows the same three-way order as getRWPermissionsWithCheck, using the contacts group and
     * its request code.
     */
    static void readContactsWithCheck(AppBoxHomeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_READCONTACTS)) {
            target.readContacts();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_READCONTACTS)) {
            target.readContactsShowRationale(new ReadContactsPermissionRequest(target));
        } else {
            PermissionRequester.requestPermissions(target, PERMISSION_READCONTACTS, REQUEST_READCONTACTS);
        }
    }

    /**
     * Holds the activity only weakly, so the rationale UI keeping this object does not keep the
     * activity alive; once the activity is collected, proceed and cancel do nothing.
     */
    static final class ReadContactsPermissionRequest implements PermissionRequest {
        private final WeakReference<AppBoxHomeActivity> weakTarget;

        private ReadContactsPermissionRequest(AppBoxHomeActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            AppBoxHomeActivity target = this.weakTarget.get();
            if (target != null) {
                PermissionRequester.requestPermissions(target, PERMISSION_READCONTACTS, REQUEST_READCONTACTS);
            }
        }

        /**
         * Reports a denial without asking the user for the permission.
         */
        public void cancel() {
            AppBoxHomeActivity target = this.weakTarget.get();
            if (target != null) {
                target.readContactsOnPermissionDenied();
            }
        }
    }

    /**
     * Counterpart of ReadContactsPermissionRequest for the three-permission group, with the same
     * weak-reference rule.
     */
    static final class GetRWPermissionsPermissionRequest implements PermissionRequest {
        private final WeakReference<AppBoxHomeActivity> weakTarget;

        private GetRWPermissionsPermissionRequest(AppBoxHomeActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            AppBoxHomeActivity target = this.weakTarget.get();
            if (target != null) {
                PermissionRequester.requestPermissions(target, PERMISSION_GETRWPERMISSIONS, REQUEST_GETRWPERMISSIONS);
            }
        }

        public void cancel() {
            AppBoxHomeActivity target = this.weakTarget.get();
            if (target != null) {
                target.onRWPermissionDenied();
            }
        }
    }
}
