/*
 * Runs a typical session in order: the SDK type and version, a battery reading while registered,
 * and then an avatar upload followed by its download for role "10001". Each awaitMessage waits up
 * to five seconds, and the call ignores the result.
 */
package com.velvato.game;

import static com.velvato.game.GameTestSupport.awaitMessage;

import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start. Android, played by Robolectric, launches GameActivity; this class then does the part
 * of the game's Unity scripts and calls the Android side as they do, and the UnityPlayer stand-in
 * prints each answer that Unity receives. It asserts nothing. Surefire's default includes leave it
 * out of the test run: `mvn -q test -Dtest=UnityHostExample` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void run() throws Exception {
		GameActivity game = GameTestSupport.startGame();
		GameActivity.getSDKType();
		GameActivity.getApkVersionAndName();

		GameActivity.RegisterBattery();
		game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
		// Waits for the broadcast to reach Unity before starting the storage calls.
		awaitMessage("driver SetBattery");

		// Credentials must be set before the first upload.
		GameActivity.InitBaiDuBos("example-ak", "example-sk");
		File avatar = folder.newFile("avatar.png");
		try (FileOutputStream out = new FileOutputStream(avatar)) {
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The 16x16 PNG written above is what gets uploaded.
		BosController.Instance.UploadImage("10001", avatar.getPath());
		awaitMessage("driver OnUploadAvatarResult");
		// Downloads into a new folder, where the avatar is saved as 10001.png.
		BosController.Instance.DownLoadImage("10001", folder.newFolder("avatars").getPath());
		awaitMessage("driver OnDownloadAvatarResult");
	}
}
