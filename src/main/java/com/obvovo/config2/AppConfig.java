/*
 * Process-wide settings: a channel name filled in at startup, plus fixed platform and version
 * strings.
 */
package com.obvovo.config2;

/**
 * 应用配置类
 */
public class AppConfig {

    //渠道号
	public static String channelName = "";

    public static String platformId = "14";
    public static String sdkVersion = "1.0.4.2";
}
