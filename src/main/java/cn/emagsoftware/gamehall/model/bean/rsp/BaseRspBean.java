/*
 * 门户接口统一回复的外层：returnCode 为 "000000" 表示成功，message 为说明。
 */
package cn.emagsoftware.gamehall.model.bean.rsp;

public class BaseRspBean {
    public String returnCode;
    public String message;
}
