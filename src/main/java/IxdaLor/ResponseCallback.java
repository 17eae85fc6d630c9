/*
 * Turns Retrofit callbacks for raw bodies into two abstract outcomes: the body text goes to
 * OnSucceed, after decoding bodies in the prefixed format, or an error code and message go to
 * OnFailed. Any data.tongdun_info found in a JSON body is then stored through TongdunHelper.
 */
package IxdaLor;

import android.text.TextUtils;

import c.l.a.AppBoxApplication;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseCallback implements Callback<ResponseBody> {

    public abstract void OnSucceed(String body);

    public abstract void OnFailed(int errCode, String msg);

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        t.printStackTrace();
        // Transport failures report code -2, while problems handling a received response report
        // -1.
        this.OnFailed(-2, t.getMessage());
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        String responseInfo = "=====response===>" + response.raw();
        String body = null;
        boolean succeeded = false;
        try {

            // Retrofit leaves body() null for non-2xx responses, so those usually reach the catch
            // below rather than the blank-body branch.
            body = response.body().string();
            if (StringUtils.isBlank(body) && !response.isSuccessful()) {

                this.OnFailed(-1, "请求失败，请稍后再试code=-2");
            } else if (!StringUtils.isBlank(body)) {
                // A length above 42 guarantees the 10 header characters, the 32 trailing ones and
                // at least one payload character: a 50-character body decodes indices 10 to 17,
                // which gives 8 characters.
                if (!body.startsWith("LSEC") || body.length() <= 42) {
                    succeeded = true;
                    this.OnSucceed(body);
                } else {
                    // 两个密钥字符交替异或，末尾 32 个字符不参与解码
                    char c1 = body.charAt(8), c2 = body.charAt(9);
                    StringBuilder sb = new StringBuilder();
                    for( int i=10;i < body.length()-32;++i) {
                        char ch = body.charAt(i);
                        if ( (i-10) %2 ==0 ) {
                            ch = (char)(ch ^ c1);
                        } else {
                            ch = (char)(ch ^ c2);
                        }
                        sb.append(ch);
                    }
                    succeeded = true;
                    this.OnSucceed(sb.toString());
                }
            } else {

                succeeded = true;
                this.OnSucceed(body);
            }
        } catch (Exception ex) {

            ex.printStackTrace();
            // succeeded stops an exception thrown inside OnSucceed from also triggering OnFailed.
            if (!succeeded) {
                this.OnFailed(-1, "请求失败，请稍后再试code=-1  " + ex.getMessage());
            }
        }
        if (!TextUtils.isEmpty(body)) {
            try {
                // This parses the undecoded body; a null or empty body skips this step.
                JSONObject jo = new JSONObject(body);
                JSONObject data = jo.optJSONObject("data");
                if (data != null) {
                    String tongdun_info = data.optString("tongdun_info","");
                    if(!TextUtils.isEmpty(tongdun_info)) {
                        TongdunHelper.saveInfo(AppBoxApplication.getAppContext(), tongdun_info);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
