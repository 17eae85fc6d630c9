package AndyTwoBigNews;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * 画布画笔状态：在 Paint 之上记录字体、基线和全局透明度，save 时整体复制
 */
public class CanvasDrawState extends Paint {

    public enum TextBaseline {
        NORMAL, TOP, MIDDLE, BOTTOM
    }

    public TextBaseline textBaseline = TextBaseline.NORMAL;
    public float globalAlpha = 1.0f;
    private String fontFamily;
    private int fontStyle = Typeface.NORMAL;
    private int color = 0xff000000;

    public CanvasDrawState() {
        super();
    }

    public CanvasDrawState(CanvasDrawState other) {
        super(other);
        textBaseline = other.textBaseline;
        globalAlpha = other.globalAlpha;
        fontFamily = other.fontFamily;
        fontStyle = other.fontStyle;
        color = other.color;
    }

    public CanvasDrawState copy() {
        return new CanvasDrawState(this);
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        super.setColor(color);
        applyAlpha();
    }

    public void setGlobalAlpha(float alpha) {
        globalAlpha = alpha;
        applyAlpha();
    }

    private void applyAlpha() {
        setAlpha((int) (((color >>> 24) & 0xff) * globalAlpha));
    }

    public void setFontFamily(String family) {
        fontFamily = family;
        applyTypeface();
    }

    public void setFontStyle(int style) {
        fontStyle = style;
        applyTypeface();
    }

    public void setLineDash(float[] intervals, float phase) {
        setPathEffect(intervals == null || intervals.length < 2 ? null : new DashPathEffect(intervals, phase));
    }

    private void applyTypeface() {
        setTypeface(Typeface.create(fontFamily, fontStyle));
    }
}
