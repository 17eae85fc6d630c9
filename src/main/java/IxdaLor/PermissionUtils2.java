/*
 * Reports denied permissions to EventTracker and handles the READ_PHONE_STATE request, each method
 * working against the activity PageShowRecorder currently holds. reportDeniedPermissions picks the
 * denied list or the rationale list by its flag and sends the names as one comma-joined string.
 * requestPhoneStatePermission either shows a settings-tips dialog or starts a permission request
 * with the phone-status request code.
 */
package IxdaLor;

import android.Manifest;

import c.l.a.views.AppBoxBaseActivity;
import c.l.a.views.customviews.DialogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtils2 {

    public static void reportDeniedPermissions(boolean haveChecked, String[] permissions) {
        Map<String, String> params = new HashMap<>();
        int i;
        // With haveChecked true the denied permissions are sent as "b_denied_neveraskagain";
        // otherwise the list from getRationalePermissions is sent as "b_denied_permission".
        if (haveChecked) {
            // 不再询问权限
            List<String> deniedPermissions = PermissionUtils.getDeniedPermissions(PageShowRecorder.getInstance().getCurrentActivity(),permissions);
            if (deniedPermissions == null) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            // Every name gets a trailing comma, so ["A", "B"] becomes "A,B,". An empty list still
            // sends the event with an empty string; only a null list skips it.
            for (i = 0; i < deniedPermissions.size(); i++) {
                builder.append(deniedPermissions.get(i)).append(",");
            }
            params.put("denied_permission", builder.toString());
            EventTracker.onEvent("b_denied_neveraskagain", params);
            
        } else {
            List<String> rationalePermissions = PermissionUtils.getRationalePermissions(PageShowRecorder.getInstance().getCurrentActivity(),permissions);
            if (rationalePermissions == null) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            for (i = 0; i < rationalePermissions.size(); i++) {
                builder.append(rationalePermissions.get(i)).append(",");
            }
            params.put("denied_permission", builder.toString());
            EventTracker.onEvent("b_denied_permission", params);
        }
    }

    /**
     * 申请读手机信息权限
     */
    public static void requestPhoneStatePermission() {
        List<String> neverAskPermission = PermissionUtils.getNeverAskAgainPermissions(PageShowRecorder.getInstance().getCurrentActivity(),
            Manifest.permission.READ_PHONE_STATE);
        // A permission marked never-ask-again cannot bring up the system prompt again, so the
        // current page is recorded and the tips dialog is shown instead of a request.
        if (neverAskPermission.size() > 0) {
            // 不再询问，引导打开
            PageShowRecorder.getInstance().recordCurrentPage();
            DialogHelper.showPermissionTipsDialog(
                PageShowRecorder.getInstance().getCurrentActivity()).show();
            return;
        }
        // The request code lets the activity's permission-result callback tell this request apart
        // from others.
        PermissionRequest
                .with(PageShowRecorder.getInstance().getCurrentActivity())
                .setRequestCode(AppBoxBaseActivity.PHONESTATUS_PERMISSION_REQUEST_CODE)
                .setPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})
                .requestPermissions2();
    }

    /**
     * 读手机信息权限未被拒绝时返回 true
     */
    public static boolean isPhoneStatePermissionMissing() {
        return !(PermissionUtils.getDeniedPermissions(PageShowRecorder.getInstance().getCurrentActivity(),
            Manifest.permission.READ_PHONE_STATE)
            .size() > 0);
    }

}
