// Stand-in for the Unity engine's player activity (the engine itself is not part of this project):
// a plain activity, so that the game's activities can be started and run.
package com.unity3d.player;

import android.app.Activity;

/**
 * The body is empty here, unlike Unity's activity, which creates a UnityPlayer view in onCreate
 * and shows it as the screen.
 */
public class UnityPlayerActivity extends Activity {
}
