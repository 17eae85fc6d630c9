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
  public final boolean apply(CanvasContext paramCanvasContext, Canvas paramCanvas, JSONArray paramJSONArray)
  {
        if(paramJSONArray.length() < 3)return false;
        
        String imgPath = paramJSONArray.optString(0);
       
        if((TextUtils.isEmpty(imgPath)))return false;
        
        imgPath = paramCanvasContext.state.getInterfaceManager().resolveStorePath(imgPath);
        
        Bitmap bitmap = WeAppImageLoaderHolder.getLoader().getBitmap(paramCanvasContext.state.getActivity(),imgPath);

        if(bitmap == null)
        {
          paramCanvasContext.postInvalidate();
          return true;
        }

    
        float dx = DisplayUtil.readDpToPx(paramJSONArray,1);
        float dy = DisplayUtil.readDpToPx(paramJSONArray,2);
        float dWidth;
        float dHeight;

        if(paramJSONArray.length() >= 5){
            
            dWidth = DisplayUtil.readDpToPx(paramJSONArray,3);
            dHeight = DisplayUtil.readDpToPx(paramJSONArray,4);

        }else{

            dWidth = DisplayUtil.dpToPx(bitmap.getWidth());
            dHeight = DisplayUtil.dpToPx(bitmap.getHeight());
        }

        int sx = 0;
        int sy = 0;
        int sWidth;
        int sHeight;
        if(paramJSONArray.length() >= 9){

            sx = paramJSONArray.optInt(5);
            sy = paramJSONArray.optInt(6);
            sWidth = paramJSONArray.optInt(7);
            sHeight = paramJSONArray.optInt(8);

        }else{

            sWidth = bitmap.getWidth();
            sHeight = bitmap.getHeight();
        }

        paramCanvas.drawBitmap(bitmap,new Rect(sx,sy,sx + sWidth,sy + sHeight),new RectF(dx,dy,dx + dWidth,dy + dHeight),paramCanvasContext.fillPaint);
        
        return true;
    
  }
}
