/*
 * Sends BI events, an error log and a login report through BIUtil, SimpleBIInfo and LogInfo, then
 * reads what the server received. Each of the three event calls arrives as its own addClientEvent
 * request, whose first location entry is filed by eventType. An empty list sends nothing. Event
 * replies are decrypted with Protocol before returnCode is read, while the log and login replies
 * are read as plain JSON.
 */
package com.obvovo.cpsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.emagsoftware.gamehall.model.bean.BI.ExtraBean;

import com.obvovo.cpsdk.bi.LogInfo;
import com.obvovo.cpsdk.bi.SimpleBIInfo;
import com.obvovo.util.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Json;
import standin.Protocol;
import standin.StandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BIUtilTest {

    @Test
    public void eventsLogsAndLoginReportReachServer() throws Exception {
        StandInServer server = StandIn.server();
        // Gives the BI utilities the application context before any upload is made.
        AppContext.init(RuntimeEnvironment.getApplication());
        BIUtil.uploadActivityEvent(new ArrayList<>());
        new SimpleBIInfo.Creator("sdklogin_3", "登录页面").rese8("登录成功").rese4("1").submit();
        BIUtil.saveBIInfoType("evt_t", "desc_t");
        BIUtil.saveBIInfo("evt_b", "code_b", new ExtraBean());
        new LogInfo.Builder(ErrorRecord.CODE_HTTPERR, ErrorRecord.MSG_HTTPERR).userid("u1").env("local").submitLog();
        BIUtil.uploadLoginInfoLog();

        Map<String, Map<String, Object>> events = new HashMap<>();
        // Three requests are expected, one each from SimpleBIInfo, saveBIInfoType and saveBIInfo.
        // They are filed in a map, so their arrival order does not matter.
        for (int i = 0; i < 3; i++) {
            StandInServer.Request r = server.take("/report/bilog/addClientEvent", 10000);
            assertEquals("000000", Json.str(Json.object(Protocol.decrypt(r.replied)), "returnCode"));
            Map<String, Object> e = (Map<String, Object>) ((List<?>) Json.object(r.decoded).get("location")).get(0);
            // In extra, rese8 holds the text from rese8() for SimpleBIInfo, the description for
            // saveBIInfoType and the code for saveBIInfo.
            events.put((String) e.get("eventType"), (Map<String, Object>) e.get("extra"));
        }
        assertEquals("登录成功", events.get("sdklogin_3").get("rese8"));
        assertEquals("登录页面", events.get("sdklogin_3").get("pageName"));
        assertEquals("desc_t", events.get("evt_t").get("rese8"));
        assertEquals("code_b", events.get("evt_b").get("rese8"));
        // No fourth event request arrives within 500 ms, which shows that the empty list passed to
        // uploadActivityEvent sent nothing.
        assertNull("an empty list sends nothing", server.take("/report/bilog/addClientEvent", 500));

        StandInServer.Request log = server.take("/cpsdk/log/submitLog", 10000);
        assertEquals(ErrorRecord.CODE_HTTPERR, Json.str(Json.object(log.text()), "code"));
        assertEquals("000000", Json.str(Json.object(log.replied), "returnCode"));

        StandInServer.Request login = server.take("/report/localReport/reportUserBehavior", 10000);
        // The login report's body is the JSON empty string "", and it carries no signature header.
        assertTrue(login.text().equals("\"\"") && !login.headers.containsKey("signature"));
        assertEquals("000000", Json.str(Json.object(login.replied), "returnCode"));
    }
}
