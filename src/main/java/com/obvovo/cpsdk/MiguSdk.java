/*
 * Static entry point that sets up two cloud message channels and the game services, then routes
 * each incoming JSON message to the listener registered for it. Text messages from MessageSDK and
 * payloads from LPMessageSDK both go through processReceivedMsg. It reads the integer eventType
 * and dispatches to pay, platform-pay, login, advert or TV-match handling; any other type goes to
 * the general message callback. Listeners live in static fields that the setters fill and destory
 * clears, and a handler whose listener is missing only logs. init must run before destory or
 * isRunningLocal, because both use lpMessageSDK, which only init assigns.
 */
package com.obvovo.cpsdk;

import android.content.Context;
import android.text.TextUtils;

import com.cloudgame.lpmessage.LPMessageHandler;
import com.cloudgame.lpmessage.LPMessageInfo;
import com.cloudgame.lpmessage.LPMessageSDK;
import com.cloudplay.messagesdk.MessageSDK;
import com.cloudplay.messagesdk.listener.MessageHandler;
import com.obvovo.cpsdk.bean.AdvertReplyBean;
import com.obvovo.cpsdk.bean.LoginReplyBean;
import com.obvovo.cpsdk.bean.PayReplyBean;
import com.obvovo.cpsdk.bean.PaytoCpReplyBean;
import com.obvovo.cpsdk.bi.LogInfo;
import com.obvovo.cpsdk.bi.SimpleBIInfo;
import com.obvovo.cpsdk.callback.AdvertListener;
import com.obvovo.cpsdk.callback.AvoidGameListener;
import com.obvovo.cpsdk.callback.ExitgameListener;
import com.obvovo.cpsdk.callback.GuidLoginListener;
import com.obvovo.cpsdk.callback.LoginListener;
import com.obvovo.cpsdk.callback.OtherMessageCallback;
import com.obvovo.cpsdk.callback.PayListener;
import com.obvovo.cpsdk.callback.PaytoCpCallback;
import com.obvovo.cpsdk.task.MiguTaskManager;
import com.obvovo.cpsdk.tvmatch.GameDataManager;
import com.obvovo.cpsdk.tvmatch.MessageBean;
import com.obvovo.cpsdk.utils.ErrorRecord;
import com.obvovo.cpsdk.utils.GsonUtils;
import com.obvovo.cpsdk.utils.Logger;
import com.obvovo.cpsdk.utils.MiguUrl;
import com.obvovo.cpsdk.utils.MiguUtils;
import com.obvovo.gamepay.ObvoVoSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so one set of listeners is shared by every caller in the process, and a
 * later setter call replaces the earlier listener.
 */
public class MiguSdk {
    private static PayListener mPaycallback = null;
    private static LoginListener mLogincallback = null;
    private static AdvertListener mAdvertcallback = null;
    private static ExitgameListener mexitgameListener = null;
    private static AvoidGameListener mavoidGameListener = null;
    private static GuidLoginListener mguidLoginListener = null;
    private static PaytoCpCallback mCpPaycallback = null;
    private static OtherMessageCallback messageCallback = null;

	/**
	 * Stays null until init assigns it, and nothing here reassigns it afterwards.
	 */
	private static LPMessageSDK lpMessageSDK=null;
    /**
     * Holds the text of the last payloadType "673" message that was forwarded. It is compared by
     * exact string equality to drop a repeat that arrives right after it. It starts empty, so the
     * first such message is always forwarded.
     */
    private static String lastTvMessageStr = "";

    private static boolean isTvMatchSwitch = false;    //tv匹配功能，false：关闭，true：开启
    /**
     * Changed only by setDebugMode and never reset. It is separate from Logger's debug mode, which
     * init always switches on.
     */
    private static boolean isDebug = false;

    /**
     * Application context taken in init; getApplicationContext returns null before init has run.
     */
    private static Context application;

    public static Context getApplicationContext() {
        return application;
    }

    /**
     * After this call, replies that still arrive find null listeners and are only logged. The
     * final step depends on init having assigned lpMessageSDK.
     */
    public static void destory() {
        mPaycallback = null;
        mLogincallback = null;
        mAdvertcallback = null;
        mexitgameListener = null;
        mavoidGameListener = null;
        mguidLoginListener = null;
        mCpPaycallback = null;
        messageCallback = null;
        MessageSDK.getInstance().stop();
		lpMessageSDK.lpDisconnect();
    }
    /**
     * optInt yields 0 when eventType is missing or not numeric, and the catch leaves 0 when the
     * text is not a JSON object. For example, "{\"eventType\":40001}" gives 40001, while "hello"
     * gives 0, which processReceivedMsg treats as a TV-match message.
     */
    private static int geteventType(String message) {
        int event = 0;
        try {
            JSONObject jsonObject = new JSONObject(message);
            event = jsonObject.optInt("eventType");
        } catch (JSONException e) {
        }
        return event;
    }

    /**
     * Convenience overload that leaves TV matching off by passing false. The contentCode argument
     * is used as the game ID.
     */
    public static void init(Context context, String accessKey, String accessSecret, String contentCode) {
        init(context, accessKey, accessSecret, contentCode, false);
    }

    public static void init(Context context, String accessKey, String accessSecret,
                            String gameID, boolean isTvMatchSwitch) {
        MessageSDK.getInstance().init(context, accessKey);
		
		lpMessageSDK= LPMessageSDK.getInstance(context, accessKey);
		
        application = context.getApplicationContext();
        ObvoVoSdk.init(context);
        MiguUtils.init(context, gameID, accessKey);
        CommHttpEnv.init(accessKey, accessSecret);
        // The environment is fixed to "prd" and Logger debug output is always enabled here,
        // whatever setDebugMode says.
        MiguUrl.initEnvironment("prd");
        Logger.setDebugMode(true);
        MessageSDK.getInstance().setMessageHandler(new MessageHandler() {

            // Binary frames skip eventType routing entirely and go straight to the general
            // callback, if one is set.
            @Override
            public void onBinaryMessage(byte[] binary) {
                Logger.e("messagesdk", "onBinaryMessage");
                if (messageCallback != null) {
                    messageCallback.onReceiveBinaryMessage(binary);
                }

            }

            @Override
            public void onTextMessage(String returnstr) {
                Logger.e("messagesdk", "onTextMessage:" + returnstr);
                // Text messages from this channel carry no message id, so an empty mid is passed
                // on.
                processReceivedMsg("", returnstr);
            }

        });
		
		lpMessageSDK.lpSetMessageHandler(new LPMessageHandler() {
			
			@Override
			public void onReceiveMessage(LPMessageInfo messageInfo) {
				// LP messages supply their own mid, which travels with the payload to the TV or
				// general callback.
				String returnstr = messageInfo.getPayload();
				Logger.e("messagesdk", "lpmsg:" + messageInfo.getMid()+";"+returnstr);
                processReceivedMsg(messageInfo.getMid(), returnstr);
			}
		});

        setTvMatchSwitch(isTvMatchSwitch);  //initEvent前，必须先调用setTvMatchSwitch
        GameDataManager.get().initEvent();

        Logger.d("MiguSdk", "cpsdk init end");
    }

    /**
     * Both channels end up here. For example, eventType 30001 goes to the pay handler, 60001 to
     * the platform-pay handler, 20001 and 20002 both go to the login handler, and 40001 to the
     * advert handler. An unknown value such as 50000 is passed unchanged to messageCallback
     * together with its mid.
     */
    private static void processReceivedMsg(String mid, String jsonString) {
        int eventType = geteventType(jsonString);

        switch (eventType) {
            case 0:
                processTVMsg(mid, jsonString);
                break;
            case 30001:
                processPayReply(jsonString);
                break;
            case 60001:
                processCpPayReply(jsonString);
                break;
            case 20001:
            case 20002:
                processLoginReply(jsonString, eventType);
                break;

            case 40001:
                processAdReply(jsonString);
                break;
            default:
                if (messageCallback != null) {
                    messageCallback.onReceiveMessage(mid, jsonString);
                }
                break;
        }

    }

    /**
     * Tv匹配消息
     *
     * @param mid
     * @param jsonString
     */
    private static void processTVMsg(String mid, String jsonString) {
        // An empty string is dropped silently; for any other text, the parsed payloadType decides
        // the route.
        if(!TextUtils.isEmpty(jsonString)) {
            MessageBean bean = GsonUtils.toObject(jsonString,
                    MessageBean.class);

            // Only a repeat of the immediately preceding "673" text is suppressed. For example,
            // the sequence A, A, B, A forwards A, B, A. Other payload types are never
            // deduplicated.
            if ("673".equals(bean.payloadType)) {
                if (jsonString.equals(lastTvMessageStr))
                    return;
                lastTvMessageStr = jsonString;
                GameDataManager.get().sendReceivedMsgEvent(jsonString);//发送收到tv消息的事件
            } else {
                if (messageCallback != null) {
                    messageCallback.onReceiveMessage(mid, jsonString);
                }
            }
        }
    }

    /**
     * 支付消息回复处理
     *
     * @param payJson
     */
    private static void processPayReply(String payJson) {
        Logger.e("messagesdk", "###processPayReply###"+payJson);
        // Removes any pending pay-timeout message, so the timeout path does not also run once a
        // reply has arrived.
        if(ObvoVo.getInstance().getHandler() != null) {
            ObvoVo.getInstance().getHandler().removeMessages(ObvoVo.MSG_CLOUDPAY_SND_TIMEO);
        }
        PayReplyBean reply = new PayReplyBean(payJson);
        if (mPaycallback != null) {
            if (reply.eventResult) {
                // An empty orderId is logged as a missing field, but the reply still counts as a
                // success and is reported with that empty id.
                if (TextUtils.isEmpty(reply.orderId)) {
                    Logger.e("messagesdk",
                            "cloud pay reply orderId is null");
                    new LogInfo.Builder(ErrorRecord.CODE_PAY_REPLAYLACK,
                            ErrorRecord.MSG_PAY_REPLAYLACK)
                            .extramessage(payJson)
                            .deviceid(MiguUtils.getDeviceid())
                            .userid(MiguUtils.getUserid()).env("cloud").submitLog();
                }
                mPaycallback.success(reply.orderId);
            } else {
                Logger.e("messagesdk", "cloud pay reply fail");
                new LogInfo.Builder(ErrorRecord.CODE_PAY_REPLAYFAIL,
                        ErrorRecord.MSG_PAY_REPLAYFAIL)
                        .extramessage(payJson)
                        .deviceid(MiguUtils.getDeviceid())
                        .userid(MiguUtils.getUserid()).env("cloud").submitLog();
                // A failure whose description equals "cancel" in any letter case is reported as a
                // user cancel. Every other failure goes to fail, with the description appended to
                // the fixed message.
                if(reply.eventResultDesc!=null && reply.eventResultDesc.equalsIgnoreCase("cancel") ) {
                    mPaycallback.cancel(reply.orderId);
                } else {
                    mPaycallback.fail(reply.orderId, ErrorRecord.CODE_PAY_REPLAYFAIL,
                            ErrorRecord.MSG_PAY_REPLAYFAIL + reply.eventResultDesc);
                }
            }
        } else {
            Logger.e("messagesdk", "Paycallback is null");
        }
        // This runs whether or not a pay listener exists. The stored pay event for a successful
        // order is submitted after the listener has been notified.
        if (reply.eventResult && MiguUtils.getPayevent(reply.orderId) != null) {
            MiguTaskManager.getInstance().submitPaySubscriber(
                    MiguUtils.getPayevent(reply.orderId));
        }
    }

    private static void processLoginReply(String loginReplyJson, int eventType) {
        Logger.e("messagesdk", "###processLoginReply###" + loginReplyJson);
        // Only event 20002 cancels the login timeout; a 20001 reply leaves any pending timeout in
        // place.
        if (eventType == 20002) {
            if (ObvoVo.getInstance().getHandler() != null) {
                ObvoVo.getInstance().getHandler().removeMessages(ObvoVo.MSG_CLOUDLOGIN_TIMEO);
            }
        }

        LoginReplyBean reply = new LoginReplyBean(loginReplyJson);
        // The source is stored, and source "99" acts, before the listener check, so both happen
        // even when no login listener is set.
        MiguUtils.setSource(reply.source);
        if(reply.source!=null && reply.source.equalsIgnoreCase("99")) {
            Logger.e("messagesdk", "###processLoginReply###disable anti");
            ObvoVo.getInstance().disable_Anti_Addiction();
        }


        if (mLogincallback != null) {
            if (reply.eventResult) {
                //如果deviceID字段有效，而且值跟上次保存的不一样，则覆盖掉上次保存的值
                if(!TextUtils.isEmpty(reply.deviceId) && !MiguUtils.getDeviceid().equalsIgnoreCase(reply.deviceId)){
                    MiguUtils.setDeviceId(reply.deviceId);
                }

                // An empty userId means failure for 20002. For 20001 it still counts as success,
                // but gameLoginIn is skipped.
                if (TextUtils.isEmpty(reply.userId)) {
                    if (eventType == 20002) {
                        Logger.e("CloudLoginReply",
                                "UserId is null from Login Reply");
                        new LogInfo.Builder(
                                ErrorRecord.CODE_LOGIN_REPLAYLACK,
                                ErrorRecord.MSG_LOGIN_REPLAYLACK)
                                .extramessage(loginReplyJson)
                                .deviceid(reply.deviceId)
                                .userid(reply.userId).env("cloud")
                                .submitLog();
                        mLogincallback.fail(ErrorRecord.CODE_LOGIN_REPLAYLACK,
                                ErrorRecord.MSG_LOGIN_REPLAYLACK);
                    } else {
                        new SimpleBIInfo.Creator("sdklogin_3", "登录页面")
                                .rese8("登录成功").rese4("1")
                                .rese11(MiguUtils.contentCode).rese19("0").submit();
                        mLogincallback.success(reply);
                    }
                } else {
                    // The user is registered with ObvoVo before the login BI record is sent and
                    // the listener is told of success.
                    ObvoVo.getInstance().gameLoginIn(reply.userId);

                    new SimpleBIInfo.Creator("sdklogin_3", "登录页面")
                            .rese8("登录成功").rese4("1")
                            .rese11(MiguUtils.contentCode).rese19("0").submit();

                    mLogincallback.success(reply);
                }

            } else {
                Logger.e("CloudLoginReply", "Login Reply is fail:"
                        + reply.eventResultDesc);
                // The failure description from the reply is used both as the logged message and as
                // the message passed to fail.
                new LogInfo.Builder(ErrorRecord.CODE_LOGIN_REPLAYFAIL,
                        reply.eventResultDesc).extramessage(loginReplyJson)
                        .deviceid(reply.deviceId).userid(reply.userId).env("cloud")
                        .submitLog();
                mLogincallback.fail(ErrorRecord.CODE_LOGIN_REPLAYFAIL,
                        reply.eventResultDesc);
            }

        } else {
            Logger.e("messagesdk", "Logincallback is null");
        }
    }

    private static void processCpPayReply(String payMsg) {
        Logger.e("messagesdk", "###processCpPayReply###");
        // Platform-pay replies cancel no timeout and check no result flag. The listener always
        // gets the payType and orderId as parsed.
        PaytoCpReplyBean reply = new PaytoCpReplyBean(payMsg);
        if (mCpPaycallback != null) {
            mCpPaycallback.onComplete(reply.payType, reply.orderId);
        }
    }

    private static void processAdReply(String adJson) {
        Logger.e("messagesdk", "###processAdReply###");
        if (ObvoVo.getInstance().getHandler() != null) {
            ObvoVo.getInstance().getHandler()
                    .removeMessages(ObvoVo.MSG_CLOUDAD_SND_TIMEO);
        }
        // The ad timeout is cancelled before parsing. On failure, the message combines
        // eventResultDesc and reason with a comma, for example "fail,timeout".
        AdvertReplyBean reply = new AdvertReplyBean(adJson);
        if (mAdvertcallback != null) {
            if (reply.eventResult) {
                mAdvertcallback.success(reply);
            } else {
                mAdvertcallback.fail(ErrorRecord.CODE_AD_REPLAYFAIL,
                        reply.eventResultDesc + "," + reply.reason);
            }

        } else {
            Logger.e("messagesdk", "Advertcallback is null ");
        }
    }

    /**
     * Setting null turns off delivery; matching replies are then only logged.
     */
    public static void setPayListen(PayListener listener) {
        mPaycallback = listener;
    }

    public static void setmLogincallback(LoginListener listener) {
        mLogincallback = listener;
    }

    public static void setmAdvertcallback(AdvertListener listener) {
        mAdvertcallback = listener;
    }

    public static void setmGuidLoginListener(GuidLoginListener listener) {
        mguidLoginListener = listener;
    }

    public static void setMexitgameListener(ExitgameListener listener) {
        mexitgameListener = listener;
    }

    public static ExitgameListener getMexitgameListener() {
        return mexitgameListener;
    }

    public static PaytoCpCallback getCpPaycallback() {
        return mCpPaycallback;
    }

    public static GuidLoginListener getmGuidLoginListener() {
        return mguidLoginListener;
    }

    public static PayListener getmPaycallback() {
        return mPaycallback;
    }

    public static LoginListener getmLogincallback() {
        return mLogincallback;
    }

    public static AdvertListener getmAdvertcallback() {
        return mAdvertcallback;
    }

    /**
     * Returns the shared MessageSDK singleton each time; no reference to it is held here.
     */
    public static MessageSDK getMsgInstance() {
        return MessageSDK.getInstance();
    }

    /**
     * Null until init has run.
     */
    public static LPMessageSDK getLpMessageSDK() {
        return lpMessageSDK;
    }

    public static AvoidGameListener getmAvoidGameListener() {
        return mavoidGameListener;
    }

    public static void setmAvoidGameListener(
            AvoidGameListener listener) {
        mavoidGameListener = listener;
    }

    public static void setCpPaycallback(PaytoCpCallback cpPaycallback) {
        mCpPaycallback = cpPaycallback;
    }

    public static void setMessageCallback(OtherMessageCallback callback) {
        messageCallback = callback;
    }

    public static OtherMessageCallback getOtherMessageCallback() {
        return messageCallback;
    }

    public static boolean isTvMatchOpen() {
        return isTvMatchSwitch;
    }

    public static void setTvMatchSwitch(boolean tvMatchSwitch) {
        isTvMatchSwitch = tvMatchSwitch;
    }

    /**
     * 是否使用的局域网流
     * @return true：局域网；false：云端
     */
    public static boolean isRunningLocal() {
        // True only when neither channel reports running in the cloud. If either channel is on the
        // cloud path, the result is false.
        return !getMsgInstance().isRunningCloud() && !getLpMessageSDK().lpIsRunningCloud();
    }

    /**
     * Only turns the flag on; no method here turns it back off.
     */
    public static void setDebugMode() {
        isDebug = true;
    }

    public static boolean IsDebugMode() {
        return isDebug;
    }
}
