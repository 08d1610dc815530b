/*
 * 一条经分（BI）客户端事件：事件类型、发生时间、事件描述和扩展字段。
 */
package cn.emagsoftware.gamehall.model.bean.BI;

/**
 * A plain event record; eventDesc has a setter but no getter, so it is read through its public
 * field.
 */
public class BIInfo {
    public String eventType;
    public String opTime;
    public String eventDesc;
    /**
     * This stays null until setExtra is called.
     */
    public ExtraBean extra;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getOpTime() {
        return opTime;
    }

    public void setOpTime(String opTime) {
        this.opTime = opTime;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public ExtraBean getExtra() {
        return extra;
    }

    public void setExtra(ExtraBean extra) {
        this.extra = extra;
    }
}
