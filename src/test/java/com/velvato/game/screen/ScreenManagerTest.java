/*
 * Checks the two ScreenManager reports to Unity. The first is the notch size, found during
 * onCreate and sent on request. The second is the landscape side, taken from accelerometer events.
 * Each device is simulated by shadows set before startGame, because detection happens while the
 * activity is created.
 */
package com.velvato.game.screen;

import static com.velvato.game.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.unity3d.player.UnityPlayer;
import com.velvato.game.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreenManagerTest {

    private static GameActivity startOppo(String notchProperty) {
        // With these three settings, an OPPO device with a notch property and the feature flag,
        // the OPPO lookups report a notch.
        ShadowBuild.setManufacturer("OPPO");
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", notchProperty);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        return startGame();
    }

    // ScreenManager keeps what onCreate found for the life of the process, so the device without a
    // notch comes first.
    @Test
    public void notchSizeIsSentOnlyWhenOnCreateFoundOne() {
        ScreenManager.ScreenSizeToUnity(startGame());
        // The default device has no notch, so nothing is sent.
        assertTrue(UnityPlayer.sentMessages.isEmpty());

        ScreenManager.ScreenSizeToUnity(startOppo("378,0:702,80"));
        // The width is 702 - 378 = 324 and the height is 80 - 0 = 80, joined with "_".
        assertEquals(Arrays.asList("driver ScreenAdaptation 324_80"), UnityPlayer.sentMessages);

        // A malformed property reads as no size: the height falls back to the status bar's.
        GameActivity game = startOppo("378,0");
        ScreenManager.ScreenSizeToUnity(game);
        assertEquals(Arrays.asList("driver ScreenAdaptation 0_" + NotchPhoneUtils.getStatusBarHeight(game)), UnityPlayer.sentMessages);
    }

    private static void tilt(SensorManager sensors, Sensor accelerometer, float x) {
        // Only the x axis carries gravity, which is what decides the landscape side.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, 0, 0}).build());
    }

    @Test
    public void eachLandscapeSideIsSentOncePerChange() {
        GameActivity game = startGame();
        SensorManager sensors = game.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Registers the accelerometer listener, and this must happen before any tilt is sent.
        ScreenManager.ScreenOrienToUnity(game);
        tilt(sensors, accelerometer, 9.8f);   // 270°: home button on the left
        // The same side twice in a row sends only one message.
        tilt(sensors, accelerometer, 9.8f);
        tilt(sensors, accelerometer, -9.8f);  // 90°
        tilt(sensors, accelerometer, 9.8f);
        // The side is sent only when it changes, giving three messages for four tilts.
        assertEquals(Arrays.asList("driver ScreenRotation left", "driver ScreenRotation right", "driver ScreenRotation left"),
                UnityPlayer.sentMessages);
    }
}
