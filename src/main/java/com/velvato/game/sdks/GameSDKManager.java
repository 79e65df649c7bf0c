/*
 * Static relay from GameActivity's lifecycle to at most one channel SDK. init2 fetches that SDK,
 * and every later call forwards to it or does nothing when there is none. Because of this, init2
 * must run before the other methods for any of them to reach the SDK.
 */
package com.velvato.game.sdks;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velvato.game.GameActivity;

/**
 * Keeps the build's sdk type and hands GameActivity's lifecycle on to the channel SDK that
 * GameActivity.GetSDKInstance gives, when there is one (the common build has none).
 */
public class GameSDKManager {

	/** The application context, set by init2; getMetaValue reads it first. */
	public static Context MyApp;

	/**
	 * Stays "" until setSDKType runs; tests show "common" coming from the manifest.
	 */
	private static String sdkType = "";
	/**
	 * Null until init2 runs, and it stays null when GetSDKInstance returns null. In that case
	 * every forward below does nothing.
	 */
	private static GameSDKInterface sdk;

	public static void setSDKType(String type) {
		sdkType = type;
	}

	public static String getSDKType() {
		return sdkType;
	}

	/**
	 * GameActivity.This must already be set, because it is read here with no null check.
	 */
	public static void init2(Bundle bundle) {
		MyApp = GameActivity.This.getApplicationContext();
		sdk = GameActivity.This.GetSDKInstance();
		if (sdk != null) sdk.init2(bundle);
	}

	public static void resume() {
		if (sdk != null) sdk.resume();
	}

	public static void pause() {
		if (sdk != null) sdk.pause();
	}

	public static void destroy() {
		if (sdk != null) sdk.destroy();
	}

	public static void stop() {
		if (sdk != null) sdk.stop();
	}

	public static void start() {
		if (sdk != null) sdk.start();
	}

	public static void restart() {
		if (sdk != null) sdk.restart();
	}

	public static void finish() {
		if (sdk != null) sdk.finish();
	}

	public static void onNewIntent(Intent intent) {
		if (sdk != null) sdk.onNewIntent(intent);
	}

	public static void configurationChanged(Configuration newConfig) {
		if (sdk != null) sdk.configurationChanged(newConfig);
	}

	public static void saveInstanceState(Bundle outState) {
		if (sdk != null) sdk.saveInstanceState(outState);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (sdk != null) sdk.onActivityResult(requestCode, resultCode, data);
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		if (sdk != null) sdk.onWindowFocusChanged(hasFocus);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (sdk != null) sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
