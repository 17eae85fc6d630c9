/*
 * Turns the query parameters of a task URI into a TaskData model and either returns it or hands it
 * to a sign-task or detail dialog. It also builds signed POST requests for reward events. In each
 * request, values read from PrefsHelper and the caller's arguments are joined into a raw string
 * and passed to ApiSigner.sign. Only the URL-encoded signature, the SDK version and the stored
 * token go into the body sent through HttpClient.post. The three URI builders read the same keys,
 * so a key added to one has to be added to the others.
 */
package IxdaLor;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.mdad.sdk.mduisdk.common.model.TaskData;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Builds task models from the query parameters of a task URI, shows the sign or detail dialog for
 * them, and posts signed reward requests built from values in PrefsHelper.
 */
public class CpaWebHandler {

    /**
     * Holds only the most recent TaskDialog built by startSignFlow, so stopSignFlow can close only
     * that one; earlier dialogs are no longer referenced here.
     */
    private TaskDialog signHandler;
    private TaskDetailDialog normalHandler;

    private Activity activity;
    private Handler handler = new Handler();

    public CpaWebHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns 0.0 when the key is absent or empty. Otherwise Double.valueOf parses the text, and a
     * non-numeric value such as "abc" throws NumberFormatException, which this method does not
     * catch.
     */
    private double getDoubleParam(Uri uri, String key) {
        String value = uri.getQueryParameter(key);
        if (TextUtils.isEmpty(value)) {
            return 0l;
        }
        return Double.valueOf(value);
    }

    /**
     * Uri.getQueryParameter already decodes the value, and URLDecoder.decode then decodes it
     * again. For example, a raw "%2541" becomes "%41" and then "A", and a "+" becomes a space. If
     * the second decode throws, the exception is caught and the once-decoded value is returned. An
     * absent or empty key gives "".
     */
    public String getStringParam(Uri uri, String key) {
        String value = "";
        try {
            value = uri.getQueryParameter(key);
            if (TextUtils.isEmpty(value)) {
                return "";
            }
            value = URLDecoder.decode(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Does nothing if no sign dialog has been built yet, or if the last one is already hidden.
     */
    public void stopSignFlow() {
        if (signHandler != null && signHandler.isShowing()) {
            signHandler.dismiss();
        }
    }

    /**
     * Each call builds a fresh model and, if its status allows, a new TaskDialog that replaces the
     * one held in signHandler.
     */
    public void startSignFlow(Uri uri) {
        TaskData data = new TaskData();
        // When isSignType is "1", the activities text is read from the sign_activities key instead
        // of activities. For example, "?isSignType=1&sign_activities=x" gives "x".
        data.setActivities(getStringParam(uri, ("1".equals(getStringParam(uri, "isSignType")) ? "sign_activities" : "activities")));
        data.setName(getStringParam(uri, "name"));
        data.setUpdateInstall(getIntParam(uri, "is_update_install"));
        data.setDuration(getIntParam(uri, "duration"));
        data.setSignDuration(getIntParam(uri, "sign_duration"));
        data.setPrice(getStringParam(uri, "price"));
        data.setUprice(getDoubleParam(uri, "uprice"));
        data.setTime(getStringParam(uri, "time"));
        data.setExdw(getStringParam(uri, "exdw"));
        data.setDownloadType(getStringParam(uri, "downloadType"));
        data.setUsignPriceTotal(getDoubleParam(uri, "usign_price_total"));
        data.setSignPriceTotalExdw(getStringParam(uri, "sign_price_total_exdw"));
        data.setUpriceAll(getDoubleParam(uri, "uprice_all"));
        data.setDownloaded(getIntParam(uri, "downloaded"));
        data.setExchange(getDoubleParam(uri, "exchange"));
        data.setPriceAllExdw(getStringParam(uri, "price_all_exdw"));
        data.setFrom(getStringParam(uri, "from"));
        data.setId(getStringParam(uri, "id"));
        data.setDescription(getStringParam(uri, "description"));
        data.setLogo(getStringParam(uri, "logo"));
        data.setDownloadLink(getStringParam(uri, "download_link"));
        data.setSize(getStringParam(uri, "size"));
        data.setPackageName(getStringParam(uri, "package_name"));
        data.setType(getStringParam(uri, "type"));
        data.setPriceDeep(getStringParam(uri, "price_deep"));
        LogUtil2.i("CpaWebModel", "data:" + data.toString());
        // The dialog is created only when the model's status is not "2". Status is not set from
        // the URI here, so this depends on the value TaskData itself holds.
        if (!"2".equals(data.getStatus())) {
            signHandler = new TaskDialog(activity);
            // The second argument is true only when isSignType is exactly "1"; any other value,
            // including an absent key, gives false.
            signHandler.bindTask(data, "1".equals(getStringParam(uri, "isSignType")));
        }
    }

    /**
     * Signs a reward event for a domain. Device and user values come from PrefsHelper, and the
     * application id is sent under the name cid.
     */
    public void requestSignByDomain(String url, String adKey, String awardType, final TaskStateCallback callback) {
        //获取sign值
        String newUrl = ConfigKeys.getSecondEncodedValue();
        String imei = PrefsHelper.getInstance(activity).getString(ConfigKeys.appImeiKey);
        String cuid = PrefsHelper.getInstance(activity).getString(ConfigKeys.userIdKey);
        String from = PrefsHelper.getInstance(activity).getString(ConfigKeys.appIdKey);
        // The token is read under the literal key "token" and is appended to the body without
        // encoding.
        String md_token = PrefsHelper.getInstance(activity).getString("token");

        String postData = "";
        String unparsed = "";

        // The signed string begins with '&', and its values are joined raw with no URL encoding.
        // Changing the field order or the leading '&' changes what ApiSigner.sign receives.
        unparsed = "&from=SDK";
        unparsed += "&cuid=" + cuid;
        unparsed += "&cid=" + from;
        unparsed += "&imei=" + imei;
        unparsed += "&domain=" + url;
        unparsed += "&adkey=" + adKey;
        unparsed += "&event=" + awardType;

        // Example: with cuid "u1", app id "a9", imei "i0", url "x.com", adKey "k" and awardType
        // "2", the signed input is
        // "&from=SDK&cuid=u1&cid=a9&imei=i0&domain=x.com&adkey=k&event=2".
        String sign = ApiSigner.sign(unparsed);
        // The fields that were signed are not themselves placed in the body; only their signature
        // is, URL-encoded because it is sent as a form value.
        postData += "sign=" + URLEncoder.encode(sign);
        postData += "&sdkversion=" + MdadSdkManager.sdkVersion + "&token=" + md_token;

        HttpClient.post(newUrl, postData, callback);
    }

    /**
     * Works like requestSignByDomain but posts to a different URL. It adds the package name, and
     * it sends awardType under "type" instead of "event".
     */
    public void requestSignByPkg(String domain, String adKey, String awardType, String pkg, TaskStateCallback callback) {
        //获取sign值
        String newUrl = ConfigKeys.getThirdEncodedValue();

        String imei = PrefsHelper.getInstance(activity).getString(ConfigKeys.appImeiKey);
        String cuid = PrefsHelper.getInstance(activity).getString(ConfigKeys.userIdKey);
        String from = PrefsHelper.getInstance(activity).getString(ConfigKeys.appIdKey);
        String md_token = PrefsHelper.getInstance(activity).getString("token");

        String postData = "";
        String unparsed = "";

        // This order differs from requestSignByDomain: cid comes first and from=SDK is third. The
        // leading "&" is kept, so the signed input is
        // "&cid=...&cuid=...&from=SDK&imei=...&pkg=...&domain=...&adkey=...&type=...".
        unparsed = "&cid=" + from;
        unparsed += "&cuid=" + cuid;
        unparsed += "&from=SDK";
        unparsed += "&imei=" + imei;
        unparsed += "&pkg=" + pkg;
        unparsed += "&domain=" + domain;
        unparsed += "&adkey=" + adKey;
        unparsed += "&type=" + awardType;

        String sign = ApiSigner.sign(unparsed);
        postData += "sign=" + URLEncoder.encode(sign);
        postData += "&sdkversion=" + MdadSdkManager.sdkVersion + "&token=" + md_token;

        HttpClient.post(newUrl, postData, callback);
    }

    /**
     * Returns 0 for an absent or empty key. Integer.valueOf accepts only whole decimal numbers, so
     * "1.5" or "abc" throws NumberFormatException to the caller.
     */
    public int getIntParam(Uri uri, String key) {
        String value = uri.getQueryParameter(key);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        return Integer.valueOf(value);
    }

    /**
     * Builds the same model as startSignFlow but shows it in a new TaskDetailDialog, stored in
     * normalHandler. No method here dismisses that dialog.
     */
    public void startNormalFlow(Uri uri) {
        TaskData data = new TaskData();
        data.setActivities(getStringParam(uri, ("1".equals(getStringParam(uri, "isSignType")) ? "sign_activities" : "activities")));
        data.setName(getStringParam(uri, "name"));
        data.setUpdateInstall(getIntParam(uri, "is_update_install"));
        data.setDuration(getIntParam(uri, "duration"));
        data.setSignDuration(getIntParam(uri, "sign_duration"));
        data.setPrice(getStringParam(uri, "price"));
        data.setUprice(getDoubleParam(uri, "uprice"));
        data.setTime(getStringParam(uri, "time"));
        data.setExdw(getStringParam(uri, "exdw"));
        data.setDownloadType(getStringParam(uri, "downloadType"));
        data.setUsignPriceTotal(getDoubleParam(uri, "usign_price_total"));
        data.setSignPriceTotalExdw(getStringParam(uri, "sign_price_total_exdw"));
        data.setUpriceAll(getDoubleParam(uri, "uprice_all"));
        data.setDownloaded(getIntParam(uri, "downloaded"));
        data.setExchange(getDoubleParam(uri, "exchange"));
        data.setPriceAllExdw(getStringParam(uri, "price_all_exdw"));
        data.setFrom(getStringParam(uri, "from"));
        data.setId(getStringParam(uri, "id"));
        data.setDescription(getStringParam(uri, "description"));
        data.setLogo(getStringParam(uri, "logo"));
        data.setDownloadLink(getStringParam(uri, "download_link"));
        data.setSize(getStringParam(uri, "size"));
        data.setPackageName(getStringParam(uri, "package_name"));
        data.setType(getStringParam(uri, "type"));
        data.setPriceDeep(getStringParam(uri, "price_deep"));
        LogUtil2.i("CpaWebModel", "data:" + data.toString());
        if (!"2".equals(data.getStatus())) {
            normalHandler = new TaskDetailDialog(activity);
            normalHandler.showTask(data, "1".equals(getStringParam(uri, "isSignType")));
        }
    }

    /**
     * Returns the parsed model without logging it or showing any dialog, and with no status check.
     */
    public TaskData buildActivityModel(Uri uri) {
        TaskData data = new TaskData();
        data.setActivities(getStringParam(uri, ("1".equals(getStringParam(uri, "isSignType")) ? "sign_activities" : "activities")));
        data.setName(getStringParam(uri, "name"));
        data.setUpdateInstall(getIntParam(uri, "is_update_install"));
        data.setDuration(getIntParam(uri, "duration"));
        data.setSignDuration(getIntParam(uri, "sign_duration"));
        data.setPrice(getStringParam(uri, "price"));
        data.setUprice(getDoubleParam(uri, "uprice"));
        data.setTime(getStringParam(uri, "time"));
        data.setExdw(getStringParam(uri, "exdw"));
        data.setDownloadType(getStringParam(uri, "downloadType"));
        data.setUsignPriceTotal(getDoubleParam(uri, "usign_price_total"));
        data.setSignPriceTotalExdw(getStringParam(uri, "sign_price_total_exdw"));
        data.setUpriceAll(getDoubleParam(uri, "uprice_all"));
        data.setDownloaded(getIntParam(uri, "downloaded"));
        data.setExchange(getDoubleParam(uri, "exchange"));
        data.setPriceAllExdw(getStringParam(uri, "price_all_exdw"));
        data.setFrom(getStringParam(uri, "from"));
        data.setId(getStringParam(uri, "id"));
        data.setDescription(getStringParam(uri, "description"));
        data.setLogo(getStringParam(uri, "logo"));
        data.setDownloadLink(getStringParam(uri, "download_link"));
        data.setSize(getStringParam(uri, "size"));
        data.setPackageName(getStringParam(uri, "package_name"));
        data.setType(getStringParam(uri, "type"));
        data.setPriceDeep(getStringParam(uri, "price_deep"));

        return data;
    }

}
