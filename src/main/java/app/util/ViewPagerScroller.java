/*
 * A Scroller that lets a ViewPager page with a chosen duration and a quintic ease-out curve.
 * setScrollDuration swaps it into the pager's private mScroller field by reflection; if that fails
 * the pager keeps its own scroller and the error is printed.
 */
package app.util;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager scroll 工具类
 *
 * 使用方法：ViewPagerScroller.setScrollDuration(ViewPager, mDuration);
 */
public class ViewPagerScroller extends Scroller {
  /*五次方插值器*/
  private static final Interpolator sQuinticInterpolator = new Interpolator() {
    @Override
    public float getInterpolation(float t) {
      // Shifted curve (t-1)^5 + 1: t = 0 gives 0, t = 0.5 gives 0.96875, t = 1 gives 1, so most of
      // the motion happens early.
      t -= 1.0f;
      return t * t * t * t * t + 1.0f;
    }
  };
  /*滑动时长*/
  private int mDuration = 0;

  public ViewPagerScroller(Context context) {
    super(context);
  }

  public ViewPagerScroller(Context context, Interpolator interpolator) {
    super(context, interpolator);
  }

  /**
   * 未设置时长时，记录本次传入的时长并沿用
   */
  @Override
  public void startScroll(int startX, int startY, int dx, int dy, int duration) {
    // With no duration set (0), the first duration the pager passes is adopted, and every later
    // scroll reuses it.
    if (mDuration == 0) mDuration = duration;
    super.startScroll(startX, startY, dx, dy, mDuration);
  }

  /**
   * 使用设定的时长滑动
   */
  @Override
  public void startScroll(int startX, int startY, int dx, int dy) {
    super.startScroll(startX, startY, dx, dy, mDuration);
  }

  public void setDuration(int millis) {
    mDuration = millis;
  }

  public int getCustomDuration() {
    return mDuration;
  }

  public static void setScrollDuration(ViewPager viewPager, int millis) {
    try {
      Field field = ViewPager.class.getDeclaredField("mScroller");
      field.setAccessible(true);

      final ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext(),
          sQuinticInterpolator);
      field.set(viewPager, scroller);
      scroller.setDuration(millis);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
