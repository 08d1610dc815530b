/*
 * Launch context of a TV match: the JSON that a "673" message carries Base64-encoded in its
 * protoData field, read by Gson. GameDataManager copies these fields into its reports and uses
 * channelId, version and pluginVersion when it asks for data.
 */
package com.obvovo.cpsdk.tvmatch;

public class ProtoData {
    public String loginMode;//登录方式
    public String channelId;//渠道号
    public String version;//客户端版本
    public String pluginVersion;//插件版本
    public String deviceId;//设备号
    public String mac;//mac地址
    public String user_type;//用户状态
    public String vipChargeId;//会员计费id

    @Override
    public String toString() {
        return "ProtoData{loginMode=" + loginMode + ", channelId=" + channelId + ", version=" + version
                + ", pluginVersion=" + pluginVersion + ", deviceId=" + deviceId + ", mac=" + mac
                + ", user_type=" + user_type + ", vipChargeId=" + vipChargeId + "}";
    }
}
