/*
 * A ViewPager whose height follows its tallest attached child instead of the parent's limit. It
 * keeps mostly horizontal drags for itself and lets other drags reach parents that intercept
 * touches.
 */
package c.l.a.model;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WrapContentHeightViewPager extends ViewPager {

  public WrapContentHeightViewPager(Context context) {
    super(context);
  }

  public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Each child is measured with an unspecified height to get its natural size, and the largest
    // becomes an exact height spec for the pager's own measure. With no children the height stays
    // 0, so the pager measures 0 tall.
    int height = 0;
    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      // 遍历每个item
      View childView = getChildAt(i);
      // 拿到测量高度
      childView.measure(widthMeasureSpec, MeasureSpec
          .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      int h = childView.getMeasuredHeight();
      if (h > height) {
        height = h;
      }
    }
    if (height > 0) {
      setMeasuredDimension(getMeasuredWidth(), height);
    }
    heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
        MeasureSpec.EXACTLY);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  PointF downPoint = new PointF();  // 按下点
  PointF currentPoint = new PointF();  //  滑动中的点
  private float moveX;
  private float downX;
  private float downY;

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    currentPoint.x = ev.getX();
    currentPoint.y = ev.getY();
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      downPoint.x = ev.getX();
      downPoint.y = ev.getY();
      downX = ev.getX();
      downY = ev.getY();
      // 通知其父控件，现在进行的是本控件的操作，不允许拦截
      getParent().requestDisallowInterceptTouchEvent(true);
    }
    if (ev.getAction() == MotionEvent.ACTION_MOVE) {
      moveX = ev.getX();
      // A move counts as horizontal when the x distance from the down point is larger than both
      // the y distance and 2 pixels. For example, dx 10 and dy 3 keep the parent from
      // intercepting, while dx 3 and dy 10 let it intercept.
      if (Math.abs(ev.getY() - downY) < Math.abs(moveX - downX) && Math.abs(moveX - downX) > 2) {

        if (Math.abs(moveX - downX) > 2) {
          // 通知其父控件，现在进行的是本控件的操作，不允许拦截
          getParent().requestDisallowInterceptTouchEvent(true);
        } else {
          return false;
        }
      } else {
        getParent().requestDisallowInterceptTouchEvent(false);
      }
    }
    return super.onTouchEvent(ev);
  }

}
