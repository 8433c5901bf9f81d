/*
 * Stand-in for the Unity engine's player view (the engine itself is not part of this project):
 * a plain FrameLayout, and UnitySendMessage, which logs each message the game would receive under
 * the tag "UnityPlayer" as "object.method(message)".
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
