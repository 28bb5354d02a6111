/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here). It holds only the
 * two members that this library uses. UnitySendMessage logs what the game would receive, under
 * the tag "Unity", so that a run shows it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** The game's activity while Unity runs, null while it does not. */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
