/*
 * Covers the Android-facing static entry points that Unity calls on GameActivity. Each test starts
 * the game through the launcher intent, sets up Robolectric shadows for the system service in
 * question, calls the entry point, and compares the exact list of messages sent to Unity. The
 * calls that need the main thread are followed by an idle of the main looper before the
 * assertions.
 */
package com.velvato.game;

import static com.velvato.game.GameTestSupport.launchIntent;
import static com.velvato.game.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.velvato.game.sdks.GameSDKInterface;
import com.velvato.game.sdks.GameSDKManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	private GameActivity game;

	@Before
	public void start() {
		game = startGame();
	}

	/**
	 * Builds the expected message list, in send order.
	 */
	private static List<String> sent(String... messages) {
		return Arrays.asList(messages);
	}

	/** A channel build: its GetSDKInstance hands back an SDK that records each call. */
	public static class ChannelGameActivity extends GameActivity {
		/**
		 * Static, so the calls survive the activity; the test clears the list first.
		 */
		static final List<String> calls = new ArrayList<>();

		@Override
		public GameSDKInterface GetSDKInstance() {
			// Every interface method returns void, so the handler can return null for all of them.
			return (GameSDKInterface) Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{GameSDKInterface.class},
					(proxy, method, args) -> {
						calls.add(method.getName());
						return null;
					});
		}
	}

	@Test
	public void launcherStartsTheGameFullScreenWithTheManifestsSdkType() {
		assertEquals(GameActivity.class.getName(), launchIntent().getComponent().getClassName());
		assertSame(game, GameActivity.This);
		// The test checks that the launch leaves the window fullscreen and laid out into the
		// short-edge cutout area.
		assertTrue((game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
		assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
				game.getWindow().getAttributes().layoutInDisplayCutoutMode);
		assertEquals("common", GameSDKManager.getSDKType());
		// init2 stores the application context, not the activity.
		assertSame(game.getApplicationContext(), GameSDKManager.MyApp);
	}

	@Test
	public void everyLifecycleStepReachesTheChannelSdk() {
		ChannelGameActivity.calls.clear();
		// setup drives create, start and resume; this is why init2, start and resume come before
		// the three explicit steps.
		Robolectric.buildActivity(ChannelGameActivity.class).setup().pause().stop().destroy();
		assertEquals(Arrays.asList("init2", "start", "resume", "pause", "stop", "destroy"), ChannelGameActivity.calls);
	}

	@Test
	public void quittingBeforeUnityRegisteredTheBatteryDoesNotCrash() {
		// RegisterBattery is never called here, so destroy must cope with a receiver that was
		// never registered.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, launchIntent()).setup();
		controller.pause().stop().destroy();
	}

	@Test
	public void anUncaughtExceptionIsLoggedThenHandedOnSoTheProcessEnds() {
		List<Throwable> handedOn = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The recording handler is installed before startGame, so the handler GameActivity
		// installs finds it as the one to hand on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		try {
			startGame();
			RuntimeException noMessage = new RuntimeException();
			// An exception with a null message must still be logged and then passed on exactly
			// once.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), noMessage);
			assertEquals(Collections.singletonList(noMessage), handedOn);
		} finally {
			// Restores the process-wide handler so later tests are not affected.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void startTimeIsOnCreatesEpochMillis() {
		long before = System.currentTimeMillis();
		startGame();
		// The start time is kept as a decimal string of epoch milliseconds, taken during onCreate.
		long started = Long.parseLong(GameActivity.getOncreateTime());
		assertTrue(before <= started && started <= System.currentTimeMillis());
	}

	@Test
	public void simOperatorIsNamedByItsCode() {
		TelephonyManager telephony = game.getSystemService(TelephonyManager.class);
		// Each pair is a SIM operator code and its expected name. An unlisted code and an empty
		// code both map to the same fallback name.
		String[][] cases = {{"46000", "中国移动"}, {"46001", "中国联通"}, {"46003", "中国电信"}, {"31026", "未能识别"}, {"", "未能识别"}};
		for (String[] c : cases) {
			shadowOf(telephony).setSimOperator(c[0]);
			// c[0] is the assertion message, so a failure names the code that failed.
			assertEquals(c[0], c[1], GameActivity.getOperators());
		}
	}

	@Test
	public void manifestSettingsAreReadAndAMissingOneIsEmpty() {
		assertEquals("common", GameActivity.getMetaValue("sdk_type"));
		// getDLAppid reads a meta-data key that is absent, and gets "" instead of null.
		assertEquals("", GameActivity.getDLAppid());
	}

	@Test
	public void batteryIsSentWhileRegistered() {
		// With level 57 and scale 100, the message is "57-100".
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100);
		GameActivity.RegisterBattery();
		game.sendBroadcast(battery);
		shadowOf(Looper.getMainLooper()).idle();
		GameActivity.UnRegisterBattery();
		// This broadcast arrives after unregistering, so it must add no second message.
		game.sendBroadcast(battery);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sent("driver SetBattery 57-100"), UnityPlayer.sentMessages);
	}

	@Test
	public void inviteListOpensTheEncodedWebview() {
		GameActivity.qqInviteList();
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The inner web address is percent-encoded as a single query value.
		assertEquals("tmast://webview?url=http%3A%2F%2Fgameopt.qq.com%2FGetMyappInviteForApp%3Faction%3DgetInviteList%26pkgname%3Dcom.tencent.tmgp.dz",
				started.getDataString());
	}

	@Test
	public void platformSendsSdkTypeThenVersionName() {
		GameActivity.getSDKType();
		// One call sends two messages, always the SDK type first and the version name second.
		assertEquals(sent("driver SetSDKType common", "driver SetApkInfo 1.0"), UnityPlayer.sentMessages);
	}

	@Test
	public void musicVolumeIsForcedToMaxAndRestoredOnce() {
		AudioManager audio = game.getSystemService(AudioManager.class);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Starts from a known volume of 7, which is what must later be restored.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		GameActivity.SetAudioVolume(1);
		// The second call to turn the volume up must not overwrite the saved 7 with the maximum.
		GameActivity.SetAudioVolume(1);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		GameActivity.SetAudioVolume(0);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		// Restoring happens only once, so a volume of 3 set afterwards is left alone.
		GameActivity.SetAudioVolume(0);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void pushIdsAreSentTogether() {
		GameActivity.pushUserId = "u1";
		GameActivity.pushChannelId = "c9";
		GameActivity.getPushInfo();
		assertEquals(sent("driver SetPushInfo u1|c9"), UnityPlayer.sentMessages);
	}

	@Test
	public void cheatCheckReportsTheFirstRunningListedPackageOnly() {
		// The shadow's process list has two entries: com.other, then a process whose package list
		// includes com.cheat.
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.other", 1, new String[]{"com.other"});
		ActivityManager.RunningAppProcessInfo cheat = new ActivityManager.RunningAppProcessInfo("com.cheat", 2, new String[]{"com.cheat.ui", "com.cheat"});
		shadowOf(game.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(other, cheat));
		// The separator is a regular expression, hence the escaped pipe. com.other is reported
		// because it is first in process order, not first in the list.
		GameActivity.GetProcessInfo("com.speed|com.cheat|com.other", "\\|");
		// No listed package is running, so this call sends nothing.
		GameActivity.GetProcessInfo("com.speed", "\\|");
		assertEquals(sent("driver OnGetProcessInfo com.other"), UnityPlayer.sentMessages);
	}

	@Test
	public void memoryIsSentInMiB() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Shifting by 20 turns MiB into bytes, so 3072L << 20 is reported back as 3072.
		memory.availMem = 3072L << 20;
		memory.lowMemory = true;
		memory.threshold = 216L << 20;
		shadowOf(game.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		GameActivity.getSystemMemory();
		// The message format is available;low flag as 1 or 0;threshold, with both sizes in MiB.
		assertEquals(sent("driver SetMemoryInfo 3072;1;216"), UnityPlayer.sentMessages);
	}

	@Test
	public void versionIsSentWithAV() {
		GameActivity.getApkVersionAndName();
		// The version name 1.0 is sent with a leading "v".
		assertEquals(sent("driver SetVersion v1.0"), UnityPlayer.sentMessages);
	}

	@Test
	public void textIsCopiedAsPlayerId() {
		GameActivity.CopyToClipboard("10086");
		// The copy is posted to the main looper, so the clip exists only after it idles.
		shadowOf(Looper.getMainLooper()).idle();
		ClipData clip = game.getSystemService(ClipboardManager.class).getPrimaryClip();
		assertEquals("playerId", clip.getDescription().getLabel());
		assertEquals("10086", clip.getItemAt(0).getText());
	}

	private static File[] dcim() {
		File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles();
		// listFiles returns null when DCIM does not exist, and that counts as empty.
		return files == null ? new File[0] : files;
	}

	@Test
	public void pictureIsSavedAsJpegOnceStorageIsGranted() throws Exception {
		// SaveImage takes a name relative to the app's external "update" directory.
		try (FileOutputStream out = new FileOutputStream(new File(game.getExternalFilesDir("update"), "share.png"))) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		GameActivity.SaveImage("share.png");
		// Nothing is written until the permission is answered; the save waits for request code
		// 1212.
		assertEquals(0, dcim().length);
		String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
		assertEquals(Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
		game.onRequestPermissionsResult(1212, asked, new int[]{PackageManager.PERMISSION_GRANTED});
		File[] saved = dcim();
		assertEquals(1, saved.length);
		// The PNG source is saved under a .jpg name and must still decode as a bitmap.
		assertTrue(saved[0].getName().endsWith(".jpg"));
		assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
	}

	@Test
	public void refusedStorageShowsAToastAndSavesNothing() {
		// No source file exists here, but the denial path never reads one.
		GameActivity.SaveImage("share.png");
		String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
		game.onRequestPermissionsResult(1212, asked, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("用户拒绝了相关权限", ShadowToast.getTextOfLatestToast());
		assertEquals(0, dcim().length);
	}
}
