/*
 * Launches the camera or the gallery once, in onCreate, and gets the answer in onActivityResult.
 * readPicture turns that answer into a bitmap, and saveAndUpload writes the bitmap to disk and
 * then starts the upload. The activity finishes after every answer, including a cancel or a
 * failure, so control always returns to the game.
 */
package com.velvato.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Started by GameActivity.TakePhoto: takes a picture from the camera ("camera") or the gallery
 * (any other type), scales it to size x size, writes it as path/roleID.png and uploads it through
 * BosController, which answers Unity with OnUploadAvatarResult. It shows nothing of its own.
 */
public class TakePhotoActivity extends Activity {

	/**
	 * onActivityResult checks this code, so results for any other request are ignored.
	 */
	private final static int PHOTO_REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// A recreated activity is already waiting for its picture.
		if (bundle != null) {
			return;
		}
		Intent request;
		if ("camera".equals(getIntent().getStringExtra("type"))) {
			request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		} else {
			request = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(request, PHOTO_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap picture = null;
		// A cancel, an error or a null intent leaves picture null, so nothing is written or
		// uploaded and Unity gets no answer.
		if (requestCode == PHOTO_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			picture = readPicture(data);
		}
		if (picture != null) {
			saveAndUpload(picture);
		}
		// This runs on every path, so the invisible activity never stays on top of the game.
		finish();
	}

	/** The camera hands back a bitmap in "data", the gallery a URI; null when there is neither. */
	private Bitmap readPicture(Intent data) {
		if (data.getData() == null) {
			return data.getParcelableExtra("data");
		}
		try (InputStream in = getContentResolver().openInputStream(data.getData())) {
			// decodeStream gives null for bytes that are not an image, and onActivityResult then
			// skips the save.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.e("Unity", "TakePhoto read: " + e.getMessage());
			return null;
		}
	}

	private void saveAndUpload(Bitmap picture) {
		Intent intent = getIntent();
		String roleID = intent.getStringExtra("roleID");
		// Without a "size" extra the width is used for both sides, so the picture is always
		// squared and its aspect ratio is not kept. For example, with size 64 a 200x100 picture
		// becomes 64x64.
		int size = intent.getIntExtra("size", picture.getWidth());
		File file = new File(intent.getStringExtra("path"), roleID + ".png");
		Bitmap scaled = Bitmap.createScaledBitmap(picture, size, size, true);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The quality defaults to 100; PNG is lossless, so Android ignores this value for the
			// format used here.
			scaled.compress(Bitmap.CompressFormat.PNG, intent.getIntExtra("quality", 100), out);
		} catch (IOException e) {
			Log.e("Unity", "TakePhoto save: " + e.getMessage());
			// If the write fails, nothing is uploaded and Unity gets no OnUploadAvatarResult.
			return;
		}
		// This runs only after try-with-resources has closed the stream, so the upload reads a
		// complete file.
		BosController.Instance.UploadImage(roleID, file.getPath());
	}
}
