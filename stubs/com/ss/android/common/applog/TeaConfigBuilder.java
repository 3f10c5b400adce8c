/*
 * Stand-in for the ad-analytics SDK's config builder, which no registry serves.
 * Not that SDK: it only keeps what it is given so that a run can see it.
 */
package com.ss.android.common.applog;

import android.content.Context;

public class TeaConfigBuilder {
    public String appName;
    public String channel;
    public int aid;

    public static TeaConfigBuilder create(Context context) {
        return new TeaConfigBuilder();
    }

    public TeaConfigBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public TeaConfigBuilder setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public TeaConfigBuilder setAid(int aid) {
        this.aid = aid;
        return this;
    }

    public TeaConfigBuilder createTeaConfig() {
        return this;
    }
}
