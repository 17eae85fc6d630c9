/*
 * Obtains the device OAID through MdidSdkHelper. initOaid starts the SDK with this object as
 * listener and records in GlobalConfig whether OAID is supported, based on the return code.
 * OnSupport later hands the id to the stored OaidCallback. A later getOaid call replaces the
 * callback that will receive a pending result.
 */
package IxdaLor;

import android.content.Context;
import android.util.Log;

import c.l.a.utils.GlobalConfig;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class OaidHelper implements IIdentifierListener {

    private OaidCallback callback;

    public interface OaidCallback {
        public void onIdsAvailed(boolean support, String oaid);
    }

    public OaidHelper() {
    }

    public OaidHelper(OaidCallback callback) {
        this.callback = callback;
    }

    public void getOaid(Context context, OaidCallback callback) {
        this.callback = callback;
        initOaid(context);
    }

    /**
     * 基础初始化，根据返回码设置是否支持OAID
     */
    public int initOaid(Context context) {
        int npres = invokeMdidSdk(context);

        // Of the five codes checked, only 1008614 sets support to true; any other value, including
        // the 0 returned when InitSdk throws, leaves the setting unchanged.
        if (npres == 1008612) {
            GlobalConfig.setOaidSupport(false);
        } else if(npres == 1008613){
            GlobalConfig.setOaidSupport(false);
        } else if(npres == 1008611){
            GlobalConfig.setOaidSupport(false);
        } else if(npres == 1008614){
            GlobalConfig.setOaidSupport(true);
        } else if(npres == 1008615){
            GlobalConfig.setOaidSupport(false);
        }
        return npres;
    }

    private int invokeMdidSdk(Context context) {
        try {
            return MdidSdkHelper.InitSdk(context, true, this);
        } catch (Exception e) {
            Log.d("MiitHelper", "CallFromReflect e: " + e);
            return 0;
        }
    }

    /**
     * 处理返回的数据
     *
     * @param supplier 当前生效的供应商
     */
    @Override
    public void OnSupport(boolean b, IdSupplier supplier) {
        // A null supplier produces no callback at all, so onIdsAvailed is not guaranteed to fire.
        if (supplier == null) {
            return;
        }
        try {
            String oaid = supplier.getOAID();
            if(null != callback){
                callback.onIdsAvailed(b, oaid);
            }
        } catch (Exception e) {
            Log.d("MiitHelper", "OnSupport e: " + e);
        }
    }


}
