/*
 * Runs each test with a freshly started game and storage credentials set, then drives
 * BosController directly. The tests check its answers to Unity, the file it downloads, and its log
 * lines. Answers arrive asynchronously, so each check waits through awaitMessage or await.
 */
package com.velvato.game;

import static com.velvato.game.GameTestSupport.await;
import static com.velvato.game.GameTestSupport.awaitMessage;
import static com.velvato.game.GameTestSupport.startGame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class BosControllerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Each test's own role, so objects left in the local store by earlier runs do not count. */
	private final String role = "role" + System.nanoTime();

	@Before
	public void start() {
		startGame();
		// The credentials are set before every test, so each upload and download has a configured
		// client.
		GameActivity.InitBaiDuBos("test-ak", "test-sk");
	}

	private static boolean logged(String text) {
		return ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.contains(text));
	}

	@Test
	public void uploadedAvatarDownloadsWithTheSameETag() throws Exception {
		byte[] picture = "a small avatar".getBytes(StandardCharsets.UTF_8);
		File upload = folder.newFile("avatar.png");
		Files.write(upload.toPath(), picture);
		// Formats the MD5 digest as 32 lowercase hex digits with leading zeros, which is the form
		// the upload answer and the download answer are expected to carry.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(picture)));

		BosController.Instance.UploadImage(role, upload.getPath());
		assertEquals("driver OnUploadAvatarResult " + md5, awaitMessage("driver OnUploadAvatarResult"));

		File dir = folder.newFolder();
		BosController.Instance.DownLoadImage(role, dir.getPath());
		// The download answer joins the role and the hash with "#", and the file is saved as
		// role.png in the given folder.
		assertEquals("driver OnDownloadAvatarResult " + role + "#" + md5, awaitMessage("driver OnDownloadAvatarResult"));
		assertArrayEquals(picture, Files.readAllBytes(new File(dir, role + ".png").toPath()));
	}

	@Test
	public void unreadableUploadAnswersEmptyAfterThreeTries() throws Exception {
		BosController.Instance.UploadImage(role, new File(folder.getRoot(), "missing.png").getPath());
		// A failed upload still answers Unity, but with an empty hash after the message name.
		assertEquals("driver OnUploadAvatarResult ", awaitMessage("driver OnUploadAvatarResult"));
		// Each attempt logs a line that starts with this text and the role, so three matching
		// lines mean exactly three attempts.
		long tries = ShadowLog.getLogsForTag("Unity").stream().filter(log -> log.msg.startsWith("上传图片 id:" + role)).count();
		assertEquals(3, tries);
	}

	@Test
	public void unknownRoleDownloadsNothing() throws Exception {
		File dir = folder.newFolder();
		BosController.Instance.DownLoadImage(role, dir.getPath());
		// Waits for the storage error to be logged, so the checks below run only after the
		// download has failed.
		assertTrue(await(() -> logged("NoSuchKey")));
		assertTrue(UnityPlayer.sentMessages.isEmpty());
		assertFalse(new File(dir, role + ".png").exists());
	}
}
