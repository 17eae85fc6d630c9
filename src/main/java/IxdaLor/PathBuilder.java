/*
 * Turns a JSON array of path instructions into an Android Path. Each element names a method and
 * its argument array. The method is looked up in a table of path instructions filled in the
 * constructor, and the instructions are applied in array order to one shared Path. Holder keeps
 * one shared builder.
 */
package IxdaLor;

import android.graphics.Path;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小程序路径建造者
 * 创建路径的操作
 */
public final class PathBuilder {
    

    /**
     * 路径指令表
     */
    private Map<String, PathOp> handlers = new HashMap<>();

    /**
     * 路径建造者 初始化路径指令表
     */
    public PathBuilder() {
        register( new MoveToOp() );
        register( new ClosePathOp() );
        register( new LineToOp() );
        register( new QuadraticCurveToOp() );
        register( new BezierCurveToOp() );
        register( new ArcPathOp() );
        register( new ArcToPathOp() );
        register( new RectPathOp() );
    }

    /**
     * 登记 加入路径指令表
     *
     * @param operation 操作
     */
    private void register(PathOp operation) {
        handlers.put( operation.getName(), operation );
    }

    /**
     * 构建路径
     * 依次执行描述数组中的每个路径指令
     *
     * @param data 路径描述数组 
     * @return Path 路径
     */
    public final Path buildPath(JSONArray data) {

        Path path = new Path();

        // A null or empty array yields an empty Path rather than null, so callers can always draw
        // the result.
        if (data == null) return path;
        if (data.length() == 0) return path;

        for (int i = 0; i < data.length(); i++) {

            JSONObject item = data.optJSONObject( i );

            // Elements that are not JSON objects are skipped, and the later ones are still
            // applied.
            if (item == null) continue;

            String method = item.optString( "method" );

            JSONArray args = item.optJSONArray( "data" );

            // An unknown method name finds no handler and is skipped silently.
            PathOp handler = handlers.get( method );

            if (handler == null) continue;

            // The boolean result is ignored, so an instruction with too few values just leaves the
            // path unchanged and building goes on.
            handler.apply( path, args );

        }

        return path;

    }

    public static class Holder {

        /**
         * The shared builder's table is only filled in its constructor, and buildPath makes a new
         * Path on each call.
         */
        public static PathBuilder instance = new PathBuilder();

    }

}
