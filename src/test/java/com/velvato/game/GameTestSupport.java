/*
 * Shared setup for the Robolectric tests. startGame clears Unity's message list and then launches
 * GameActivity through the package's launcher intent. await and awaitMessage poll the main looper
 * so that asynchronous answers have time to arrive.
 */
package com.velvato.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Starts the game as Android's launcher does and waits for what Unity receives. */
public final class GameTestSupport {

	private GameTestSupport() {
	}

	public static Intent launchIntent() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	public static GameActivity startGame() {
		// Clearing the list before each start keeps one test's messages out of the next test.
		UnityPlayer.sentMessages.clear();
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(GameActivity.class, launchIntent()).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		// 100 rounds of 50 ms give the five-second limit. The looper idles before each check, so
		// posted work runs first.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** The first message to Unity that starts with the prefix, or null after five seconds. */
	public static String awaitMessage(String prefix) throws InterruptedException {
		await(() -> firstMessage(prefix) != null);
		// This looks again after the wait, so a timeout returns null.
		return firstMessage(prefix);
	}

	private static String firstMessage(String prefix) {
		// Holds the list's lock while iterating, because answers can be added while the test
		// thread is waiting.
		synchronized (UnityPlayer.sentMessages) {
			for (String message : UnityPlayer.sentMessages) {
				if (message.startsWith(prefix)) {
					return message;
				}
			}
		}
		return null;
	}
}
