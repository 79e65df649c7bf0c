/*
 * Stand-in for Unity's UnityPlayer. The Unity engine is not part of this project and is not
 * rebuilt: this class only lets the Android side run. A message for the game is printed on
 * standard output and kept in sentMessages; there is no renderer behind resume and
 * windowFocusChanged.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Each message Unity would have received, as "gameObject method message". */
    public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());

    public UnityPlayer(Context context) {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + " " + method + " " + message;
        System.out.println("UnitySendMessage " + line);
        sentMessages.add(line);
    }

    public void resume() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }
}
