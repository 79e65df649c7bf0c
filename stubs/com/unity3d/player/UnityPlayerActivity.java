/*
 * Stand-in for Unity's UnityPlayerActivity: the activity that hosts the engine. Here it only makes
 * the UnityPlayer stand-in and records itself as the current activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        // Unlike Unity's activity, this never sets the player as the content view, so nothing is
        // shown.
        mUnityPlayer = new UnityPlayer(this);
    }
}
