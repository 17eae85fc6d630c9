package IxdaLor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 原生画布组件：保存 drawCanvas 下发的绘图指令，绘制时按名字交给 CanvasOpRegistry 中的指令执行
 */
public class CanvasView extends View {

    private static final CanvasOpRegistry registry = new CanvasOpRegistry();

    private final int canvasId;
    private final InterfaceManager manager;
    private final List<JSONObject> commands = new ArrayList<>();

    public interface ExportCallback {
        void onExport(String filePath);
    }

    private CanvasView(Context context, int canvasId, InterfaceManager manager) {
        super(context);
        this.canvasId = canvasId;
        this.manager = manager;
    }

    /**
     * Returns null without a canvasId.
     */
    public static CanvasView create(Context context, JSONObject props, InterfaceManager manager) {
        if (!props.has("canvasId")) {
            return null;
        }
        return new CanvasView(context, props.optInt("canvasId"), manager);
    }

    public int getCanvasId() {
        return canvasId;
    }

    /**
     * With reserve false the earlier actions are dropped before the new ones are added.
     */
    public void setCommands(JSONArray actions, boolean reserve) {
        if (!reserve) {
            commands.clear();
        }
        for (int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.optJSONObject(i);
            if (action != null) {
                commands.add(action);
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCommands(canvas);
    }

    /**
     * Runs each stored action on canvas with a fresh context; unknown method names are skipped.
     */
    public void drawCommands(Canvas canvas) {
        CanvasContext context = new CanvasContext(this, manager);
        for (JSONObject action : commands) {
            CanvasOp op = registry.operations.get(action.optString("method"));
            JSONArray data = action.optJSONArray("data");
            if (op != null) {
                op.apply(context, canvas, data == null ? new JSONArray() : data);
            }
        }
    }

    /**
     * Draws the actions into a bitmap of this view's size (or props width and height, in px) and
     * saves it as a PNG in the mini app's temp folder.
     */
    public void exportToFile(JSONObject props, ExportCallback callback) {
        int width = props.optInt("width", getWidth());
        int height = props.optInt("height", getHeight());
        if (width <= 0 || height <= 0) {
            callback.onExport(null);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawCommands(new BitmapCanvas(bitmap));
        File file = new File(manager.getInterfaceManager().getTmpDir(), "canvas_" + System.currentTimeMillis() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            callback.onExport(file.getAbsolutePath());
        } catch (Exception e) {
            callback.onExport(null);
        }
    }
}
