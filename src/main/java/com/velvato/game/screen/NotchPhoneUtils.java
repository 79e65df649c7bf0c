/*
 * Each maker gets a "has notch" test and, where one is known, a width and a height. The values
 * come from vendor classes called by reflection through invokeStatic, from system properties read
 * through getSystemProperty, or from framework resources looked up by name. Every lookup falls
 * back to false or 0 when the device lacks that API, property or resource. The Activity parameter
 * is needed only by the lookups that use resources, the package manager or display metrics.
 */
package com.velvato.game.screen;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

/**
 * Notch (display cutout) lookups for each maker that ScreenManager knows. The vendors' own APIs
 * are reached by reflection and framework resources by name, so a lookup that fails on another
 * device means "no notch" or 0 and never a crash.
 */
public class NotchPhoneUtils {

    private static final String TAG = "Unity";

    /** vivo's FtFeature flag for a notch. */
    private static final int VIVO_NOTCH = 0x20;
    /** vivo documents its notch as 100dp wide and 27dp high. */
    private static final int VIVO_NOTCH_WIDTH_DP = 100;
    private static final int VIVO_NOTCH_HEIGHT_DP = 27;

    public static int getStatusBarHeight(Activity activity) {
        // Returns 0 when the framework defines no resource by this name.
        return getFrameworkDimension(activity, "status_bar_height");
    }

    //华为
    public static boolean hasNotchHuawei(Activity activity) {
        // invokeStatic returns null when the class is missing, and Boolean.TRUE.equals turns that
        // null into false.
        return Boolean.TRUE.equals(invokeStatic("com.huawei.android.util.HwNotchSizeUtil", "hasNotchInScreen", new Class<?>[0]));
    }

    /** {width, height} in pixels. */
    public static int[] getNotchSizeHuawei(Activity activity) {
        Object size = invokeStatic("com.huawei.android.util.HwNotchSizeUtil", "getNotchSize", new Class<?>[0]);
        // Anything other than an int[], including null, reads as a zero-size notch.
        return size instanceof int[] ? (int[]) size : new int[]{0, 0};
    }

    //小米
    public static boolean hasNotchXiaoMi(Activity activity) {
        // The property reads "" when it is unset, so only an explicit "1" counts as a notch.
        return "1".equals(getSystemProperty("ro.miui.notch"));
    }

    public static int getNotWidthXiaoMi(Activity activity) {
        return getFrameworkDimension(activity, "notch_width");
    }

    public static int getNotHeightXiaoMi(Activity activity) {
        return getFrameworkDimension(activity, "notch_height");
    }

    //OPPO
    public static boolean hasNotchOPPO(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static int getNotWidthOPPO(Activity activity) {
        int[] notch = getNotchRectOPPO();
        // For "378,0:702,80" the width is 702 - 378 = 324.
        return notch[2] - notch[0];
    }

    public static int getNotHeightOPPO(Activity activity) {
        int[] notch = getNotchRectOPPO();
        // For "378,0:702,80" the height is 80 - 0 = 80.
        return notch[3] - notch[1];
    }

    /**
     * OPPO writes the notch as "left,top:right,bottom", e.g. "378,0:702,80". A missing or
     * malformed property gives {0, 0, 0, 0}.
     */
    private static int[] getNotchRectOPPO() {
        // The pattern splits on either a comma or a colon. A missing property reads as "", which
        // splits into one empty part and fails the length check.
        String[] parts = getSystemProperty("ro.oppo.screen.heteromorphism").split("[,:]");
        int[] rect = new int[4];
        if (parts.length != rect.length) {
            return rect;
        }
        try {
            for (int i = 0; i < rect.length; i++) {
                rect[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "oppo notch: " + e.getMessage());
            // Returns a fresh array because rect may already hold the values parsed before the bad
            // one.
            return new int[4];
        }
        return rect;
    }

    //VIVO
    public static boolean hasNotchVivo(Activity activity) {
        // The flag is passed as a primitive int, matching the parameter type given for the lookup.
        return Boolean.TRUE.equals(invokeStatic("android.util.FtFeature", "isFeatureSupport", new Class<?>[]{int.class}, VIVO_NOTCH));
    }

    public static int getNotWidthVivo(Activity activity) {
        return dpToPx(activity, VIVO_NOTCH_WIDTH_DP);
    }

    public static int getNotHeightVivo(Activity activity) {
        return dpToPx(activity, VIVO_NOTCH_HEIGHT_DP);
    }

    //魅族
    public static boolean hasNotchMeiZu(Activity activity) {
        try {
            // Reads a static field, so the null is the ignored instance. A missing class or field,
            // or any other failure, means no notch.
            return Boolean.TRUE.equals(Class.forName("flyme.config.FlymeFeature").getField("IS_FRINGE_DEVICE").get(null));
        } catch (Exception e) {
            return false;
        }
    }

    public static int getNotWidthMeiZu(Activity activity) {
        return getFrameworkDimension(activity, "fringe_width");
    }

    public static int getNotHeightMeiZu(Activity activity) {
        return getFrameworkDimension(activity, "fringe_height");
    }

    //联想
    public static boolean hasNotchLenovo(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("config_screen_has_notch", "bool", "android");
        // getIdentifier returns 0 for an unknown name, and getBoolean is called only for a real
        // id.
        return id > 0 && res.getBoolean(id);
    }

    //三星
    public static boolean hasNotchSamsung(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        // A cutout is assumed only when the framework string exists and is not empty.
        return id > 0 && !TextUtils.isEmpty(res.getString(id));
    }

    public static boolean hasNotchLg(Activity activity) {
        return hasDisplayCutout(activity);
    }

    public static boolean hasNotchGoogle(Activity activity) {
        return hasDisplayCutout(activity);
    }

    private static boolean hasDisplayCutout(Activity activity) {
        // Display.getCutout exists only from API 29, so older devices always report no cutout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        return activity.getWindowManager().getDefaultDisplay().getCutout() != null;
    }

    private static int getFrameworkDimension(Activity activity, String name) {
        Resources res = activity.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // An unknown name gives 0 instead of letting getDimensionPixelSize fail.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    private static int dpToPx(Activity activity, int dp) {
        // Converts with the device density and rounds; for example, 27dp at density 2.75 is 74.25,
        // which becomes 74 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics()));
    }

    /** android.os.SystemProperties.get, "" when the property or the class is missing. */
    private static String getSystemProperty(String key) {
        Object value = invokeStatic("android.os.SystemProperties", "get", new Class<?>[]{String.class, String.class}, key, "");
        // The default argument already makes a missing property "", and this null check covers a
        // missing class as well.
        return value == null ? "" : value.toString();
    }

    /** A vendor's static method, or null where the device lacks it. */
    private static Object invokeStatic(String className, String method, Class<?>[] types, Object... args) {
        try {
            // Any failure counts as absence: a missing class or method, a wrong signature, or an
            // exception thrown by the vendor method. It is logged at debug level only.
            return Class.forName(className).getMethod(method, types).invoke(null, args);
        } catch (Exception e) {
            Log.d(TAG, className + "." + method + " not available: " + e);
            return null;
        }
    }
}
