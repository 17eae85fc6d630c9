/*
 * A texture view subclass with no behaviour of its own: each of its three constructors passes its
 * arguments unchanged to the matching BaseTextureView constructor.
 */
package c.l.a.netease.custom.player;

import IxdaLor.BaseTextureView;

import android.content.Context;
import android.util.AttributeSet;

public class AdvanceTextureView
  extends BaseTextureView
{
  public AdvanceTextureView(Context context)
  {
    super(context);
  }
  
  public AdvanceTextureView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public AdvanceTextureView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }
}
