/*
 * Holds the drawing state that canvas operations share for one view: a stroke and a fill
 * CanvasDrawState, save and restore stacks, a clearing paint, and an overlay paint that starts
 * null. Operations draw with these paints and change their settings, so those settings carry over
 * to later operations.
 */
package IxdaLor;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import java.util.Stack;

import AndyTwoBigNews.CanvasDrawState;

public class CanvasContext {
    public InterfaceManager state;

    public CanvasDrawState strokePaint;
    public CanvasDrawState fillPaint;

    public Stack<CanvasDrawState> saveStack;
    public Stack<CanvasDrawState> restoreStack;

    public Paint overlayPaint;
    public Paint clearPaint = new Paint();

    View view;

    public CanvasContext(View view, InterfaceManager states) {
        this.state = states;

        strokePaint = new CanvasDrawState();
        fillPaint = new CanvasDrawState();
        strokePaint.setAntiAlias(true);
        fillPaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DensityUtils2.dpToPx(view.getContext(), 1.0F));
        fillPaint.setStrokeWidth(DensityUtils2.dpToPx(view.getContext(), 1.0F));

        saveStack = new Stack<CanvasDrawState>();
        restoreStack = new Stack<CanvasDrawState>();

        // The CLEAR transfer mode makes any shape drawn with this paint erase pixels to
        // transparent instead of painting them.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.view = view;
    }

    public void postInvalidate() {
        // Posting runs the invalidate on the view's UI thread, so callers on any thread can
        // request a redraw.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.invalidate();
            }
        });
    }
}
