package com.cyvalio.sdk.core.config;

import com.cyvalio.sdk.common.enums.Region;
import com.cyvalio.sdk.core.model.ChannelConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings read from assets/mqaw_config.json by SdkManager.init.
 */
public class GlobalConfig {
    public static Region region = Region.INLAND;
    public static String serverUrl = "";
    /** Keyed by LoginType value: "5" WeChat, "6" the WeChat mini program, "7" Douyin. */
    public static Map<String, ChannelConfig> channelConfigs = new HashMap<>();
    /** Milliseconds between gate checks; 0 turns them off. */
    public static long gateCheckInterval = 0;
    public static String oauthClientKey = "";
    public static String registerMode = "";
}
