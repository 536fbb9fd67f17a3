// Stand-in for the Firebase Unity SDK's game screen activity (not served by any registry here):
// the Unity player activity, nothing more.
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Nothing is added here, unlike Firebase's class, which passes the notification intents that open
 * or reach the activity on to its messaging service.
 */
public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
