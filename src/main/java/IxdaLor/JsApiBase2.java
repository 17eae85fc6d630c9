package IxdaLor;

import com.dralerio.weapp.engine.jsapi.JsApiBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 能构造 JSON 结果的 JsApi 基类
 */
public abstract class JsApiBase2 extends JsApiBase {

    public static final String TAG = "ys";

    /**
     * 构建结果
     *
     * @param resultState  result状态
     * @param extraResults 额外导入结果
     * @return {@link String}
     */
    public final String buildResult(String resultState, Map<String, Object> extraResults) {
        Map<String, Object> map = new HashMap<>();
        // errMsg has the form "<api name>:<state>", for example "drawCanvas:fail".
        map.put( "errMsg", getName() + ":" + resultState );
        if(extraResults != null){
            // Extras are added after errMsg, so an "errMsg" key in extras replaces it. Null extras
            // are allowed.
            map.putAll( extraResults );
        }
        ResultReporter.report( map );
        return new JSONObject( map ).toString();
    }
}
