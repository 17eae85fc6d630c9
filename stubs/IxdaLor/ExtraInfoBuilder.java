// Stand-in for the mdad task SDK's ExtraInfoBuilder: the device details sent as "extra" with a
// task's state query.
package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraInfoBuilder {

    private JSONObject info;

    public JSONObject build(Context context) {
        if (info == null) {
            info = new JSONObject();
            try {
                info.put("imei", DeviceUtil.getImei(context));
                info.put("oaid", PrefsHelper.getInstance(context).getString(ConfigKeys.oaidKey));
                info.put("model", Build.MODEL);
                info.put("brand", Build.BRAND);
                info.put("osversion", Build.VERSION.RELEASE);
                info.put("package", context.getPackageName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    public void prepare(Activity activity, TaskStateCallback callback) {
        info = null;
        String extra = build(activity).toString();
        if (callback != null) {
            callback.onSuccess(extra);
        }
    }
}
