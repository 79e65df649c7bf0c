/*
 * Puts an Activity into sticky immersive fullscreen and lets it draw into the display cutout, then
 * picks a probe from the manufacturer string to detect a notch. When a notch is found, the probe
 * stores the notch and status bar sizes in shared static fields. ScreenSizeToUnity later sends
 * those sizes to the Unity object "driver" as "width_height". ScreenOrienToUnity installs an
 * orientation listener that reports landscape flips to the same object. hasNotch is set only
 * through Create, so Create must run before ScreenSizeToUnity for anything to be sent.
 */
package com.velvato.game.screen;

import android.app.Activity;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class ScreenManager {

    private static String TAG = "Unity";

    /**
     * Starts true, so every showLog message is written at error level until Debug(false) is
     * called.
     */
    private static boolean isDebug = true;
    public static void Debug(boolean d){isDebug = d;}
    private static void showLog(String msg) {
        if(isDebug) Log.e(TAG,msg);
    }
//边框尺寸
    public static int width;
    public static int height;
    /**
     * Status bar height from NotchPhoneUtils; the Samsung, LG and Google probes add 20 to it.
     */
    public static int statusHeigth;
    /**
     * Gates every UnitySendMessage call in this class, both the size message and the rotation
     * messages.
     */
    public static boolean isUnity = true;
    /**
     * Stays false unless a vendor probe reports a notch, and nothing here resets it, so a later
     * Create call can only turn it on.
     */
    private static boolean hasNotch = false;
    /**
     * NONE covers any manufacturer string that matches none of the substrings checked in
     * GetAndroidPhoneType; no adaptation runs for it.
     */
    private enum AndroidPhoneType {
        NONE,//其它型号
        HuaWei,//华为
        XiaoMi,//小米
        OPPO,//OPPO
        VIVO,//VIVO
        MeiZu,//魅族
        Lenovo,//联想
        Samsung,//三星(Samsung)
        Lg,//lg (lg)
        Google,//Google
     }

    /**
     * The system UI flags are applied only on KitKat and later, and the cutout mode only on P and
     * later; the vendor probe runs on every version.
     */
    public static void Create(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏navigation bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN //隐藏status bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
        //---解决刘海屏-----------
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // Short-edges mode lets window content extend into the cutout along the short edges,
            // so the notch sizes measured below overlap drawn content.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
        // Fills hasNotch, width, height and statusHeigth, which ScreenSizeToUnity reads.
        ScreenAdapation(activity);
    }

    /**
     * Does nothing when no notch was detected.
     */
    public static void ScreenSizeToUnity(Activity activity){
        if(hasNotch){
            // Probes that set only statusHeigth leave height at 0; for example, a Samsung status
            // bar of 80 gives statusHeigth 100, so height becomes 100. width keeps its earlier
            // value, 0 by default, and the message is "0_100".
            if(height == 0 || statusHeigth > height)  height = statusHeigth;
            showLog("width="+width+"--height="+height+"--statusHeigth="+statusHeigth);
            if(isUnity){
                showLog("SizeToUnity");
                UnityPlayer.UnitySendMessage("driver","ScreenAdaptation",width+"_"+height);
            }
        }
    }

    /**
     * 获取手机制造商厂牌
     */
    private static String GetManufature()
    {
        return android.os.Build.MANUFACTURER;
    }
    private static AndroidPhoneType GetAndroidPhoneType(String manufature){
        AndroidPhoneType type = AndroidPhoneType.NONE;
        // Locale.ROOT keeps the upper-casing independent of the device language, so "Xiaomi"
        // always becomes "XIAOMI".
        String phoneUpperModel = manufature.toUpperCase(Locale.ROOT);
        showLog("phoneUpperModel:"+phoneUpperModel);
        // Matching is by substring and the first hit wins, so a string containing two of these
        // names maps to the earlier branch.
        if (phoneUpperModel.contains("HUAWEI")) {//华为
            type = AndroidPhoneType.HuaWei;
        } else if (phoneUpperModel.contains("XIAOMI")) {//小米
            type = AndroidPhoneType.XiaoMi;
        } else if (phoneUpperModel.contains("OPPO")) {//OPPO
            type = AndroidPhoneType.OPPO;
        } else if (phoneUpperModel.contains("VIVO")) {//VIVO
            type = AndroidPhoneType.VIVO;
        } else if (phoneUpperModel.contains("MEIZU")) {//魅族
            type = AndroidPhoneType.MeiZu;
        } else if (phoneUpperModel.contains("LENOVO")) {
            type = AndroidPhoneType.Lenovo;
        } else if (phoneUpperModel.contains("SAMSUNG")) {
            type = AndroidPhoneType.Samsung;
        } else if (phoneUpperModel.contains("LGE")) {
            type = AndroidPhoneType.Lg;
        } else if (phoneUpperModel.contains("GOOGLE")) {
            type = AndroidPhoneType.Google;
        }
        showLog("type:"+type);
        return  type;
    }
    /**
     * Dispatches to exactly one vendor probe; NONE leaves all size fields untouched.
     */
    private static void ScreenAdapation(Activity activity){
        //设置刘海边框尺寸
        String manufature = GetManufature();
        AndroidPhoneType type = GetAndroidPhoneType(manufature);
        switch (type){
            case HuaWei:
                huaWeiScreenAdaptation(activity);
                break;
            case XiaoMi:
                xiaomiScreenAdaptation(activity);
                break;
            case OPPO:
                oppoScreenAdaptation(activity);
                break;
            case VIVO:
                vivoScreenAdaptation(activity);
                break;
            case MeiZu:
                meizuScreenAdaptation(activity);
                break;
            case Lenovo:
                lenovoScreenAdaptation(activity);
                break;
            case Samsung:
                SamsungScreenAdaptation(activity);
                break;
            case Lg:
                lgScreenAdaptation(activity);
                break;
            case Google:
                GoogleScreenAdaptation(activity);
                break;
            case NONE:
                break;
        }

    }


    private static void huaWeiScreenAdaptation(Activity activity){
        if(NotchPhoneUtils.hasNotchHuawei(activity)){
            showLog("huaWei-刘海屏！");
            hasNotch = true;
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity);
            // Index 0 is taken as width and index 1 as height.
            int[] notch = NotchPhoneUtils.getNotchSizeHuawei(activity);
            width = notch[0];
            height = notch[1];
        }else {
            showLog("huaWei-不是刘海屏！");
        }

    }

    private static void xiaomiScreenAdaptation(Activity activity){
        if(NotchPhoneUtils.hasNotchXiaoMi(activity)){
            showLog("xiaomi-刘海屏！");
            hasNotch = true;
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity);
            width = NotchPhoneUtils.getNotWidthXiaoMi(activity);
            height = NotchPhoneUtils.getNotHeightXiaoMi(activity);
        }else {
            showLog("xiaomi-不是刘海屏幕！");
        }

    }

    private static void oppoScreenAdaptation(Activity activity){
        if(NotchPhoneUtils.hasNotchOPPO(activity)){
            showLog("oppo-刘海屏！");
            hasNotch = true;
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity);
            width = NotchPhoneUtils.getNotWidthOPPO(activity);
            height = NotchPhoneUtils.getNotHeightOPPO(activity);
        }else {
            showLog("oppo-不是刘海屏幕！");
        }

    }
    private static void vivoScreenAdaptation(Activity activity){
        if(NotchPhoneUtils.hasNotchVivo(activity)){
            showLog("vivo-刘海屏！");
            hasNotch = true;
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity);
            width = NotchPhoneUtils.getNotWidthVivo(activity);
            height = NotchPhoneUtils.getNotHeightVivo(activity);
        }else {
            showLog("vivo-不是刘海屏幕！");
        }

    }
    private static void meizuScreenAdaptation(Activity activity){
        if(NotchPhoneUtils.hasNotchMeiZu(activity)){
            showLog("meizu-刘海屏！");
            hasNotch = true;
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity);
            width = NotchPhoneUtils.getNotWidthMeiZu(activity);
            height = NotchPhoneUtils.getNotHeightMeiZu(activity);
        }else {
            showLog("meizu-不是刘海屏幕！");
        }

    }

    /**
     * Sets only statusHeigth; width and height are left for ScreenSizeToUnity to fill from
     * statusHeigth.
     */
    private static void lenovoScreenAdaptation(Activity activity){
        if(NotchPhoneUtils.hasNotchLenovo(activity)){
            showLog("lenovo-刘海屏！");
            hasNotch = true;
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity);
        }else {
            showLog("lenovo-不是刘海屏幕！");
        }

    }

    private static void SamsungScreenAdaptation(Activity activity){
        if(NotchPhoneUtils.hasNotchSamsung(activity)){
            showLog("Samsung-刘海屏！");
            hasNotch = true;
            // The 20 is added on top of the reported status bar height; LG and Google do the same.
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity)+20;
        }else {
            showLog("Samsung-不是刘海屏幕！");
        }

    }
    private static void lgScreenAdaptation(Activity activity){
        if(NotchPhoneUtils.hasNotchLg(activity)){
            showLog("lg-刘海屏！");
            hasNotch = true;
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity)+20;
        }else {
            showLog("lg-不是刘海屏幕！");
        }

    }

    private static void GoogleScreenAdaptation(Activity activity){
        if(NotchPhoneUtils.hasNotchGoogle(activity)){
            showLog("Google-刘海屏！");
            hasNotch = true;
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity)+20;
        }else {
            showLog("Google-不是刘海屏幕！");
        }

    }

    /**
     * Edge triggers: each side is reported once, then rearmed only after the other side is seen,
     * so repeated readings in one landscape window send nothing more.
     */
    private static Boolean isLeft = true;
    private static Boolean isRight = true;
    private static OrientationEventListener orienListener;
    //让手机适配unity重力感应
    public static  void ScreenOrienToUnity(final Activity activity){
        // Only the latest listener stays enabled: a new call disables the one before it, and a
        // listener disables itself once its activity is finishing.
        if(orienListener != null){
            orienListener.disable();
        }
        // SENSOR_DELAY_NORMAL sets how often the sensor delivers readings to onOrientationChanged.
        OrientationEventListener myOrienListener = new OrientationEventListener(activity,SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The static field is cleared as well, so the next ScreenOrienToUnity call finds
                // nothing to disable.
                if(activity.isFinishing()){
                    disable();
                    orienListener = null;
                    return;
                }
                // ORIENTATION_UNKNOWN is reported when the device lies flat; such readings leave
                // both triggers unchanged.
                if(orientation == OrientationEventListener.ORIENTATION_UNKNOWN){
                    return;
                }

                // Readings are degrees from 0 to 359; only the open windows 261-279 and 81-99
                // count. For example, 270 sends "left" once, and further readings near 270 send
                // nothing until a reading near 90 sends "right".
                if(orientation > 260 && orientation < 280){
                    if(isLeft){
                        isLeft = false;
                        isRight = true;
                        showLog("home左边横屏");
                        if(isUnity)
                        UnityPlayer.UnitySendMessage("driver","ScreenRotation","left");
                    }

                }else if(orientation > 80 && orientation < 100) {
                    if(isRight){
                        isRight = false;
                        isLeft = true;
                        showLog("home右边横屏");
                        if(isUnity)
                        UnityPlayer.UnitySendMessage("driver","ScreenRotation","right");
                    }

                }

            }
        };
        // Stored even when the sensor cannot detect orientation, so the next call still disables
        // this listener.
        orienListener = myOrienListener;
        if(myOrienListener.canDetectOrientation()){
            myOrienListener.enable();
        }else {
            myOrienListener.disable();
        }
    }

}
