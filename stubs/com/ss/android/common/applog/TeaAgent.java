/*
 * Stand-in for the ad-analytics SDK's agent, which no registry serves.
 * Not that SDK: it keeps and logs what it is given so that a run can see it.
 */
package com.ss.android.common.applog;

import android.app.Activity;
import android.util.Log;

public class TeaAgent {
    public static volatile TeaConfigBuilder config;
    public static volatile Activity resumedActivity;
    public static volatile String userUniqueID;

    public static void init(TeaConfigBuilder teaConfig) {
        config = teaConfig;
        Log.i("TeaAgent", "init " + teaConfig.appName + " channel=" + teaConfig.channel + " aid=" + teaConfig.aid);
    }

    public static void onResume(Activity activity) {
        resumedActivity = activity;
        Log.i("TeaAgent", "onResume " + activity);
    }

    public static void onPause(Activity activity) {
        resumedActivity = null;
        Log.i("TeaAgent", "onPause " + activity);
    }

    public static void setUserUniqueID(String id) {
        userUniqueID = id;
        Log.i("TeaAgent", "setUserUniqueID " + id);
    }
}
