package c.l.a.netease.custom.player;

import IxdaLor.BaseTextureView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds nothing to BaseTextureView. The three constructors let it be built in code or inflated from
 * XML with attributes and a style.
 */
public class AdvanceTextureView
  extends BaseTextureView
{
  public AdvanceTextureView(Context paramContext)
  {
    super(paramContext);
  }
  
  public AdvanceTextureView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }
  
  public AdvanceTextureView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }
}
