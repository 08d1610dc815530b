/*
 * Turns a mutable BiParams parameter bag into an analytics event report and sends it. Callers
 * create BiParams with an event type and page name, which also stamps the time. They then fill
 * optional fields through chained setters or the public fields, and call send. send wraps the
 * params in a new BiReport and passes it to BiReporter.reportClientEvent. The BiReport constructor
 * copies every param into an ExtraBean through BiParams' static getters, turns Integer fields into
 * strings with CodecUtils.numberToString, rewrites the reserve8 text by token substitution, and
 * only then attaches the bean.
 */
package com.obvovo.analytics;

import android.text.TextUtils;

import cn.emagsoftware.gamehall.model.bean.BI.BIInfo;
import cn.emagsoftware.gamehall.model.bean.BI.ExtraBean;

import com.obvovo.util.BiReporter;
import com.obvovo.util.CodecUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;

public class BiReport extends BIInfo {
    /**
     * Token in rese8 that is replaced one occurrence at a time, from left to right, by successive
     * non-empty replaceParts entries.
     */
    public String placeholder = "xxx";
    /**
     * Matched as a plain substring, so every letter n anywhere in rese8 is replaced by
     * replaceValue, including an n that sits inside other text.
     */
    public String nullMarker = "n";

    /**
     * Copies fields in a fixed order: base event type and time first, then the extra bean, then
     * the rese8 substitution. The bean is attached last, so the report sees the finished rese8.
     */
    public BiReport(BiParams biParams) {
        this.setEventType(BiParams.getEventType(biParams));
        this.setOpTime(BiParams.getOpTime(biParams));
        ExtraBean extraBean = new ExtraBean();
        extraBean.page = BiParams.getPage(biParams);
        // numberToString is only called for a non-null index; otherwise extraBean.index keeps
        // whatever default ExtraBean gives it.
        if(BiParams.getIndex(biParams) != null){
            extraBean.index = CodecUtils.numberToString(BiParams.getIndex(biParams));
        }
        extraBean.gameId = BiParams.getGameId(biParams);
        extraBean.reason = BiParams.getReason(biParams);
        extraBean.definition = BiParams.getDefinition(biParams);
        extraBean.network = BiParams.getNetwork(biParams);
        // Same null guard as index: an unset topicIndex is left at the ExtraBean default.
        if(BiParams.getTopicIndex(biParams) != null){
            extraBean.topicIndex = CodecUtils.numberToString(BiParams.getTopicIndex(biParams));
        }
        extraBean.pageName = BiParams.getPageName(biParams);
        extraBean.topicName = BiParams.getTopicName(biParams);
        extraBean.labelName = BiParams.getLabelName(biParams);
        extraBean.keyword = BiParams.getKeyword(biParams);
        extraBean.rese1 = BiParams.getReserve1(biParams);
        extraBean.rese2 = BiParams.getReserve2(biParams);
        extraBean.rese3 = BiParams.getReserve3(biParams);
        extraBean.rese4 = BiParams.getReserve4(biParams);
        extraBean.rese5 = BiParams.getReserve5(biParams);
        extraBean.rese6 = BiParams.getReserve6(biParams);
        extraBean.rese7 = BiParams.getReserve7(biParams);
        extraBean.rese8 = BiParams.getReserve8(biParams);
        extraBean.rese9 = BiParams.getReserve9(biParams);
        extraBean.rese10 = BiParams.getReserve10(biParams);
        extraBean.rese11 = BiParams.getReserve11(biParams);
        extraBean.rese12 = BiParams.getReserve12(biParams);
        extraBean.rese13 = BiParams.getReserve13(biParams);
        extraBean.rese14 = BiParams.getReserve14(biParams);
        extraBean.rese15 = BiParams.getReserve15(biParams);
        extraBean.rese16 = BiParams.getReserve16(biParams);
        extraBean.rese17 = BiParams.getReserve17(biParams);
        extraBean.rese18 = BiParams.getReserve18(biParams);
        extraBean.rese19 = BiParams.getReserve19(biParams);
        extraBean.rese20 = BiParams.getReserve20(biParams);
        extraBean.rese21 = BiParams.getReserve21(biParams);
        // Unlike index and topicIndex, reserve22 reaches numberToString even when it is null, so
        // the stored value then depends on what that method does with null.
        extraBean.rese22 = CodecUtils.numberToString(BiParams.getReserve22(biParams));
        extraBean.rese25 = BiParams.getReserve25(biParams);

        // Substitution only runs when rese8 has text; a null or empty reserve8 is stored unchanged
        // and replaceParts and replaceValue are ignored.
        if(!TextUtils.isEmpty(extraBean.rese8)) {
            if(BiParams.getReplaceParts(biParams) != null) {
                // Null or empty parts are skipped without using up a placeholder. For example,
                // rese8 "a_xxx_xxx" with parts {"1", "", "2"} becomes "a_1_2".
                for (int i = 0; i < BiParams.getReplaceParts(biParams).length; i++) {
                    String replacePart = BiParams.getReplaceParts(biParams)[i];
                    if (!TextUtils.isEmpty(replacePart)) {
                        if (extraBean.rese8.contains(placeholder)) {
                            // The part is quoted, so a $ or a backslash in it is inserted literally.
                            extraBean.rese8 = extraBean.rese8.replaceFirst(placeholder, Matcher.quoteReplacement(replacePart));
                            continue;
                        } else {
                            // Stops as soon as no placeholder is left; any remaining parts are
                            // dropped.
                            break;
                        }
                    }
                }
            }
            // Runs after the parts are inserted, so inserted text is also scanned. For example,
            // "xxx-n" with parts {"pin"} and value 3 first becomes "pin-n", then "pi3-3" if
            // numberToString(3) gives "3".
            if(BiParams.getReplaceValue(biParams)!= null) {
                extraBean.rese8 = extraBean.rese8.replace(nullMarker, CodecUtils.numberToString(BiParams.getReplaceValue(biParams)));
            }
        }

        this.setExtra(extraBean);
    }

    public BiReport(BiParams biParams, BiAccessMarker marker) {
        this(biParams);
    }

    /**
     * These overrides read and write the inherited BIInfo fields directly, with no conversion.
     */
    @Override
    public String getEventType() {
        return eventType;
    }

    @Override
    public ExtraBean getExtra() {
        return extra;
    }

    @Override
    public String getOpTime() {
        return opTime;
    }

    @Override
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    @Override
    public void setExtra(ExtraBean extra) {
        this.extra = extra;
    }

    @Override
    public void setOpTime(String opTime) {
        this.opTime = opTime;
    }

    /**
     * Parameter bag with public fields, read through static getters that take the instance. Only
     * some fields have setters, and those return this so calls can be chained before send.
     */
    public static class BiParams {
        public String eventType;
        public String opTime;
        public String page;
        public String pageName;
        public Integer index;
        public String gameId;
        public String reason;
        public String definition;
        public String network;
        public Integer topicIndex;
        public String topicName;
        public String labelName;
        public String keyword;
        public String reserve1;
        public String reserve2;
        public String reserve3;
        public String reserve4;
        public String reserve5;
        public String reserve6;
        public String reserve7;
        public String reserve8;
        public String reserve9;
        public String reserve10;
        public String reserve11;
        public String reserve12;
        public String reserve13;
        public String reserve14;
        public String reserve15;
        public String reserve16;
        public String reserve17;
        public String reserve18;
        public String reserve19;
        public String reserve20;
        public String reserve21;
        public Integer reserve22;
        public String reserve25;

        /**
         * Consumed in array order by the rese8 placeholder substitution and used nowhere else in
         * the report.
         */
        public String[] replaceParts;
        /**
         * Replaces every n in rese8 after placeholder substitution; null means no replacement.
         */
        public Integer replaceValue;

        /**
         * opTime is fixed when the params are created, not when they are sent. The format is 14
         * date-time digits, a dot and 3 millisecond digits. The Locale pins the digit style; the
         * device's default time zone applies.
         */
        public BiParams(String eventType,String pageName) {
            this.eventType = eventType;
            this.pageName = pageName;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.CHINA);
            this.opTime = sdf.format(new Date(System.currentTimeMillis()));
        }

        /**
         * The getters only return the field. The constructor calls some of them repeatedly, such
         * as getReplaceParts on every loop pass, so they must stay free of side effects.
         */
        public static Integer getReserve22(BiParams biParams) {
            return biParams.reserve22;
        }

        public static String getReserve14(BiParams biParams) {
            return biParams.reserve14;
        }

        public static String getReserve15(BiParams biParams) {
            return biParams.reserve15;
        }

        public static String getReserve16(BiParams biParams) {
            return biParams.reserve16;
        }

        public static String getReserve17(BiParams biParams) {
            return biParams.reserve17;
        }

        public static String getReserve18(BiParams biParams) {
            return biParams.reserve18;
        }

        public static String getReserve19(BiParams biParams) {
            return biParams.reserve19;
        }

        public static String getReserve20(BiParams biParams) {
            return biParams.reserve20;
        }

        public static String getReserve21(BiParams biParams) {
            return biParams.reserve21;
        }

        public static String getReserve25(BiParams biParams) {
            return biParams.reserve25;
        }

        public static String[] getReplaceParts(BiParams biParams) {
            return biParams.replaceParts;
        }

        public static Integer getReplaceValue(BiParams biParams) {
            return biParams.replaceValue;
        }

        public static String getGameId(BiParams biParams) {
            return biParams.gameId;
        }

        public static String getReason(BiParams biParams) {
            return biParams.reason;
        }

        public static String getDefinition(BiParams biParams) {
            return biParams.definition;
        }

        public static String getNetwork(BiParams biParams) {
            return biParams.network;
        }

        public static Integer getTopicIndex(BiParams biParams) {
            return biParams.topicIndex;
        }

        public static String getPageName(BiParams biParams) {
            return biParams.pageName;
        }

        /**
         * Feeds BIInfo's event type; getOpTime below likewise feeds the base time field.
         */
        public static String getEventType(BiParams biParams) {
            return biParams.eventType;
        }

        public static String getOpTime(BiParams biParams) {
            return biParams.opTime;
        }

        public static String getTopicName(BiParams biParams) {
            return biParams.topicName;
        }

        public static String getLabelName(BiParams biParams) {
            return biParams.labelName;
        }

        public static String getKeyword(BiParams biParams) {
            return biParams.keyword;
        }

        public static String getReserve1(BiParams biParams) {
            return biParams.reserve1;
        }

        public static String getReserve2(BiParams biParams) {
            return biParams.reserve2;
        }

        public static String getReserve3(BiParams biParams) {
            return biParams.reserve3;
        }

        public static String getReserve4(BiParams biParams) {
            return biParams.reserve4;
        }

        public static String getReserve5(BiParams biParams) {
            return biParams.reserve5;
        }

        public static String getReserve6(BiParams biParams) {
            return biParams.reserve6;
        }

        public static String getReserve7(BiParams biParams) {
            return biParams.reserve7;
        }

        public static String getPage(BiParams biParams) {
            return biParams.page;
        }

        public static String getReserve8(BiParams biParams) {
            return biParams.reserve8;
        }

        public static String getReserve9(BiParams biParams) {
            return biParams.reserve9;
        }

        public static String getReserve10(BiParams biParams) {
            return biParams.reserve10;
        }

        public static String getReserve11(BiParams biParams) {
            return biParams.reserve11;
        }

        public static String getReserve12(BiParams biParams) {
            return biParams.reserve12;
        }

        public static String getReserve13(BiParams biParams) {
            return biParams.reserve13;
        }

        public static Integer getIndex(BiParams biParams) {
            return biParams.index;
        }

        public BiParams setReason(String reason) {
            this.reason = reason;
            return this;
        }

        /**
         * Builds a fresh report on each call, so sending the same params twice reports two events
         * with the same opTime and the same substituted rese8.
         */
        public void send() {
            BiReporter.reportClientEvent(new BiReport(this, null));
        }

        public BiParams setReserve11(String reserve11) {
            this.reserve11 = reserve11;
            return this;
        }

        public BiParams setReserve16(String reserve16) {
            this.reserve16 = reserve16;
            return this;
        }

        public BiParams setReserve5(String reserve5) {
            this.reserve5 = reserve5;
            return this;
        }

        public BiParams setReserve6(String reserve6) {
            this.reserve6 = reserve6;
            return this;
        }

        public BiParams setReserve8(String reserve8) {
            this.reserve8 = reserve8;
            return this;
        }

        public BiParams setReserve9(String reserve9) {
            this.reserve9 = reserve9;
            return this;
        }
    }
}
