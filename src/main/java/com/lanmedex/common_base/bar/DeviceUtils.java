/*
 * Measures screen geometry and detects notched (cutout) displays across several phone makers.
 * hasNotch runs the maker probes once and caches the answer in the static isNotch/hasExecuteNotch
 * pair; getFringeHeight then sets the static safeHeight to the status bar height, raised to the
 * maker's cutout height when that is larger. Most probes use reflection or resource identifier
 * lookups and turn failures into false, 0 or the status bar height instead of throwing. Many
 * helpers read BaseApplication.Instance, so it must be set before they are called. The other
 * methods are stateless size reads and dp/px conversions.
 */
package com.lanmedex.common_base.bar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.blankj.utilcode.util.ConvertUtils;
import com.lanmedex.common_base.base.BaseApplication;

import java.lang.reflect.Method;
import java.util.List;

public class DeviceUtils {

    /**
     * Cached notch result; it only means something once hasExecuteNotch is true.
     */
    public static boolean isNotch = false;
    /**
     * Once true, hasNotch never probes again, so the answer depends on the Activity passed on the
     * first call; setting this back to false forces detection to run again.
     */
    public static boolean hasExecuteNotch = false;
    /**
     * Left at the int default 0 until getFringeHeight runs, and overwritten on each call.
     */
    public static int safeHeight;
    /**
     * 小米刘海屏判断
     */
    public static final String PHONE_XIAOMI = "xiaomi";

    /**
     * 华为刘海屏判断
     */
    public static final String PHONE_HUAWEI = "Huawei";

    /**
     * VIVO刘海屏判断
     */
    public static final String PHONE_VIVO = "Vivo";

    /**
     * OPPO刘海屏判断
     */
    public static final String PHONE_OPPO = "OPPO";

    /**
     * MEIZU刘海屏判断
     */
    public static final String PHONE_MEIZU = "Meizu";

    /**
     * 安卓/华为刘海屏手机的状态栏高度,
     *
     * @param ac 传入的Activity
     */
    public static void getFringeHeight(Activity ac) {
        // Starting from the status bar height means non-notched devices and unlisted makers end up
        // with exactly that value.
        safeHeight = getStatusHeight();
        if (hasNotch(ac)) {
            String manufacturer = Build.MANUFACTURER;
            // Each maker check is a separate if, but the manufacturer string can equal at most one
            // of these names, so at most one branch runs. Example: status bar 80px and Xiaomi
            // notch_height 89px gives safeHeight 89; a notch of 70px keeps 80. The winning getter
            // is called a second time instead of reusing temp.
            if (manufacturer.equalsIgnoreCase(PHONE_XIAOMI)) {
                //小米手机,获得状态栏高度,并且增加一个屏幕尺寸中缺口高度的参数
                int temp = getXiaomiFringeHeight();
                safeHeight = temp > safeHeight ? getXiaomiFringeHeight() : safeHeight;

            }
            if (manufacturer.equalsIgnoreCase(PHONE_MEIZU)) {
                //魅族
                int fringeHeight = getMeizuFringeHeight();
                safeHeight = fringeHeight > safeHeight ? getMeizuFringeHeight() : safeHeight;

            }

            if (manufacturer.equalsIgnoreCase(PHONE_VIVO)) {
                //vivo
                int fringeHeight = getVivoFringeHeight();
                safeHeight = fringeHeight > safeHeight ? getVivoFringeHeight() : safeHeight;

            }

            if (manufacturer.equalsIgnoreCase(PHONE_OPPO)) {
                //OPPO
                int fringeHeight = getOppoFringeHeight();
                safeHeight = fringeHeight > safeHeight ? getOppoFringeHeight() : safeHeight;

            }

            if (manufacturer.equalsIgnoreCase(PHONE_HUAWEI)) {
                //华为
                int fringeHeight = getHuaweiFringeHeight();
                safeHeight = fringeHeight > safeHeight ? getHuaweiFringeHeight() : safeHeight;

            }

        }
    }

    /**
     * 华为刘海屏的缺口高度
     *
     * @return 刘海屏的缺口高度
     */
    public static int getHuaweiFringeHeight() {
        int heightValue = 0;
        // Throws NullPointerException if BaseApplication.Instance is not yet set; that happens
        // outside the try block.
        ClassLoader cl = BaseApplication.Instance.getClassLoader();
        Class<?> aClass = null;
        try {
            aClass = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method notchSize = aClass.getMethod("getNotchSize");
            // getNotchSize is invoked with the class as receiver, as a static call, and the
            // element at index 1 is taken as the height.
            int[] invoke = (int[]) notchSize.invoke(aClass);
            heightValue = invoke[1];
        } catch (Exception e) {
            e.printStackTrace();
            heightValue = getStatusHeight();
        }
        return heightValue;

    }

    /**
     * 到缺口的矩离,
     *
     * @return 刘海屏的缺口高度
     */
    public static int getXiaomiFringeHeight() {
        Resources res = BaseApplication.Instance.getResources();
        // getIdentifier returns 0 when no such dimen exists, hence the > 0 test before reading it.
        @SuppressLint("InternalInsetResource") int resourceId = res.getIdentifier("notch_height", "dimen", "android");
        int heightValue = 0;
        if (resourceId > 0) {
            heightValue = res.getDimensionPixelSize(resourceId);
        } else {
            heightValue = getStatusHeight();
        }
        return heightValue;
    }

    /**
     * Same lookup and fallback as the Xiaomi version, with the dimen name fringe_height.
     */
    public static int getMeizuFringeHeight() {
        Resources res = BaseApplication.Instance.getResources();
        @SuppressLint("InternalInsetResource") int resourceId = res.getIdentifier("fringe_height", "dimen", "android");
        int heightValue = 0;
        if (resourceId > 0) {
            heightValue = res.getDimensionPixelSize(resourceId);
        } else {
            heightValue = getStatusHeight();
        }
        return heightValue;
    }

    /**
     * vivo刘海屏的缺口高度,使用固定值
     *
     * @return 刘海屏的缺口高度
     */
    public static int getVivoFringeHeight() {
        //vivo的缺口高度,单位是dp
        float heightDp = 32.0f;
        // Scaled by the device density, for example 32dp at density 3.0 gives about 96px.
        return ConvertUtils.dp2px(heightDp);
    }

    /**
     * OPPO刘海屏的缺口高度,使用固定值
     *
     * @return 刘海屏的缺口高度
     */
    public static int getOppoFringeHeight() {
        //OPPO是80
        return 80;
    }


    //获取小米刘海屏的适配,
    public static boolean hasNotchAtXiaoMi() {
        // getInt yields 0 on other makers or on failure, so only a property value of exactly 1
        // counts as a notch.
        return getInt("ro.miui.notch") == 1;
    }

    /**
     * 通过反射读取int型系统属性,仅小米手机有效
     *
     * @param key 键值
     * @return 属性值,读取失败时为0
     */
    public static int getInt(String key) {
        int result = 0;
        // Other makers skip the reflection and get 0 at once.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            try {
                ClassLoader cl = BaseApplication.Instance.getClassLoader();
                @SuppressWarnings("rawtypes") Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");
                //参数类型 String
                @SuppressWarnings("rawtypes") Class[] paramTypes = new Class[2];
                paramTypes[0] = String.class;
                paramTypes[1] = int.class;
                @SuppressWarnings("unchecked") Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = new Object[2];
                params[0] = key;
                // This default is what getInt returns when the property is not set.
                params[1] = 0;
                // Static method, so the receiver argument is ignored; the boxed Integer is unboxed
                // into result.
                result = (Integer) getInt.invoke(SystemProperties, params);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    //获取华为刘海屏的适配
    public static boolean hasNotchAtHuawei() {
        boolean ret = false;
        ClassLoader cl = BaseApplication.Instance.getClassLoader();
        Class<?> HwNotchSizeUtil = null;
        try {
            //com.huawei.android.util.HwNotchSizeUtil.hasNotchInScreen()::Method
            HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // An empty parameter type array selects the no-argument hasNotchInScreen.
            @SuppressWarnings("rawtypes") Class[] paramTypes = new Class[0];
            @SuppressWarnings("unchecked") Method hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen", paramTypes);
            //参数
            Object[] params = new Object[0];
            // Any failure, such as the class not existing off Huawei builds, is caught below and
            // ret stays false.
            ret = (Boolean) hasNotchInScreen.invoke(HwNotchSizeUtil, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    //OPPO刘海屏的适配
    public static boolean hasNotchAtOPPO() {
        // No try block here; a plain package manager feature query for the named feature string.
        return BaseApplication.Instance.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    // VIVO 是否有凹槽
    public static boolean hasNotchAtVivo() {
        boolean isVivoNotch = false;
        try {
            ClassLoader cl = BaseApplication.Instance.getClassLoader();
            Class<?> ftFeature = cl.loadClass("android.util.FtFeature");
            Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
            // Passes the flag 0x00000020 to isFeatureSupport; where android.util.FtFeature does
            // not exist, loadClass throws and the result stays false.
            isVivoNotch = (Boolean) isFeatureSupport.invoke(ftFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isVivoNotch;
    }

    /**
     * 三星刘海屏判断
     */
    private static boolean hasNotchSamsung() {
        boolean hasNotch = false;
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            try {
                Resources res = BaseApplication.Instance.getResources();
                // A non-empty cutout spec string means a notch; a missing resource leaves spec
                // null, which TextUtils.isEmpty treats as empty, so the result is false.
                int resourceId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
                String spec = null;
                if (resourceId > 0) {
                    spec = res.getString(resourceId);
                }
                if (TextUtils.isEmpty(spec)) {
                    hasNotch = false;
                } else {
                    hasNotch = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hasNotch;
    }

    //其他的就调用Google的API了,
    private static boolean isOtherBrandHasNotch(Activity mActivity) {
        // A null Activity or window gives false instead of throwing.
        if (mActivity == null || mActivity.getWindow() == null) {
            return false;
        }
        View decorView = mActivity.getWindow().getDecorView();
        // getRootWindowInsets is null before the decor view is attached, so an early call reports
        // no notch, and hasNotch then caches that false.
        WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
        if (rootWindowInsets != null) {
            // DisplayCutout exists only from API 28, so older releases fall through to false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout cutout = rootWindowInsets.getDisplayCutout();
                if (cutout != null) {
                    List<Rect> rects = cutout.getBoundingRects();
                    if (rects != null && rects.size() > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //判断刘海屏,
    public static boolean hasNotch(Activity mActivity) {
        //只检测一次,之后直接返回缓存的结果
        if (!hasExecuteNotch) {
            // Short-circuit evaluation stops at the first probe that returns true; the generic
            // cutout check runs only when every maker probe returns false.
            if (hasNotchAtXiaoMi() || hasNotchAtHuawei() || hasNotchAtOPPO() || hasNotchAtVivo() || hasNotchSamsung() || isOtherBrandHasNotch(mActivity)) {
                isNotch = true;
            } else {
                isNotch = false;
            }
            // Set after either outcome, so a false result is cached as well.
            hasExecuteNotch = true;

        }
        return isNotch;
    }

    /**
     * 获取屏幕的宽度
     *
     * @param mActivity 当前界面
     * @return 屏幕宽
     */
    public static int getScreenWidth(Context mActivity) {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        // getSize reports the app-usable area, which can be smaller than the getRealSize figure
        // used by getRealHeight.
        wm.getDefaultDisplay().getSize(outSize);
        return outSize.x;
    }

    /**
     * 获取屏幕的高度
     *
     * @param mActivity 当前界面
     * @return 屏幕高
     */
    public static int getScreenHeight(Context mActivity) {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        return outSize.y;
    }

    /**
     * 获取屏幕的宽度
     *
     * @param activity 当前界面
     * @return 屏幕宽
     */
    public static int getScreenWidths(Context activity) {
        // Comes from the Context's resources rather than WindowManager, so it can differ from
        // getScreenWidth.
        DisplayMetrics metric = activity.getResources().getDisplayMetrics();
        return metric.widthPixels;
    }


    /**
     * 获取屏幕的高度
     *
     * @param activity 当前界面
     * @return 屏幕高
     */
    public static int getScreenHeights(Context activity) {
        DisplayMetrics metric = activity.getResources().getDisplayMetrics();
        return metric.heightPixels;
    }

    /**
     * 返回屏幕密度
     * 1.0-160dpi
     * 1.5-240dpi
     * 2.0-320dpi
     * 3.0-480dpi
     * 4.0-640dpi
     *
     * @param activity 当前界面
     * @return 屏幕密度
     */
    public static float getScreenDensity(Context activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.density;
    }

    /**
     * 通过反射获取屏幕真实高度(包含虚拟按键)
     *
     * @return 屏幕真实高度,获取失败时为0
     */
    public static int getHeightWithVirtualKey() {
        int height = 0;
        WindowManager windowManager = (WindowManager) BaseApplication.Instance.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            // Calls getRealMetrics through reflection; on any failure the height stays 0.
            @SuppressWarnings("rawtypes") Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked") Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            height = displayMetrics.heightPixels;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }


    public static int dp2px(Context ctx, float dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel, for example
        // 10dp at density 2.75 gives 27.5 + 0.5 = 28; negative inputs still truncate toward zero.
        return (int) (dp * density + 0.5f);
    }

    public static int px2dp(Context ctx, float px) {
        float density = ctx.getResources().getDisplayMetrics().density;
        // Same rounding, for example 100px at density 3.0 gives 33.33 + 0.5, truncated to 33.
        return (int) (px / density + 0.5f);
    }

    public static int[] getViewScreenLocation(View view) {
        int[] location = new int[2];
        // Fills index 0 with x and index 1 with y in screen coordinates.
        view.getLocationOnScreen(location);
        return location;
    }


    /**
     * 是否是全面屏
     */
    public static boolean isAllScreenDevice(Activity activity) {
        Rect rect = new Rect();
        try {
            // A missing window or decor view throws, which is reported as not full-screen.
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        } catch (Exception e) {
            return false;
        }
        // Needs exact equality, for example real height 2400, status bar 80 and nav bar 130 need a
        // visible frame exactly 2190 pixels tall.
        return rect.height() == getRealHeight() - getStatusHeight() - getNavBarHeight();
    }

    /**
     * 获取状态栏高度
     **/
    public static int getStatusHeight() {
        Resources res = Resources.getSystem();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        // Reads the framework's own resources, so the value does not depend on any app Activity or
        // theme.
        return res.getDimensionPixelSize(resourceId);
    }

    /**
     * 获取虚拟导航栏高度
     **/
    public static int getNavBarHeight() {
        Resources res = Resources.getSystem();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // Returns 0 when the system defines no such dimen.
        return resourceId != 0 ? res.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 获取真实高度：包含刘海、状态栏、虚拟导航栏
     **/
    public static int getRealHeight() {
        WindowManager wm = (WindowManager) BaseApplication.Instance.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getRealSize includes the status bar, navigation bar and cutout area, unlike getSize.
        wm.getDefaultDisplay().getRealSize(point);
        return point.y;
    }
}
