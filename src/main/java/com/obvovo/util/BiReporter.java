/*
 * Sends client analytics events to the report/bilog/addClientEvent endpoint. reportClientEvent
 * wraps a single BiReport in a one-element list and logs it as JSON, which happens only in debug
 * mode. It then hands the list to reportLocation, which builds the request body and sends it with
 * a BiReportCallback.
 */
package com.obvovo.util;

import cn.emagsoftware.gamehall.model.bean.BI.BIInfo;
import cn.emagsoftware.gamehall.model.bean.BI.LocationLogEvent;

import com.google.gson.Gson;
import com.obvovo.analytics.BiReport;
import com.obvovo.http.HttpRequest2;

import java.util.ArrayList;

public class BiReporter {
    public static void reportClientEvent(BiReport biReport) {
        ArrayList<BIInfo> biReports = new ArrayList<>();
        biReports.add(biReport);
        Logger2.logError("经分_客户端事件_2", new Gson().toJson(biReport));
        BiReporter.reportLocation(biReports);
    }

    public static void reportLocation(ArrayList<BIInfo> location) {
        LocationLogEvent locationLogEvent = new LocationLogEvent();
        locationLogEvent.location = location;
        // A null or empty list sends no request at all.
        if ((locationLogEvent.location) == null || (locationLogEvent.location.size() == 0)) {
            return;
        } else {
            new HttpRequest2.Builder().setUrl("report/bilog/addClientEvent").setParams(locationLogEvent).setCallback(new BiReportCallback()).build().send();
        }
    }
}
