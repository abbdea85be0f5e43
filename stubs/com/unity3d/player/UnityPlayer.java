package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view. The engine is not rebuilt: this is a plain empty
 * view that loads no native library; it records the activity that hosts it, as Unity does.
 */
public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }
}
