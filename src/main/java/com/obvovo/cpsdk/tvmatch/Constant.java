/*
 * Event-type codes for GameDataManager.uploadPoint; each code selects an action label and its
 * required fields.
 */
package com.obvovo.cpsdk.tvmatch;

public class Constant {
    /**
     * 点位,初始化
     */
    public static final String EVENT_SDK_INIT = "0";
    /**
     * 点位,接受消息
     */
    public static final String EVENT_SDK_MSG = "1";
    /**
     * 点位,游戏属性传值
     */
    public static final String EVENT_SDK_DATA = "2";
}
