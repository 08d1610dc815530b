/*
 * cpsdk 的服务地址。HOST 是设置项（接入方在 MiguSdk.init 之前可改为本机地址）：cpsdk 的
 * HttpRequest 把不以 http 开头的相对路径拼在 HOST 之后；SDK_LOG_URL 是关键点日志的上报地址，
 * 由 initEnvironment 按 HOST 生成。目前只有 "prd" 一个环境。
 */
package com.obvovo.cpsdk.utils;

public class MiguUrl {
    /** 设置项：cpsdk 日志与经分上报的根地址（不以 / 结尾） */
    public static String HOST = "https://betagame.portal.example";

    public static final String SDK_LOG_PATH = "/cpsdk/log/submitLog";

    public static String SDK_LOG_URL = HOST + SDK_LOG_PATH;

    public static void initEnvironment(String env) {
        Logger.d("MiguUrl", "environment:" + env);
        SDK_LOG_URL = HOST + SDK_LOG_PATH;
    }
}
