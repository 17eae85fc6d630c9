/*
 * Image span that centres its drawable vertically within the line and shifts it up by a fixed
 * offset.
 */
package IxdaLor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/*居中显示的span*/
public class CenteredImageSpan extends ImageSpan {  
    private int verticalOffset; 
    //垂直方向上的偏移量
    public CenteredImageSpan(Drawable b,int verticalOffset) {  
        super(b);  
        this.verticalOffset = verticalOffset;
    }  
  
    @Override  
    public void draw(Canvas canvas, CharSequence text, int start, int end,  
            float x, int top, int y, int bottom, Paint paint) {  
        Drawable drawable = getDrawable();  
        canvas.save();  
        // For top 0, bottom 60, a 40-pixel-high drawable and offset 2, transy is (60-0-40)/2+0-2 =
        // 8.
        int transy = (bottom - top - drawable.getBounds().bottom)/2+top - verticalOffset;
        canvas.translate(x, transy);  
        drawable.draw(canvas);  
        canvas.restore();  
    }  
      
    @Override  
    public int getSize(Paint paint, CharSequence text, int start, int end,  
            Paint.FontMetricsInt fm) {  
        Drawable drawable = getDrawable();  
        Rect rect = drawable.getBounds();  
        if (fm != null) {  
            Paint.FontMetricsInt pfm=paint.getFontMetricsInt();    
            int fontHeight = pfm.bottom - pfm.top;
            // With a 40-pixel drawable and a 20-pixel font, ascent becomes -25 and descent 15, so
            // the line is the drawable's height with its centre 5 pixels above the baseline.
            fm.ascent = -((rect.bottom - rect.top) / 2 + fontHeight / 4);  
            fm.top = fm.ascent;  
            fm.bottom = (rect.bottom - rect.top) / 2 - fontHeight / 4;
            fm.descent = fm.bottom; 
        }  
        // The right edge of the drawable bounds is used as the span's advance width.
        return rect.right; 
    }  
}
