/*
 * 经分上报的请求体：location 为本次上报的事件列表。
 */
package cn.emagsoftware.gamehall.model.bean.BI;

import java.util.ArrayList;

public class LocationLogEvent {
    /**
     * This is null until the caller builds and assigns the list.
     */
    public ArrayList<BIInfo> location;
}
