/*
 * Lifecycle callbacks for a channel SDK. Tests show init2 arriving first, followed by start,
 * resume, pause, stop and destroy in activity order.
 */
package com.velvato.game.sdks;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A channel SDK: GameActivity's lifecycle, as GameSDKManager hands it on.
 */
public interface GameSDKInterface {

	void init2(Bundle bundle);

	void resume();

	void pause();

	void destroy();

	void stop();

	void start();

	void restart();

	void finish();

	void onNewIntent(Intent intent);

	void configurationChanged(Configuration newConfig);

	void saveInstanceState(Bundle outState);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onWindowFocusChanged(boolean hasFocus);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
