/*
 * 一条简单的经分事件：事件类型、页面名和几个常用的保留字段（rese4、rese8、rese11、rese19）。
 * Creator 填写字段，submit 盖上当前时间（与 BIUtil 相同的格式）并交给 BIUtil.saveBIInfo 上报。
 */
package com.obvovo.cpsdk.bi;

import cn.emagsoftware.gamehall.model.bean.BI.BIInfo;
import cn.emagsoftware.gamehall.model.bean.BI.ExtraBean;

import com.obvovo.cpsdk.utils.BIUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Adds no members to BIInfo; the shown code creates instances only inside Creator.
 */
public class SimpleBIInfo extends BIInfo {

    public static class Creator {
        private final SimpleBIInfo info = new SimpleBIInfo();
        /**
         * Every rese setter writes into this one ExtraBean, the object handed to setExtra in the
         * constructor.
         */
        private final ExtraBean extra = new ExtraBean();

        public Creator(String eventType, String pageName) {
            info.setEventType(eventType);
            extra.setPageName(pageName);
            info.setExtra(extra);
        }

        public Creator rese4(String rese4) {
            extra.rese4 = rese4;
            return this;
        }

        public Creator rese8(String rese8) {
            extra.setRese8(rese8);
            // The same value also becomes the event description, so rese8 fills two places at
            // once.
            info.setEventDesc(rese8);
            return this;
        }

        public Creator rese11(String rese11) {
            extra.rese11 = rese11;
            return this;
        }

        public Creator rese19(String rese19) {
            extra.rese19 = rese19;
            return this;
        }

        public void submit() {
            // opTime is set at submit time with the same 18-character pattern as LogInfo; calling
            // submit again sends the same info with a fresh time.
            info.setOpTime(new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.CHINA).format(new Date()));
            BIUtil.saveBIInfo(info);
        }
    }
}
