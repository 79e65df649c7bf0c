/*
 * Follows the photo path end to end. GameActivity.TakePhoto starts TakePhotoActivity, which asks
 * for a picture. Each test answers that request with a camera bitmap, a gallery URI or a cancel,
 * then checks the file saved under the role's name. The camera test also checks that the upload
 * answered Unity.
 */
package com.velvato.game;

import static com.velvato.game.GameTestSupport.awaitMessage;
import static com.velvato.game.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private GameActivity game;
	private final String role = "photo" + System.nanoTime();

	@Before
	public void start() {
		game = startGame();
		GameActivity.InitBaiDuBos("test-ak", "test-sk");
	}

	/** Unity's TakePhoto, then TakePhotoActivity started from the intent that it sent. */
	private TakePhotoActivity takePhoto(String type, String expectedAction) {
		// The arguments are the type, the role, the folder, a size of 64 and a quality of 90.
		GameActivity.TakePhoto(type, role, folder.getRoot().getPath(), 64, 90);
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(TakePhotoActivity.class.getName(), started.getComponent().getClassName());
		// setup runs onCreate with a null bundle, so the picker or camera request is really made.
		TakePhotoActivity photo = Robolectric.buildActivity(TakePhotoActivity.class, started).setup().get();
		// Peeks without consuming the request, so answer can still take it.
		assertEquals(expectedAction, shadowOf(photo).peekNextStartedActivityForResult().intent.getAction());
		return photo;
	}

	private static void answer(TakePhotoActivity photo, int resultCode, Intent result) {
		ShadowActivity.IntentForResult asked = shadowOf(photo).getNextStartedActivityForResult();
		// This delivers the result to onActivityResult with the request code that was used.
		shadowOf(photo).receiveResult(asked.intent, resultCode, result);
		// Every answer, including a cancel, must end the activity.
		assertTrue(photo.isFinishing());
	}

	private File saved() {
		return new File(folder.getRoot(), role + ".png");
	}

	@Test
	public void cameraPictureIsScaledSavedAndUploaded() throws Exception {
		TakePhotoActivity photo = takePhoto("camera", MediaStore.ACTION_IMAGE_CAPTURE);
		// A 200x100 camera bitmap must come out as 64x64.
		answer(photo, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
		Bitmap picture = BitmapFactory.decodeFile(saved().getPath());
		assertEquals(64, picture.getWidth());
		assertEquals(64, picture.getHeight());
		// A successful upload answers with a hash rather than the empty failure answer.
		assertNotEquals("driver OnUploadAvatarResult ", awaitMessage("driver OnUploadAvatarResult"));
	}

	@Test
	public void galleryPictureIsReadThroughTheContentResolver() {
		TakePhotoActivity photo = takePhoto("album", Intent.ACTION_PICK);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The shadow resolver serves these PNG bytes for the URI, which is the path readPicture
		// takes when the result has data.
		shadowOf(photo.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		answer(photo, Activity.RESULT_OK, new Intent().setData(uri));
		// The 30x40 gallery image is also squared to the requested 64.
		assertEquals(64, BitmapFactory.decodeFile(saved().getPath()).getWidth());
	}

	@Test
	public void cancelledPictureWritesNothing() {
		TakePhotoActivity photo = takePhoto("camera", MediaStore.ACTION_IMAGE_CAPTURE);
		// A cancel carries no intent, so nothing is read and no file is written.
		answer(photo, Activity.RESULT_CANCELED, null);
		assertFalse(saved().exists());
	}
}
