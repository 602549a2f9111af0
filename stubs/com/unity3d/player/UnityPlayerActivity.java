/*
 * Stand-in for Unity's player activity (a host engine that is not served): a plain Activity.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
