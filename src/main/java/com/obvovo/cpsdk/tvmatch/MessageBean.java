/*
 * Gson target for incoming messages; only payloadType "673" is used, and its protoData carries
 * Base64-encoded JSON.
 */
package com.obvovo.cpsdk.tvmatch;

public class MessageBean {
    /**
     * 公共信息
     */

    public String cid;//接受消息依赖参数
    public String userId;//接受消息依赖参数
    public String pkgName;//接受消息依赖参数

    public String protoData;//base64 编码的string ==》 ProtoData

    public String payloadType;//673
}
