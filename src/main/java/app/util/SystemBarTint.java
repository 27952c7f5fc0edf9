/*
 * Paints coloured strips behind a translucent status bar and navigation bar by adding two plain
 * Views on top of the activity's decor view. The constructor reads whether each bar is translucent
 * from the theme and the window flags, builds a Config that measures the bars from system
 * dimension resources, and only then creates the views. Config must exist first because both init
 * methods size their views from it. The views start hidden, so callers set colours and then call
 * setStatusBarVisible or setNavBarVisible. A static block reads "qemu.hw.mainkeys" once, and
 * Config uses it to override the platform's nav-bar setting.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

/**
 * 沉浸式状态栏工具类
 * 1.在style.xml中设置
 * android:windowTranslucentStatus或
 * android:windowTranslucentNavigation，或同时设置；
 * 2.实例化SystemBarTint；
 * 3.使用Config
 */
public class SystemBarTint {
    /**
     * Background colour each tint view gets when it is created, so a bar shown before any colour
     * setter still has this tint.
     */
    public static final int DEFAULT_SCRIM_COLOR = 0x99000000;
    /**
     * Set once by the static block at the end of the class; stays null below KitKat or when the
     * reflective read fails, and checkHasNavBar then relies on the platform resource alone.
     */
    private static String sQemuMainKeys = null;

    private final Config mConfig;
    /**
     * True only when translucency was found and initStatusBar ran; every status setter checks it
     * first because mStatusBarView is null otherwise.
     */
    private boolean mStatusBarEnabled;
    private boolean mNavBarEnabled;
    /**
     * Records the last requested visibility even when the bar is disabled, so isStatusBarVisible
     * reports the request rather than a view's state.
     */
    private boolean mStatusBarVisible;
    private boolean mNavBarVisible;
    private View mStatusBarView;
    private View mNavBarView;

    public SystemBarTint(Activity activity) {
        Window window = activity.getWindow();
        // The decor view is treated as a ViewGroup and the tint views are added as its last
        // children with FrameLayout params.
        ViewGroup content = (ViewGroup) window.getDecorView();

        // Below KitKat both flags stay false, so no views are created and every setter does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Indices 0 and 1 in this array are the indices passed to getBoolean below.
            TypedArray a = activity.obtainStyledAttributes(new int[]{
                    android.R.attr.windowTranslucentStatus,
                    android.R.attr.windowTranslucentNavigation
            });
            try {
                mStatusBarEnabled = a.getBoolean(0, false);
                mNavBarEnabled = a.getBoolean(1, false);
            } finally {
                // Recycled in finally so the TypedArray is released even if a read throws.
                a.recycle();
            }
            WindowManager.LayoutParams attrs = window.getAttributes();

            // Window flags can only switch a bar on here; a flag set in code counts even when the
            // theme attribute is false.
            if ((attrs.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
                mStatusBarEnabled = true;
            }

            if ((attrs.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
                mNavBarEnabled = true;
            }
        }
        // Built before the views because initStatusBar and initNavBar take their sizes and
        // placement from it.
        mConfig = new Config(activity, mStatusBarEnabled, mNavBarEnabled);

        // Must run before initStatusBar, which reserves a right margin only when mNavBarEnabled is
        // still true; without a nav bar the status strip spans the full width.
        if (!mConfig.hasNavBar()) mNavBarEnabled = false;

        if (mStatusBarEnabled) {
            initStatusBar(activity, content);
        }

        if (mNavBarEnabled) {
            // Added after the status view, so where the two overlap the nav view draws on top.
            initNavBar(activity, content);
        }
    }

    public void setStatusBarVisible(boolean visible) {
        mStatusBarVisible = visible;

        if (mStatusBarEnabled) {
            // The guard keeps the call off the null view of a disabled bar; the flag above is
            // still recorded.
            mStatusBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setNavBarVisible(boolean visible) {
        mNavBarVisible = visible;

        if (mNavBarEnabled) {
            mNavBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each half is a no-op for a bar that is not enabled, so one bar can be tinted while the other
     * is ignored.
     */
    public void setTintColor(int color) {
        setStatusBarColor(color);
        setNavBarColor(color);
    }

    public void setTintResource(int res) {
        setStatusBarResource(res);
        setNavBarResource(res);
    }

    public void setTintDrawable(Drawable drawable) {
        setStatusBarDrawable(drawable);
        setNavBarDrawable(drawable);
    }

    /**
     * 需要API Level >= 11
     * @param alpha
     */
    public void setTintAlpha(float alpha) {
        setStatusBarAlpha(alpha);
        setNavBarAlpha(alpha);
    }

    public void setStatusBarColor(int color) {
        if (mStatusBarEnabled) mStatusBarView.setBackgroundColor(color);
    }

    public void setStatusBarResource(int res) {
        if (mStatusBarEnabled) mStatusBarView.setBackgroundResource(res);
    }

    public void setStatusBarDrawable(Drawable drawable) {
        if (mStatusBarEnabled) mStatusBarView.setBackgroundDrawable(drawable);
    }

    /**
     * 需要API Level >= 11
     * @param alpha
     */
    public void setStatusBarAlpha(float alpha) {
        // View.setAlpha exists only from HONEYCOMB, so on older versions the call is dropped
        // without error.
        if (mStatusBarEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) mStatusBarView.setAlpha(alpha);
    }

    public void setNavBarColor(int color) {
        if (mNavBarEnabled) mNavBarView.setBackgroundColor(color);
    }

    public void setNavBarResource(int res) {
        if (mNavBarEnabled) mNavBarView.setBackgroundResource(res);
    }

    public void setNavBarDrawable(Drawable drawable) {
        if (mNavBarEnabled) mNavBarView.setBackgroundDrawable(drawable);
    }

    /**
     * 需要API Level >= 11
     * @param alpha
     */
    public void setNavBarAlpha(float alpha) {
        if (mNavBarEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) mNavBarView.setAlpha(alpha);
    }

    public Config getConfig() {
        return mConfig;
    }

    public boolean isStatusBarVisible() {
        return mStatusBarVisible;
    }

    public boolean isNavBarVisible() {
        return mNavBarVisible;
    }

    private void initStatusBar(Context context, ViewGroup content) {
        mStatusBarView = new View(context);
        // Height comes from the status_bar_height resource; when that resource is missing Config
        // reports 0 and the view has no height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mConfig.getStatusBarHeight());
        params.gravity = Gravity.TOP;

        // When the nav bar sits on the right, its view fills the full height of the right edge;
        // the margin stops the status strip short of it. Example: a nav width of 126 px leaves the
        // strip 126 px short of the right edge.
        if (mNavBarEnabled && !mConfig.isTablet()) {
            params.rightMargin = mConfig.getNavBarWidthValue();
        }
        mStatusBarView.setLayoutParams(params);
        mStatusBarView.setBackgroundColor(DEFAULT_SCRIM_COLOR);
        mStatusBarView.setVisibility(View.GONE);
        content.addView(mStatusBarView);
    }

    private void initNavBar(Context context, ViewGroup content) {
        mNavBarView = new View(context);
        FrameLayout.LayoutParams params;

        // isTablet decides placement: true gives a full-width strip of nav height at the bottom,
        // false a full-height column of nav width on the right.
        if (mConfig.isTablet()) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mConfig.getNavBarHeightValue());
            params.gravity = Gravity.BOTTOM;
        } else {
            params = new FrameLayout.LayoutParams(mConfig.getNavBarWidthValue(), FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.RIGHT;
        }
        mNavBarView.setLayoutParams(params);
        mNavBarView.setBackgroundColor(DEFAULT_SCRIM_COLOR);
        mNavBarView.setVisibility(View.GONE);
        content.addView(mNavBarView);
    }

    public static class Config {
        private static final String STATUS_BAR_HEIGHT_KEY = "status_bar_height";
        private static final String NAV_BAR_HEIGHT_KEY = "navigation_bar_height";
        private static final String NAV_BAR_HEIGHT_LANDSCAPE_KEY = "navigation_bar_height_landscape";
        private static final String NAV_BAR_WIDTH_KEY = "navigation_bar_width";
        private static final String SHOW_NAV_BAR_KEY = "config_showNavigationBar";

        private final int mStatusBarHeight;
        private final int mActionBarHeight;
        private final boolean mHasNavBar;

        private final int mNavBarHeight;
        private final int mNavBarWidth;

        private final boolean mTranslucentStatus;
        private final boolean mTranslucentNav;

        private final float mSmallestWidthDp;
        private final boolean mIsPortrait;

        /**
         * Field order matters: mIsPortrait is set before getNavBarHeight, which uses it to pick
         * the portrait or landscape height key.
         */
        private Config(Activity activity, boolean translucentStatusBar, boolean translucentNavBar) {
            Resources res = activity.getResources();
            Configuration config = res.getConfiguration();

            // 1 is Configuration.ORIENTATION_PORTRAIT; every other orientation is treated as
            // landscape.
            mIsPortrait = config.orientation == 1;
            mSmallestWidthDp = getSmallestWidthDp(activity);
            mStatusBarHeight = getInternalDimensionSize(res, STATUS_BAR_HEIGHT_KEY);
            mActionBarHeight = calcActionBarHeight(activity);
            mNavBarHeight = getNavBarHeight(activity);
            mNavBarWidth = getNavBarWidth(activity);
            // Presence is judged from height alone, so a zero height, from a missing resource or a
            // false checkHasNavBar, counts as no nav bar even if a width was found.
            mHasNavBar = mNavBarHeight > 0;
            mTranslucentStatus = translucentStatusBar;
            mTranslucentNav = translucentNavBar;
        }

        /**
         * 获取ActionBar高度
         * @param context
         * @return
         */
        private int calcActionBarHeight(Context context) {
            int actionBarHeight = 0;

            // Below ICE_CREAM_SANDWICH the height stays 0, so getShadowHeight adds nothing for the
            // action bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                TypedValue tv = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
                // the resolved value holds the size whether the theme gives a literal or a reference
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            }
            return actionBarHeight;
        }

        private int getNavBarHeight(Context context) {
            Resources res = context.getResources();
            int result = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && checkHasNavBar(context)) {
                // Example: in landscape the navigation_bar_height_landscape resource is read
                // instead of navigation_bar_height.
                String key = mIsPortrait ? NAV_BAR_HEIGHT_KEY : NAV_BAR_HEIGHT_LANDSCAPE_KEY;
                result = getInternalDimensionSize(res, key);
            }
            return result;
        }

        private int getNavBarWidth(Context context) {
            Resources res = context.getResources();
            int result = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && checkHasNavBar(context)) {
                result = getInternalDimensionSize(res, NAV_BAR_WIDTH_KEY);
            }
            return result;
        }

        /**
         * 是否有底部导航栏
         * @param context
         * @return
         */
        private boolean checkHasNavBar(Context context) {
            Resources res = context.getResources();
            // getIdentifier returns 0 when the resource name is not found, which selects the
            // menu-key fallback below.
            int resourceId = res.getIdentifier(SHOW_NAV_BAR_KEY, "bool", "android");
            boolean ret;

            if (resourceId != 0) {
                boolean hasNav = res.getBoolean(resourceId);
                // The property overrides the resource: "1" means no nav bar, "0" means a nav bar,
                // and any other value or null keeps the resource value.
                if ("1".equals(sQemuMainKeys))
                    hasNav = false;
                else if ("0".equals(sQemuMainKeys))
                    hasNav = true;

                ret = hasNav;
            } else {
                // Without the resource, a nav bar is assumed whenever the device has no permanent
                // menu key.
                ret = !ViewConfiguration.get(context).hasPermanentMenuKey();
            }
            return ret;
        }

        /**
         * 获取系统属性尺寸
         * @return
         */
        private int getInternalDimensionSize(Resources res, String key) {
            int result = 0;
            int resourceId = res.getIdentifier(key, "dimen", "android");

            // A missing resource leaves the result at 0, which callers treat as absent.
            if (resourceId > 0) result = res.getDimensionPixelSize(resourceId);
            return result;
        }

        private float getSmallestWidthDp(Activity activity) {
            DisplayMetrics metrics = new DisplayMetrics();

            // getRealMetrics measures the whole display including system bars; the older
            // getMetrics may report a smaller area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            else
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Dividing by density turns pixels into dp. Example: 1080 x 1920 px at density 3.0
            // gives 360 x 640 dp, so the smallest width is 360.
            float widthDp = metrics.widthPixels / metrics.density;
            float heightDp = metrics.heightPixels / metrics.density;
            return Math.min(widthDp, heightDp);
        }

        /**
         * 导航栏是否位于底部（平板或竖屏）
         */
        public boolean isTablet() {
            // Example: a 360 dp device in landscape returns false, putting the nav view on the
            // right; any device at 600 dp or more returns true in either orientation.
            return mSmallestWidthDp >= 600 || mIsPortrait;
        }

        /**
         * 顶部状态栏高度
         * @return
         */
        public int getStatusBarHeight() {
            return mStatusBarHeight;
        }

        /**
         * ActionBar高度
         * @return
         */
        public int getActionBarHeight() {
            return mActionBarHeight;
        }

        /**
         * 是否有底部导航栏
         */
        public boolean hasNavBar() {
            return mHasNavBar;
        }

        /**
         * 底部导航栏高度
         * @return
         */
        public int getNavBarHeightValue() {
            return mNavBarHeight;
        }

        /**
         * 右视图 导航栏的宽度
         */
        public int getNavBarWidthValue() {
            return mNavBarWidth;
        }

        /**
         * 顶部状态栏与ActionBar占用的总高度
         */
        public int getShadowHeight(boolean showingActionBar) {
            // The status height counts only when the status bar is translucent. Example:
            // translucent status of 72 px plus a shown 168 px action bar gives 240.
            int shadowHeight = 0;

            if (mTranslucentStatus) shadowHeight += mStatusBarHeight;
            if (showingActionBar) shadowHeight += mActionBarHeight;
            return shadowHeight;
        }

        /**
         * 导航栏位于底部时的padding值
         */
        public int getNavBarPaddingBottom() {
            int padding = 0;
            // This and getNavBarPaddingRight test isTablet in opposite ways, so at most one of the
            // two paddings is non-zero.
            if (mTranslucentNav && isTablet()) padding = mNavBarHeight;
            return padding;
        }

        /**
         * 导航栏位于右侧时的padding值
         * @return
         */
        public int getNavBarPaddingRight() {
            int padding = 0;
            if (mTranslucentNav && !isTablet()) padding = mNavBarWidth;
            return padding;
        }
    }

    static {
        // Runs once when the class loads, before any Config is built, and reads the property
        // through the hidden SystemProperties.get(String); any Throwable leaves the value null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> systemPropertes = Class.forName("android.os.SystemProperties");
                Method method = systemPropertes.getDeclaredMethod("get", String.class);
                method.setAccessible(true);
                sQemuMainKeys = (String) method.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
                sQemuMainKeys = null;
            }
        }
    }
}
