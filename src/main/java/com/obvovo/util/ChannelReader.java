/*
 * Pull-parses an XML stream and returns the text of its channelId element, or an empty string for
 * null input or any parse failure.
 */
package com.obvovo.util;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ChannelReader {
    /*
     * 解析XML文件，读取channelId
     */
    public static String readChannelId(InputStream in) {
        if (in == null) {
            return "";
        }
        String channelId = "";
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // 获取解析事件
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // 判断标签名是否为channelId
                        if (name.equalsIgnoreCase("channelId")) {
                            channelId = parser.nextText();// 读取标签内的文本
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        // Logs the result at error level on every call, whether or not debug mode is on.
        Log.e("wwtest", "readXML channel:" + channelId);
        return channelId;
    }
}
