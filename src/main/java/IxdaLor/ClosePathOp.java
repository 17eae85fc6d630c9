/*
 * Closes the current subpath of a path for a "closePath" instruction.
 */
package IxdaLor;

import android.graphics.Path;

import org.json.JSONArray;

/**
 * 封闭路径指令
 */
public final class ClosePathOp implements PathOp {
    @Override
    public final String getName() {
        return "closePath";
    }

    /**
     * 应用 关闭当前子路径
     */
    @Override
    public final boolean apply(Path path, JSONArray data) {
        // The argument array is never read, so a null or empty array still works and the result is
        // always true.
        path.close();
        return true;
    }
}
