/*
 * Saves drawing state for a "save" instruction. It saves the canvas matrix and clip, and pushes
 * both paints of the context onto stacks.
 */
package IxdaLor;

import android.graphics.Canvas;

import AndyTwoBigNews.CanvasDrawState;

import org.json.JSONArray;

/**
 * 保存画布状态指令
 */
public final class SaveOp implements CanvasOp {
    @Override
    public final String getName() {
        return "save";
    }

    /**
     * 应用效力
     *
     * @param contextHost context主持人
     * @param canvas      帆布
     * @param args        操作描述数据
     */
    @Override
    public final boolean apply(CanvasContext contextHost, Canvas canvas, JSONArray args) {

        // canvas
        canvas.save();

        // canvas stroke paint
        final CanvasDrawState preStrokePaint = contextHost.strokePaint;
        // The stroke paint goes onto saveStack and the fill paint goes onto restoreStack, so each
        // stack holds one kind of paint.
        contextHost.saveStack.push( contextHost.strokePaint );
        // The pushed object is kept as it is while the context gets a copy to change. If copy
        // returns null, the context keeps the same object it just pushed.
        contextHost.strokePaint = contextHost.strokePaint.copy();
        if (contextHost.strokePaint == null) {
            contextHost.strokePaint = preStrokePaint;
        }

        // canvas fill paint
        final CanvasDrawState preFillPaint = contextHost.fillPaint;
        contextHost.restoreStack.push( contextHost.fillPaint );
        contextHost.fillPaint = contextHost.fillPaint.copy();
        if (contextHost.fillPaint == null) {
            contextHost.fillPaint = preFillPaint;
        }

        // Always returns true; the args array is not read.
        return true;

    }

}
