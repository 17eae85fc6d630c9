/*
 * Draws an image onto a canvas for a drawImage call. The arguments are [path, dx, dy, dWidth,
 * dHeight, sx, sy, sWidth, sHeight]. The path is resolved through the state's interface manager,
 * and the image is loaded through the shared image loader. Destination values are converted from
 * dp to pixels, while source values are used directly as bitmap pixels.
 */
package IxdaLor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.dralerio.weapp.WeAppImageLoaderHolder;

import org.json.JSONArray;

public final class DrawImageAction
  implements CanvasOp
{
  @Override
  public final String getName()
  {
    return "drawImage";
  }

  @Override
  public final boolean apply(CanvasContext context, Canvas canvas, JSONArray args)
  {
        // Fewer than three arguments, or an empty path, rejects the op with false.
        if(args.length() < 3)return false;
        
        String imgPath = args.optString(0);
       
        if((TextUtils.isEmpty(imgPath)))return false;
        
        imgPath = context.state.getInterfaceManager().resolveStorePath(imgPath);
        
        Bitmap bitmap = WeAppImageLoaderHolder.getLoader().getBitmap(context.state.getActivity(),imgPath);

        // A bitmap that cannot be loaded still returns true, after the view is asked to redraw.
        if(bitmap == null)
        {
          context.postInvalidate();
          return true;
        }

    
        float dx = DisplayUtil.readDpToPx(args,1);
        float dy = DisplayUtil.readDpToPx(args,2);
        float dWidth;
        float dHeight;

        // With fewer than five arguments, the destination size is the bitmap size converted as dp.
        // A 100x50 bitmap at (10,20) therefore spans dpToPx(100) by dpToPx(50) pixels from the
        // converted origin.
        if(args.length() >= 5){
            
            dWidth = DisplayUtil.readDpToPx(args,3);
            dHeight = DisplayUtil.readDpToPx(args,4);

        }else{

            dWidth = DisplayUtil.dpToPx(bitmap.getWidth());
            dHeight = DisplayUtil.dpToPx(bitmap.getHeight());
        }

        int sx = 0;
        int sy = 0;
        int sWidth;
        int sHeight;
        // The source rectangle is read only when all nine arguments are given; with five to eight
        // arguments the whole bitmap is drawn.
        if(args.length() >= 9){

            sx = args.optInt(5);
            sy = args.optInt(6);
            sWidth = args.optInt(7);
            sHeight = args.optInt(8);

        }else{

            sWidth = bitmap.getWidth();
            sHeight = bitmap.getHeight();
        }

        // The source rectangle is scaled to fill the destination rectangle, using the context's
        // fill paint.
        canvas.drawBitmap(bitmap,new Rect(sx,sy,sx + sWidth,sy + sHeight),new RectF(dx,dy,dx + dWidth,dy + dHeight),context.fillPaint);
        
        return true;
    
  }
}
