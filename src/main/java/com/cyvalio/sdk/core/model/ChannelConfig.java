/*
 * One login channel's appId, stored in GlobalConfig.channelConfigs under a login-type key.
 */
package com.cyvalio.sdk.core.model;

public class ChannelConfig {
    public String appId;

    public ChannelConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
