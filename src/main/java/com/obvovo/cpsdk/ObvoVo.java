/*
 * Routes a game's requests for login, payment, ads, user info and free-form messages either to a
 * cloud message channel or to the local login and payment SDK, chosen by MiguSdk.isRunningLocal().
 * In cloud mode each request becomes a JSON string with an eventType code and goes out through the
 * first of two message SDKs that reports running. A background handler fires delayed timeout
 * messages that read static send-state flags and log or fail the call when no send result came
 * back. onCreate must run before cloud login, pay or ad calls so that the handler exists, and
 * onDestroy tears it and the static activity and dialog references down.
 */
package com.obvovo.cpsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cloudgame.lpmessage.LPSendListener;
import com.cloudplay.messagesdk.listener.SendListener;
import com.hjq.xtoast.XToast;
import com.obvovo.cpsdk.bean.ApkUpdateBean;
import com.obvovo.cpsdk.bean.CachedLoginInfo;
import com.obvovo.cpsdk.bean.LoginReplyBean;
import com.obvovo.cpsdk.bean.UpdatePkgInfo;
import com.obvovo.cpsdk.bi.LogInfo;
import com.obvovo.cpsdk.bi.SimpleBIInfo;
import com.obvovo.cpsdk.callback.QueryCertCallback;
import com.obvovo.cpsdk.event.PayEvent;
import com.obvovo.cpsdk.event.RealUIEvent;
import com.obvovo.cpsdk.http.CpNetResult;
import com.obvovo.cpsdk.http.CpNetTask;
import com.obvovo.cpsdk.http.OnRequestListener;
import com.obvovo.cpsdk.task.MiguTaskManager;
import com.obvovo.cpsdk.task.MiguUpdateTask;
import com.obvovo.cpsdk.tvmatch.Constant;
import com.obvovo.cpsdk.tvmatch.GameDataManager;
import com.obvovo.cpsdk.utils.AppUtil;
import com.obvovo.cpsdk.utils.BIUtil;
import com.obvovo.cpsdk.utils.DownloadUtil;
import com.obvovo.cpsdk.utils.ErrorRecord;
import com.obvovo.cpsdk.utils.JsonUtil;
import com.obvovo.cpsdk.utils.Logger;
import com.obvovo.cpsdk.utils.MiguUtils;
import com.obvovo.cpsdk.utils.NetworkUtil;
import com.obvovo.cpsdk.utils.ResourcesUtils;
import com.obvovo.cpsdk.utils.SharedPreUtil;
import com.obvovo.cpsdk.view.CpUpdateDialog;
import com.obvovo.cpsdk.view.LimitDialogManager;
import com.obvovo.cpsdk.view.RealNameDialog;
import com.obvovo.gamepay.ObvoVoLoginResultCallback;
import com.obvovo.gamepay.ObvoVoPay;
import com.obvovo.gamepay.ObvoVoPayResultCallback;
import com.obvovo.gamepay.ObvoVoSdk;
import com.obvovo.gamepay.TokenCallBack;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. Its per-request state (send flags, timeout length, bound activity,
 * dialogs) is static, so every caller shares one view of the last login, pay and ad send.
 */
public class ObvoVo implements IMigu {
    private static final String TAG = "ObvoVo";
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile ObvoVo instance = null;
    /**
     * Delay in milliseconds for all three timeout messages; default 20000 means a timeout check
     * runs 20 s after a send is armed. It is also written into the timeout log parameters.
     */
    private static long CloudTimeOut = 20000;
    /**
     * Reset to 0 right before each cloud login send and set to 1 or 2 by the send listener; the
     * timeout handler reads it to choose between a "no result" error and a "sent but timed out"
     * record.
     */
    private static int isSented_login = 0;  //0: no send result yet,  1: sent,  2: send fail
    /**
     * Same three states as the login flag, for pay sends; the pay timeout logs only while it is
     * still 0.
     */
    private static int isSented_pay = 0;
    /**
     * Same three states for ad sends; the ad timeout logs only while it is still 0.
     */
    private static int isSented_advert = 0;

    /**
     * current activity
     */
    private static Activity mdefaultActivity;
    /**
     * Kept so isUpdateDialogShowing can hold back the ban and time-limit dialogs while an update
     * prompt is up; cleared by resetDefaultActivity.
     */
    private static CpUpdateDialog mUpdateDialog;
    /**
     * Replaced on every showRealName call; updteRealUI forwards events to whichever instance is
     * current.
     */
    public static RealNameDialog mRealnameDialog;
    /**
     * Message "what" codes for mHandler; each request kind has its own code so removeMessages
     * cancels only that kind's pending timeout.
     */
    public static final int MSG_CLOUDLOGIN_TIMEO = 0;
    public static final int MSG_CLOUDPAY_SND_TIMEO = 1;
    public static final int MSG_CLOUDAD_SND_TIMEO = 2;
    /**
     * Created and started in onCreate and quit in onDestroy; its looper runs all timeout checks
     * off the UI thread.
     */
    private HandlerThread mHandleThread;
    /**
     * Null before onCreate and after onDestroy, which is why every sender checks it before arming
     * or cancelling a timeout.
     */
    private Handler mHandler;

    /**
     * Logs but does not throw when no activity is bound, so callers must handle a null return.
     */
    public static Activity getMdefaultActivity() {
        if (mdefaultActivity == null) {
            Logger.e(TAG, "Error, Game Actvity is NULL");
        }
        return mdefaultActivity;
    }

    /**
     * Called only from onCreate; the bound activity is later used by gameUpdateCheck and its
     * dialog.
     */
    private static void BindActivity( Activity activity) {
        mdefaultActivity = activity;
    }

    /**
     * Clears the dialogs together with the activity, so isUpdateDialogShowing returns false after
     * teardown and no dialog keeps the old activity reachable from a static field.
     */
    private static void resetDefaultActivity() {
        mUpdateDialog = null;
        mRealnameDialog = null;
        mdefaultActivity = null;
    }

    private ObvoVo() {
    }

    /**
     * Double-checked locking: the unsynchronized test avoids the lock once the instance exists,
     * and the second test inside the lock stops two threads from each creating one.
     */
    public static ObvoVo getInstance() {
        if (instance == null) {
            synchronized (ObvoVo.class) {
                if (instance == null) {
                    instance = new ObvoVo();
                }
            }
        }
        return instance;
    }

   /**
    * No range check; the new value applies only to timeouts armed afterwards, and Android's
    * Handler treats a negative delay as 0, so the check would run at once.
    */
   public static void setCloudTimeOut(long timeout) {
        CloudTimeOut = timeout;
    }
    /**
     * 启动CP 应用时的初始化方法，
     *
     * @param activity 启动CP软件的上下文
     */
    @Override
    public void onCreate(Activity activity) {
        Logger.e(TAG, "####ObvoVo onCreate");
        // Runs on every onCreate, so a disable_Anti_Addiction made before onCreate is overridden;
        // the game must disable it afterwards.
        enable_Anti_Addiction(true);
        NetworkUtil.getInstance().init(activity);
        // Must precede gameUpdateCheck below, which reads mdefaultActivity and returns early when
        // it is null.
        BindActivity( activity);
        LimitDialogManager.resetDialog();

        // A device id is generated only for local runs and only when none is set yet, so an id
        // supplied some other way is kept.
        if (TextUtils.isEmpty(MiguUtils.getDeviceid()) && MiguSdk.isRunningLocal()) //在本地运行时,才设置
            MiguUtils.setDeviceId(AppUtil.getUniqueID(activity));
       if(MiguSdk.isRunningLocal()) {
           BIUtil.uploadLoginInfoLog();
       }
        // Returns at once on cloud runs; locally it may start a network check, which is why
        // NetworkUtil is set up first.
        gameUpdateCheck();

        //云端消息超时检测线程
        mHandleThread = new HandlerThread("TimeOut");
        // The thread must be started before getLooper, which waits until the looper is ready.
        mHandleThread.start();

        mHandler = new Handler(mHandleThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case MSG_CLOUDPAY_SND_TIMEO:
                        // A value of 1 or 2 means the send listener already answered, so only a
                        // send that never answered is logged; the pay callback is not failed here.
                        if( isSented_pay != 0 )   // 0: pay msg send result not received
                            return;
                        new LogInfo.Builder(ErrorRecord.CODE_PAY_NOSND, ErrorRecord.MSG_PAY_NOSND)
                                .deviceid("")
                                .userid("")
                                .env("cloud")
                                .sendornot("false")
                                .addParas("timeout times:"+CloudTimeOut)
                                .extramessage("send pay request have no callback")
                                .submitLog();
                        break;
                    case MSG_CLOUDLOGIN_TIMEO:
                        // With no login callback registered there is nobody to notify, so the
                        // timeout is dropped without logging.
                        if( MiguSdk.getmLogincallback() == null)
                            return;
                        // The send succeeded but the timeout was not cancelled: record a timeout
                        // and leave the login callback untouched.
                        if( isSented_login == 1) {
                            new LogInfo.Builder(ErrorRecord.CODE_LOGIN_TIMEOUT, ErrorRecord.MSG_LOGIN_TIMEOUT)
                                    .deviceid("")
                                    .userid("")
                                    .env("cloud")
                                    .sendornot("true")
                                    .addParas("timeout times:" + CloudTimeOut)
                                    .extramessage("have no receive login user info")
                                    .submitLog();
                        }
                        // No send result at all: log it and fail the login callback. State 2 needs
                        // nothing here because the listener already failed the callback and
                        // removed this message.
                        if( isSented_login == 0) {
                            new LogInfo.Builder(ErrorRecord.CODE_LOGIN_NOSND, ErrorRecord.MSG_LOGIN_NOSND)
                                    .deviceid("")
                                    .userid("")
                                    .env("cloud")
                                    .sendornot("false")
                                    .addParas("timeout times:" + CloudTimeOut)
                                    .extramessage("send login msg have no callback")
                                    .submitLog();
                            MiguSdk.getmLogincallback().fail(ErrorRecord.CODE_LOGIN_NOSND, ErrorRecord.MSG_LOGIN_NOSND);
                        }
                        break;
                    case MSG_CLOUDAD_SND_TIMEO:
                        // Same rule as pay: only an ad send with no answer yet is logged, and the
                        // ad callback is not called here.
                        if( isSented_advert != 0 )
                            return;
                        new LogInfo.Builder(ErrorRecord.CODE_AD_NOSND, ErrorRecord.MSG_AD_NOSND)
                                .deviceid("")
                                .userid("")
                                .env("cloud")
                                .sendornot("false")
                                .addParas("timeout times:"+CloudTimeOut)
                                .extramessage("send AD request have no callback")
                                .submitLog();
                        break;
                }
            }
        };

    }

    @Override
    public void onDestroy( Activity activity) {
        Logger.e(TAG, "####ObvoVo onDestroy");
        // The login user and the anti-addiction timer are cleared only while anti-addiction is on.
        if(MiguUtils.isOn_Anti_Addiction()) {
            MiguUtils.setLoginUser("");
            MiguTaskManager.getInstance().destoryTimer();
        }

        // Quitting drops any pending timeout messages. onCreate must have run first, since the
        // thread field is used without a null check.
        this.mHandleThread.quit();
        mHandleThread = null;
        // With the handler gone, later sends skip arming timeouts instead of posting to a dead
        // looper.
        mHandler = null;

        ObvoVoSdk.release();
        LimitDialogManager.getInstance().destory();
        DownloadUtil.getInstance().release();
        NetworkUtil.getInstance().release();
        // Clears the activity and dialogs before MiguSdk is destroyed, ending the static
        // references this class holds.
        resetDefaultActivity();
        MiguSdk.destory();
    }


    /**
     * CP 调用登录
     *
     * @param mCurActivity                      CP上下文Activity
     * @param mContentCode                      游戏在开放平台的Contentcode
     */
    @Override
    public void login(Activity mCurActivity, String mContentCode){

        if(!MiguSdk.isRunningLocal()) { // 云端调取登录接口

            // The BI record marks the cloud path with rese4 "1"; the local branch uses "2".
            new SimpleBIInfo.Creator("sdklogin_1", "登录页面")
                    .rese8("请求调用登录接口")
                    .rese4("1")
                    .rese11(MiguUtils.contentCode)
                    .submit();

            // If building the JSON throws, msgjson stays empty and that empty string is what gets
            // sent.
            String msgjson = "";
            try {
                JSONObject reqdata = new JSONObject();
                // Example for contentCode "X":
                // {"eventType":20002,"cpContent":{"contentCode":"X"}}.
                reqdata.put("eventType", 20002);

                JSONObject reqLoginCpContent = new JSONObject();

                reqLoginCpContent.put("contentCode", mContentCode);
                reqdata.put("cpContent", reqLoginCpContent);
                msgjson = reqdata.toString();
            } catch( JSONException e) {
            }

            Logger.e(TAG, "###Cloud login###"+msgjson);

            // The old timeout is removed before a new one is armed, so repeated login calls
            // restart the countdown instead of stacking checks; with the default 20000 the check
            // runs 20 s after the latest call.
            if( mHandler != null ) {
                mHandler.removeMessages(MSG_CLOUDLOGIN_TIMEO);
                mHandler.sendEmptyMessageDelayed(MSG_CLOUDLOGIN_TIMEO, CloudTimeOut);
            }

            // The first message SDK wins when both report running. If neither does, nothing is
            // sent and the flag keeps its previous value, yet the timeout is still armed.
            if (MiguSdk.getMsgInstance().isRunningCloud()) {
                // Reset just before the send so the timeout reads this send's state rather than an
                // earlier one.
                isSented_login = 0;
                MiguSdk.getMsgInstance().sendMessage(msgjson, new SendListener() {
                    @Override
                    public void onResult(boolean b, String s) {
                        // The flag is updated even when no login callback is registered, so the
                        // timeout handler still sees the result.
                        isSented_login = b? 1 : 2;
                        Logger.e(TAG, "###Cloud login messagesdk return send (true:success,  false:fail)###" + b);
                        if (MiguSdk.getmLogincallback() != null) {
                            // On a failed send the pending timeout is removed first, so the
                            // handler does not report the same failure again; the callback then
                            // fails exactly once.
                            if (!b) {
                                if( mHandler != null) {
                                    mHandler.removeMessages(MSG_CLOUDLOGIN_TIMEO);
                                }
                                new LogInfo.Builder(ErrorRecord.CODE_LOGIN_SNDFAIL, ErrorRecord.MSG_LOGIN_SNDFAIL)
                                        .deviceid("")
                                        .userid("")
                                        .env("haima")
                                        .addParas("contentCode:"+mContentCode)
                                        .extramessage("mid:" + s)
                                        .submitLog();
                                MiguSdk.getmLogincallback().fail(ErrorRecord.CODE_LOGIN_SNDFAIL, ErrorRecord.MSG_LOGIN_SNDFAIL);
                            }
                        }
                    }
                });
            } else if (MiguSdk.getLpMessageSDK().lpIsRunningCloud()) {
                // Same flow as the first channel; only the env tag differs and the listener text
                // is logged without a "mid:" prefix.
                isSented_login = 0;
                MiguSdk.getLpMessageSDK().lpSendMessage(msgjson, new LPSendListener() {
                    @Override
                    public void onResult(boolean b, String s) {
                        isSented_login = b? 1 : 2;
                        Logger.e(TAG, "###Cloud login lpmessagesdk return send (true:success,  false:fail)###" + b);
                        if (MiguSdk.getmLogincallback() != null) {
                            if (!b) {
                                if( mHandler != null) {
                                    mHandler.removeMessages(MSG_CLOUDLOGIN_TIMEO);
                                }
                                new LogInfo.Builder(ErrorRecord.CODE_LOGIN_SNDFAIL, ErrorRecord.MSG_LOGIN_SNDFAIL)
                                        .deviceid("")
                                        .userid("")
                                        .env("weier")
                                        .addParas("contentCode:"+mContentCode)
                                        .extramessage(s)
                                        .submitLog();
                                MiguSdk.getmLogincallback().fail(ErrorRecord.CODE_LOGIN_SNDFAIL, ErrorRecord.MSG_LOGIN_SNDFAIL);
                            }
                        }
                    }
                });
            }
        } else {
            Logger.e(TAG, "###is Local login");
            new SimpleBIInfo.Creator("sdklogin_1", "登录页面")
                    .rese8("请求调用登录接口")
                    .rese4("2")
                    .rese11(MiguUtils.contentCode)
                    .submit();

            // The stored login is read from SharedPreferences only when none is cached in memory,
            // and it is cached only if isValid passes.
            if(MiguUtils.getCachedUser() == null) {
                CachedLoginInfo tmp = (CachedLoginInfo)SharedPreUtil.getObject(mCurActivity, "loginInfo_cp_migu");
                if( tmp != null && tmp.isValid()) {
                    Logger.e(TAG, "###1 login, read cache success");
                    MiguUtils.setCachedUser(tmp);
                }
            }
            // Read again after the possible fill above, so a login restored from storage is used
            // in the same call.
            final CachedLoginInfo cachedLoginInfo = MiguUtils.getCachedUser();
            if( cachedLoginInfo != null && cachedLoginInfo.isValid()) {
                // A stored user id and device id are traded for a fresh token: success finishes
                // login without any UI, failure falls back to the H5 page.
                ObvoVoSdk.getToken(cachedLoginInfo.userId, cachedLoginInfo.deviceId, new TokenCallBack() {
                    @Override
                    public void success(String s) {
                        Logger.e(TAG, "###2 login, get token success, use cache login");
                        cacheLogin(cachedLoginInfo.userId, cachedLoginInfo.deviceId, s);
                    }

                    @Override
                    public void fail(String s) {
                        Logger.e(TAG, "###2 login, get token fail, will launch H5 login###" + s);
                        H5UILogin( mCurActivity, mContentCode);
                    }
                });
            } else {
                Logger.e(TAG, "###2 login, no cache, will launch h5");
                H5UILogin( mCurActivity, mContentCode);
            }
        }
    }

    /**
     * Finishes a login from stored ids. The reply has no extra map, and if no login callback is
     * registered nothing happens, not even gameLoginIn.
     */
    private void cacheLogin(String userId, String dId, String token) {
        if(MiguSdk.getmLogincallback() != null ) {
            LoginReplyBean loginInfo = new LoginReplyBean(userId, dId, token, null);
            MiguUtils.setSource(loginInfo.source);
            // Sets the login user and may start the anti-addiction timer before the game hears of
            // success.
            getInstance().gameLoginIn(loginInfo.userId);
            new SimpleBIInfo.Creator("sdklogin_3","登录页面")
                    .rese8("登录成功")
                    .rese4("2")
                    .rese11(MiguUtils.contentCode)
                    .rese19("1")
                    .submit();
            MiguSdk.getmLogincallback().success(loginInfo);
        }
    }
    /**
     * Shows the SDK's H5 login and turns its result into the login callback, saving the user and
     * device ids for later logins.
     */
    private void H5UILogin( Activity mCurActivity, final String mContentCode) {

        new SimpleBIInfo.Creator("sdklogin_2", "登录页面")
                .rese8("曝光 登录页面")
                .rese4("2")
                .rese11(MiguUtils.contentCode)
                .submit();

        //ObvoVoSdk.login方法为静态方法
        ObvoVoSdk.login(new ObvoVoLoginResultCallback() {
            @Override
            public void success(String sDeviceid, String sUserid, String sToken, Map<String, Object> sExtra) {

                // Only the user and device ids are stored, under the same key login reads and
                // loginOut removes; the token is not, which is why a later login fetches a new
                // one.
                if(!TextUtils.isEmpty(sUserid) && !TextUtils.isEmpty(sDeviceid)) {
                    CachedLoginInfo loginInfo = new CachedLoginInfo(sUserid, sDeviceid);
                    SharedPreUtil.putObject(mCurActivity, "loginInfo_cp_migu", loginInfo);
                }
                // Saving above happens even with no callback registered; only the reply to the
                // game depends on the callback.
                if(MiguSdk.getmLogincallback() != null ) {

                    LoginReplyBean loginInfo = new LoginReplyBean(sUserid, sDeviceid, sToken, sExtra);
                    Logger.e(TAG, "###Local login###" + loginInfo.toBeanString());
                    MiguUtils.setSource(loginInfo.source);

                    // A success without a user id is turned into a failure with the REPLAYLACK
                    // code, so the game never gets an empty user id.
                    if (!TextUtils.isEmpty(loginInfo.userId)) {
                        getInstance().gameLoginIn(loginInfo.userId);

                        new SimpleBIInfo.Creator("sdklogin_3","登录页面")
                                .rese8("登录成功")
                                .rese4("2")
                                .rese11(MiguUtils.contentCode)
                                .rese19("0")
                                .submit();
                        MiguSdk.getmLogincallback().success(loginInfo);
                    } else {
                        Logger.e(TAG, "###Local login fail, userId is null###");
                        new LogInfo.Builder(ErrorRecord.CODE_LOGIN_REPLAYLACK,ErrorRecord.MSG_LOGIN_REPLAYLACK)
                                .deviceid(sDeviceid)
                                .userid(sUserid)
                                .env("local")
                                .addParas("contentCode:"+mContentCode)
                                .extramessage("userId is null")
                                .submitLog();
                        MiguSdk.getmLogincallback().fail(ErrorRecord.CODE_LOGIN_REPLAYLACK, ErrorRecord.MSG_LOGIN_REPLAYLACK);
                    }
                }
            }

            @Override
            public void fail(String failMsg) {
                if(MiguSdk.getmLogincallback() != null ) {
                    Logger.e(TAG, "###Local login fail ###"+failMsg);
                    new LogInfo.Builder(ErrorRecord.CODE_LOGIN_REPLAYFAIL, ErrorRecord.MSG_LOGIN_REPLAYFAIL)
                            .deviceid("")
                            .userid("")
                            .env("local")
                            .addParas("contentCode:"+mContentCode)
                            .extramessage(failMsg)
                            .submitLog();
                    // The SDK's own failure text is passed on instead of the fixed message used in
                    // the log.
                    MiguSdk.getmLogincallback().fail(ErrorRecord.CODE_LOGIN_REPLAYFAIL, failMsg);
                }
            }
        });
    }
    /**
     * CP 注销, 清除缓存的登录信息
     *
     */
    @Override
    public void loginOut(Activity activity){
        // Clears the in-memory user, the login user and the stored ids, so the next local login
        // goes straight to the H5 page.
        MiguUtils.setCachedUser(null);
        MiguUtils.setLoginUser("");
        SharedPreUtil.remove(activity, "loginInfo_cp_migu");
    }


    /**
     * 设置 内置防沉迷的开关
     * @param onOff 是否开启内置防沉迷
     */
    private void enable_Anti_Addiction(boolean onOff) {
        // Private; called only from onCreate, which always passes true.
        MiguUtils.setOnOff_Anti_Addiction(onOff);
    }

    @Override
    public void disable_Anti_Addiction() {
        // Public counterpart used by the game to turn the built-in anti-addiction off after
        // onCreate.
        MiguUtils.setOnOff_Anti_Addiction(false);
    }

    /**
     * 内置防沉迷  登录后的 调用
     * @param userId     migu登录用户的id,由login返回
     */
    @Override
    public void gameLoginIn( String userId) {
        
        // An empty user id is ignored and the current login user is kept.
        if( TextUtils.isEmpty(userId)) {
            return;
        }
        // The same user logging in again, compared ignoring case, changes nothing, so the
        // remaining-time task is not restarted.
        if(MiguUtils.getUserid().equalsIgnoreCase(userId)) {
            return;
        }
        Logger.e(TAG, "gameLoginIn Userid:"+userId+" Login In");
        MiguUtils.setLoginUser(userId);
        // Any login limit dialog is dismissed once a user is set.
        LimitDialogManager.getInstance().dismissLoginLimitDialog();
        if(MiguUtils.isOn_Anti_Addiction() ) { // 启动线程
            // The remaining-time task starts only while anti-addiction is on.
            MiguTaskManager.getInstance().excuteRemainingTimeTask();
        }
    }

    @Override
    public void gameLoginOut() {
        // Only the login user is cleared; the anti-addiction timer and the stored login stay as
        // they are.
        MiguUtils.setLoginUser("");
    }

    //  子游戏封号提示
    public  void showAvoidGame( Activity activity, String s) {
        // Held back while the update dialog is showing, so a forced update stays in front.
        if(isUpdateDialogShowing())
            return;
        LimitDialogManager.getInstance().showAvoidDialog( activity, s);
    }

    public  void showTimeLimit( Activity activity, String s1, String s2) {
        if(isUpdateDialogShowing())
            return;
        // The time-limit dialog with the two text arguments; also held back while the update
        // dialog is showing.
        LimitDialogManager.getInstance().setandshowDialog(activity, LimitDialogManager.TYPE_TIME_LIMIT, s1, s2);

    }

    public  void shownoPayLimit( Activity activity, String s1, String s2) {
        Logger.e(TAG, "###msg:"+s2);
        // The pay-limit dialog; unlike the ban and time-limit dialogs it is shown even while the update
        // dialog is up.
        LimitDialogManager.getInstance().setandshowDialog(activity, LimitDialogManager.TYPE_NOPAY_LIMIT, s1, s2);
    }

    public  void showRealName( Activity activity) {
        // A new dialog replaces the stored reference, so updates go only to the most recent one.
        mRealnameDialog = new RealNameDialog(activity);
        mRealnameDialog.show();

        new SimpleBIInfo.Creator("cpidentificationalert_0","实名认证弹窗")
                .rese8("进入 实名认证功能弹窗")
                .submit();
    }
    public void updteRealUI(RealUIEvent event) {
        // Does nothing when no real-name dialog has been shown yet or after teardown.
        if( mRealnameDialog != null) mRealnameDialog.updateUI(event);
    }
    public  void showToast( Activity activity, String s) {
        if( activity != null) {
            try {
                // Layout and view ids are looked up by name at run time, so the host app must
                // contain "cp_migutoast_custom" and "tvToast"; any failure is caught and only
                // printed.
                int layoutId = ResourcesUtils.getLayoutId(activity, "cp_migutoast_custom");
                View view = LayoutInflater.from(activity).inflate(layoutId, null);
                ((TextView) view.findViewById(ResourcesUtils.getId(activity, "tvToast"))).setText(s);
                Toast toast = new Toast(activity);
                // Shown long, pinned to the top centre with the custom view; a null activity shows
                // nothing.
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(view);
                toast.show();
            } catch( Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showXToast(Activity activity, String string) {

        try {
            // Same layout and text view as showToast, but shown for a fixed 5000 ms through
            // XToast; exceptions are printed, not thrown.
            if( activity != null)
                new XToast<XToast<?>>(activity).setContentView(ResourcesUtils.getLayoutId(activity, "cp_migutoast_custom"))
                    .setDuration(5000).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .setText(ResourcesUtils.getId(activity, "tvToast"), string).show();
        } catch( Exception e) {
            e.printStackTrace();
        }
    }
    
        public  void showUpdateDialog( Activity activity, final ApkUpdateBean upinfo) {

        final UpdatePkgInfo updatePkgInfo = new UpdatePkgInfo(activity, upinfo);
        Logger.d(TAG, "###UpdatePkgInfo:"+updatePkgInfo.downloadDir);
        // forceUpgradeFlag is passed through, and the dialog is stored so isUpdateDialogShowing
        // can see it.
        mUpdateDialog = new CpUpdateDialog(activity, updatePkgInfo, upinfo.forceUpgradeFlag);
        mUpdateDialog.show();

        new SimpleBIInfo.Creator("cpgameupdate_0", "游戏更新弹窗")
                .rese8("进入 游戏更新弹窗")
                .rese11(MiguUtils.contentCode)
                .submit();
        
    }

    public boolean isUpdateDialogShowing() {
        // False when no update dialog exists, as after resetDefaultActivity.
        return ( mUpdateDialog != null && mUpdateDialog.isShowing());
    }

    @Override
    public void checkAntiaddiction() { // CP调用来检测是否触发防沉迷
        // Runs the remaining-time task whether or not anti-addiction is on, unlike gameLoginIn.
        MiguTaskManager.getInstance().excuteRemainingTimeTask();
    }

    @Override
    public void startCloudAd(Activity activity, String contentCode, String adType, int adIndex) {
        // Ads exist only in the cloud; locally the ad callback fails at once with RUNONLY_CLOUD.
        if(!MiguSdk.isRunningLocal()) {
            String msgjson = "";
            try {
                JSONObject reqdata = new JSONObject();
                // Event type 40001; the parameters go under "Content", not "cpContent". Example:
                // {"eventType":40001,"Content":{"contentCode":"X","adType":"t","adIndex":1}}.
                reqdata.put("eventType", 40001);

                JSONObject reqAdContent = new JSONObject();

                reqAdContent.put("contentCode", contentCode);
                reqAdContent.put("adType", adType);
                reqAdContent.put("adIndex", adIndex);
                reqdata.put("Content", reqAdContent);
                msgjson = reqdata.toString();
            } catch( JSONException e) {
            }
            Logger.e(TAG, "###Cloud Advert###" + msgjson);
            // Same restartable timeout as login, with its own message code so it cannot cancel a
            // login or pay timeout.
            if( mHandler != null ) {
                mHandler.removeMessages(MSG_CLOUDAD_SND_TIMEO);
                mHandler.sendEmptyMessageDelayed(MSG_CLOUDAD_SND_TIMEO, CloudTimeOut );
            }
            if( MiguSdk.getMsgInstance().isRunningCloud())
            {
                // Reset just before sending so the ad timeout reads this send's result.
                isSented_advert = 0;
                MiguSdk.getMsgInstance().sendMessage( msgjson, new SendListener() {
                        @Override
                        public void onResult(boolean b, String s) {
                            isSented_advert = b? 1 : 2;
                            Logger.e(TAG, "###Cloud advert messagesdk return send ###"+ b+","+s);
                            if (MiguSdk.getmAdvertcallback() != null) {
                                if (!b) {
                                    // On a failed send the timeout is removed first, so the
                                    // handler does not log the same failure again.
                                    if( mHandler != null) mHandler.removeMessages(MSG_CLOUDAD_SND_TIMEO);
                                    new LogInfo.Builder(ErrorRecord.CODE_AD_SNDFAIL, ErrorRecord.MSG_AD_SNDFAIL)
                                            .deviceid("")
                                            .userid("")
                                            .env("haima")
                                            .addParas("contentCode:"+contentCode+",type:"+adType+",index:"+adIndex)
                                            .extramessage("mid:"+s)
                                            .submitLog();
                                    // The listener's text is passed on as the failure message, not
                                    // the fixed one.
                                    MiguSdk.getmAdvertcallback().fail(ErrorRecord.CODE_AD_SNDFAIL, s);
                                }
                            }
                        }
                    }
            );
            } else if(MiguSdk.getLpMessageSDK().lpIsRunningCloud()) {
                isSented_advert = 0;
                MiguSdk.getLpMessageSDK().lpSendMessage(msgjson, new LPSendListener() {
                    @Override
                    public void onResult(boolean b, String s) {
                        // Same as the first channel; only the env tag and the log text differ.
                        isSented_advert = b? 1 : 2;
                        Logger.e(TAG, "###Cloud advert lpmessagesdk return send ###"+ b+","+s);
                        if (MiguSdk.getmAdvertcallback() != null) {
                            if (!b) {
                                if( mHandler != null) mHandler.removeMessages(MSG_CLOUDAD_SND_TIMEO);
                                new LogInfo.Builder(ErrorRecord.CODE_AD_SNDFAIL, ErrorRecord.MSG_AD_SNDFAIL)
                                        .deviceid("")
                                        .userid("")
                                        .env("weier")
                                        .addParas("contentCode:"+contentCode+",type:"+adType+",index:"+adIndex)
                                        .extramessage(s)
                                        .submitLog();
                                MiguSdk.getmAdvertcallback().fail(ErrorRecord.CODE_AD_SNDFAIL, s);
                            }
                        }
                    }
                } );
            }
        } else {
            Logger.e(TAG, "It isn't running on cloud!!!");
            if(MiguSdk.getmAdvertcallback() != null)
            {
                // No timeout is armed and no flag changes on this path.
                MiguSdk.getmAdvertcallback().fail(ErrorRecord.CODE_RUNONLY_CLOUD,
                        ErrorRecord.MSG_RUNONLY_CLOUD);
            }
        }
    }
    @Override//  cp从migusdk取得某cp的user info
    public void getloginInfo( String contentCode) {

        // Asks the cloud side for the user info with event type 20001. No timeout or send flag is
        // used, and only a failed send reaches the login callback.
        if(!MiguSdk.isRunningLocal()) {

            new SimpleBIInfo.Creator("sdklogin_0","登录页面")
                    .rese8("获取登录信息接口调用")
                    .rese4("1")
                    .rese11(MiguUtils.contentCode)
                    .submit();

            String msgjson = "";
            try {
                JSONObject reqdata = new JSONObject();
                reqdata.put("eventType", 20001);

                JSONObject reqLoginCpContent = new JSONObject();
                reqLoginCpContent.put("contentCode", contentCode);
                reqdata.put("cpContent", reqLoginCpContent);
                msgjson = reqdata.toString();
            } catch( JSONException e) {
            }
            Logger.e(TAG, "###Cloud getloginInfo###"+msgjson);
            if( MiguSdk.getMsgInstance().isRunningCloud()) {
                MiguSdk.getMsgInstance().sendMessage(msgjson, new SendListener() {
                    @Override
                    public void onResult(boolean b, String s) {
                        if( MiguSdk.getmLogincallback() != null) {
                            if( !b) {
                                // A failed send is reported through the login callback with the
                                // same code as a failed login send.
                                MiguSdk.getmLogincallback().fail(ErrorRecord.CODE_LOGIN_SNDFAIL, ErrorRecord.MSG_LOGIN_SNDFAIL);
                            }
                        }
                    }
                });
            } else if( MiguSdk.getLpMessageSDK().lpIsRunningCloud()) {
                MiguSdk.getLpMessageSDK().lpSendMessage(msgjson, new LPSendListener() {
                    @Override
                    public void onResult(boolean b, String s) {
                        if( MiguSdk.getmLogincallback() != null) {
                            if( !b) {
                                MiguSdk.getmLogincallback().fail(ErrorRecord.CODE_LOGIN_SNDFAIL, ErrorRecord.MSG_LOGIN_SNDFAIL);
                            }
                        }
                    }
                });
            }
        } else {
            Logger.e(TAG, "###is local, can't get userinfo");
            // Locally there is no cloud side to ask, so the login callback fails at once.
            if(MiguSdk.getmLogincallback() != null ) {
                MiguSdk.getmLogincallback().fail(ErrorRecord.CODE_RUNONLY_CLOUD,
                        ErrorRecord.MSG_RUNONLY_CLOUD);
            }
        }
    }

    /*
     * @param activity:支付当前的activity
     * @param gameName:游戏名称
     * @param contentCode:游戏ID
     * @param gameAccount:登录返回用户信息中的userId
     * @param orderId:交易流水号
     * @param orderAmount:支付商品的价格
     * @param propName:支付商品名称
     * 开启防沉迷时先做计费额度检查
     */
    @Override
    public  void pay(final Activity activity, String gameName, final String contentCode, final String gameAccount, final String orderId, final int orderAmount, final String propName){

        // With anti-addiction on, the request goes to the pay-limit task without the activity;
        // canPay(Activity, PayEvent) is the public overload that takes the same fields back as a
        // PayEvent.
        if( MiguUtils.isOn_Anti_Addiction()){
            MiguTaskManager.getInstance().excutePaylimitTask( gameName, contentCode, gameAccount,
                    orderId, orderAmount, propName );
        } else {
            canPay(activity, gameName, contentCode, gameAccount, orderId, orderAmount, propName);
        }
    }

    /**
     * Unpacks a PayEvent into the private overload, so both entries share one path.
     */
    public void canPay(Activity activity, PayEvent event) {
        canPay(activity, event.gameName, event.contentCode, event.gameAccount, event.orderId, event.orderAmount, event.propName);
    }

    private void canPay(Activity activity, String gameName, final String contentCode, final String
            gameAccount, final String orderId, final int orderAmount, final String propName) {

        // Stored before either branch, so the local success handler can look the order up by
        // orderId.
        MiguUtils.setPayevent(new PayEvent(gameName,contentCode,gameAccount,orderId,
                orderAmount,propName)); // 这里给静态赋值

        if(!MiguSdk.isRunningLocal()) {
            String msgjson = "";
            try {
                JSONObject reqdata = new JSONObject();
                // propName is sent as itemName and orderAmount as itemPrice. Example: order "A1"
                // priced 600 becomes
                // {"eventType":30001,"payContent":{"orderId":"A1",...,"itemPrice":600}}.
                reqdata.put("eventType", 30001);

                JSONObject reqPayCpContent = new JSONObject();
                reqPayCpContent.put("orderId", orderId);
                reqPayCpContent.put("contentCode", contentCode);
                reqPayCpContent.put("gameAccount", gameAccount);
                reqPayCpContent.put("gameName", gameName);
                reqPayCpContent.put("itemName", propName);
                reqPayCpContent.put("itemPrice", orderAmount);
                reqdata.put("payContent", reqPayCpContent);
                msgjson = reqdata.toString();
            } catch( JSONException e) {
            }
            Logger.e(TAG, "###Cloud pay send###"+msgjson);
            // Restartable pay timeout; it only logs, so the pay callback is failed only through
            // the send listener.
            if( mHandler != null ) {
                mHandler.removeMessages(MSG_CLOUDPAY_SND_TIMEO);
                mHandler.sendEmptyMessageDelayed(MSG_CLOUDPAY_SND_TIMEO, CloudTimeOut);
            }
            if( MiguSdk.getMsgInstance().isRunningCloud()) {
                isSented_pay = 0;
                MiguSdk.getMsgInstance().sendMessage(msgjson, new SendListener() {
                    @Override
                    public void onResult(boolean b, String s) {
                        // Set before the callback check, so the timeout handler sees the result
                        // even when no pay callback is registered.
                        isSented_pay = b? 1 : 2;
                        Logger.e(TAG, "###Cloud pay messagesdk return send (true:success,  false:fail)###" + b);
                        if( MiguSdk.getmPaycallback() != null) {
                            if( !b ) {
                                if( mHandler != null) mHandler.removeMessages(MSG_CLOUDPAY_SND_TIMEO);
                                new LogInfo.Builder(ErrorRecord.CODE_PAY_SNDFAIL, ErrorRecord.MSG_PAY_SNDFAIL)
                                        .deviceid(MiguUtils.getDeviceid())
                                        .userid(MiguUtils.getUserid())
                                        .env("haima")
                                        .addParas("orderId:"+orderId+",itemPrice:"+orderAmount+",propName:"+propName)
                                        .extramessage("mid:"+s)
                                        .submitLog();
                                // The callback gets the orderId, so the game can match the failure
                                // to its order.
                                MiguSdk.getmPaycallback().fail(orderId, ErrorRecord.CODE_PAY_SNDFAIL, ErrorRecord.MSG_PAY_SNDFAIL);
                            }
                        }
                    }
                });
            } else if(MiguSdk.getLpMessageSDK().lpIsRunningCloud()) {
                isSented_pay = 0;
                MiguSdk.getLpMessageSDK().lpSendMessage(msgjson, new LPSendListener() {
                    @Override
                    public void onResult(boolean b, String s) {
                        // Same as the first channel; only the env tag and the log text differ.
                        isSented_pay = b? 1 : 2;
                        Logger.e(TAG, "###Cloud pay messagesdk return send (true:success,  false:fail)###" + b);
                        if( MiguSdk.getmPaycallback() != null) {
                            if( !b ) {
                                if( mHandler != null) mHandler.removeMessages(MSG_CLOUDPAY_SND_TIMEO);
                                new LogInfo.Builder(ErrorRecord.CODE_PAY_SNDFAIL, ErrorRecord.MSG_PAY_SNDFAIL)
                                        .deviceid(MiguUtils.getDeviceid())
                                        .userid(MiguUtils.getUserid())
                                        .env("weier")
                                        .addParas("orderId:"+orderId+",itemPrice:"+orderAmount+",propName:"+propName)
                                        .extramessage(s)
                                        .submitLog();
                                MiguSdk.getmPaycallback().fail(orderId, ErrorRecord.CODE_PAY_SNDFAIL, ErrorRecord.MSG_PAY_SNDFAIL);
                            }
                        }
                    }
                });
            }
        } else {
            Logger.e(TAG, "###Local pay ###");
            ObvoVoPay mPay = new ObvoVoPay();
            // The local SDK takes propName before orderAmount, the reverse of this method's own
            // order.
            mPay.requestPay(activity, gameName, contentCode, gameAccount, orderId, propName, orderAmount,
                    new ObvoVoPayResultCallback() {


                        @Override
                        public void cancel() {
                            Logger.e(TAG, "###Local pay cancel ###");
                            // A cancel is passed on only as a callback; nothing is logged.
                            if(MiguSdk.getmPaycallback() != null)
                                MiguSdk.getmPaycallback().cancel(orderId);

                        }

                        @Override
                        public void fail(String s) {
                            Logger.e(TAG, "###Local pay fail ###"+s);
                            if(MiguSdk.getmPaycallback() != null) {
                                new LogInfo.Builder(ErrorRecord.CODE_PAY_REPLAYFAIL, ErrorRecord.MSG_PAY_REPLAYFAIL)
                                        .deviceid(MiguUtils.getDeviceid())
                                        .userid(MiguUtils.getUserid())
                                        .env("local")
                                        .addParas("orderId:"+orderId+",itemPrice:"+orderAmount+",propName:"+propName)
                                        .extramessage(s)
                                        .submitLog();
                                // The SDK's failure text is passed on, while the log records the
                                // fixed code.
                                MiguSdk.getmPaycallback().fail(orderId, ErrorRecord.CODE_PAY_REPLAYFAIL, s);
                            }
                        }

                        @Override
                        public void success() {
                            Logger.e(TAG, "###Local pay success ###");
                            // The game is told about success first, then the stored PayEvent, if
                            // one exists for this orderId, is handed to submitPaySubscriber.
                            if(MiguSdk.getmPaycallback() != null)
                                MiguSdk.getmPaycallback().success(orderId);
                            if( MiguUtils.getPayevent(orderId) != null)
                                MiguTaskManager.getInstance().submitPaySubscriber(MiguUtils.getPayevent(orderId));
                        }
                    });
        }
    }

    /**
     * 云端运行时向CP发送支付消息
     */
    @Override
    public void cloudpaytoCp (String cpContentCode, String payType, String orderId, String payUrl) {

        // Cloud only, with event type 60001. All fields sit flat at the top level, and no timeout
        // is armed.
        if(!MiguSdk.isRunningLocal()) {
            String msgjson = "";
            try {
                JSONObject reqdata = new JSONObject();
                reqdata.put("eventType", 60001);
                reqdata.put("payType", payType);
                reqdata.put("payUrl", payUrl);
                reqdata.put("contentCode", cpContentCode);
                reqdata.put("orderId", orderId);
                msgjson = reqdata.toString();
            } catch( JSONException e) {
            }
            Logger.e(TAG, "###cloud pay to Cp ###"+msgjson);
            if( MiguSdk.getMsgInstance().isRunningCloud()) {
                MiguSdk.getMsgInstance().sendMessage(msgjson, new SendListener() {
                    @Override
                    public void onResult(boolean b, String s) {
                        if( MiguSdk.getCpPaycallback() != null) {
                            if( !b ) {
                                // onComplete is reached only when the send reports false; a
                                // successful send calls nothing here.
                                MiguSdk.getCpPaycallback().onComplete(payType, orderId);
                            }
                        }
                    }
                });
            } else if(MiguSdk.getLpMessageSDK().lpIsRunningCloud()) {
                MiguSdk.getLpMessageSDK().lpSendMessage( msgjson, new LPSendListener() {
                    @Override
                    public void onResult(boolean b, String s) {
                        if( MiguSdk.getCpPaycallback() != null) {
                            if( !b ) {
                                MiguSdk.getCpPaycallback().onComplete(payType, orderId);
                            }
                        }
                    }
                });
            }
        } else {
            // Locally nothing is sent and no callback runs.
            Logger.e(TAG, "###you should run on cloud ###");
        }
    }

    /**
     * 检查游戏安装包更新， 内置升级动作
     */
    @Override
    public void gameUpdateCheck() {

        // The update check is local only, skipped while a download is running and skipped without
        // a bound activity.
        if( !MiguSdk.isRunningLocal()) return; // cloud return
        if(MiguUtils.mIsDownloading) {
            Logger.d(TAG, "###checkgameUpdate return, case: downloading");
            return;
        }

        // Read once so the null check and the task's context use the same activity.
        final Activity curAct = mdefaultActivity;
        if( curAct == null) {
            Logger.d(TAG, "###checkgameUpdate return, case: mdefaultActivity null");
            return;
        }
        CpNetTask upAsyncTask = new MiguUpdateTask(curAct);
        // The listener must be set before execute, so the result always has a receiver.
        upAsyncTask.setOnRequestListener(new OnRequestListener() {
            @Override
            public void onNetResult(CpNetResult result) {
                Logger.d(TAG, "###http request result:"+result.isSuccess());

                //获取最新的配置文件
                if(result.isSuccess()&&result.getData()!=null){
                    // The cast assumes MiguUpdateTask returns an ApkUpdateBean as its data.
                    final ApkUpdateBean apkUpdateBean = (ApkUpdateBean)result.getData();
                    Logger.d(TAG,"###apkUpdateBean:"+apkUpdateBean.toString());
                    // Only a forced upgrade with a non-empty url shows the dialog; optional
                    // updates are just logged.
                    if(apkUpdateBean.forceUpgradeFlag){ //判断是否强制更新
                        // Nothing is shown once onDestroy has cleared the activity meanwhile.
                        if(TextUtils.isEmpty(apkUpdateBean.url) || mdefaultActivity == null) return;

                        // Posted with runOnUiThread so the dialog is created on the main thread,
                        // whatever thread delivers the result.
                        curAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d(TAG,"###after get apkUpdateBean, show dialog");
                                showUpdateDialog(curAct, apkUpdateBean);
                            }
                        });
                    }else{
                        Logger.d(TAG, "checkgameUpdate, have no new forceupgrade version");
                    }

                }
            }
        });
        // Starts the request; the listener above runs when it finishes.
        upAsyncTask.execute();
    }

    public Handler getHandler() {
        // Null before onCreate and after onDestroy, so callers must check before posting or
        // removing timeout messages.
        return mHandler;
    }

    /**
     * 上传gamedata数据，发送点位，如游戏启动，退出
     * @param gameData Json格式的游戏过程数据
     * @param needFormat 是否先校验Json格式
     */
    @Override
    public boolean setGameData(String gameData, boolean needFormat){
        Logger.i(TAG,"upload game data："+gameData);
        boolean validate = true;
        // Validation runs only when needFormat is true; otherwise the data is uploaded as is and
        // true is returned.
        if(needFormat) validate = JsonUtil.getInstance().validate(gameData);
        // Uploaded with point type "2"; invalid JSON is not uploaded and the method returns false.
        if(validate) GameDataManager.get().uploadPoint(Constant.EVENT_SDK_DATA, gameData);
        return validate;
    }

    @Override
    public void getGameDataFromMiGu(String ccode, GameDataManager.MiGuDataCallback mcall) {
        // Delegates directly; results arrive through mcall.
        GameDataManager.get().getGameDataFromMiGu( ccode, mcall);
    }

    @Override
    public void setNickName(String NickName) {
        // Delegates directly to GameDataManager.
        GameDataManager.get().setNickName(NickName);
    }

    @Override
    public void sendOtherMessage(final String msg) {
        Logger.e(TAG, "###start sendOtherMessage###"+msg);
        // The string is sent unchanged, with no timeout or flag; only failures reach the
        // other-message callback, with a fixed code and message.
        if( MiguSdk.getMsgInstance().isRunningCloud() ) {
            MiguSdk.getMsgInstance().sendMessage(msg, new SendListener() {
                @Override
                public void onResult(boolean b, String s) {
                    if( !b) {
                        Logger.e(TAG, "MiguSdk.getMsgInstance().sendMessage fail");
                        new LogInfo.Builder(ErrorRecord.CODE_OMSG_SNDFAIL, ErrorRecord.MSG_OMSG_SNDFAIL)
                                .deviceid("")
                                .userid("")
                                .env("haima")
                                .extramessage("mid:"+s)
                                .submitLog();
                        if(MiguSdk.getOtherMessageCallback() != null) {
                            MiguSdk.getOtherMessageCallback().fail(ErrorRecord.CODE_OMSG_SNDFAIL, ErrorRecord.MSG_OMSG_SNDFAIL);
                        }
                    }
                }
            });
        }else if(MiguSdk.getLpMessageSDK().lpIsRunningCloud()){
            MiguSdk.getLpMessageSDK().lpSendMessage(msg, new LPSendListener() {
                @Override
                public void onResult(boolean b, String s) {
                    if(!b) {
                        Logger.e(TAG, "MiguSdk.getLpMessageSDK().lpSendMessage fail");
                        new LogInfo.Builder(ErrorRecord.CODE_OMSG_SNDFAIL, ErrorRecord.MSG_OMSG_SNDFAIL)
                                .deviceid("")
                                .userid("")
                                .env("weier")
                                .extramessage(s)
                                .submitLog();
                        if(MiguSdk.getOtherMessageCallback() != null) {
                            MiguSdk.getOtherMessageCallback().fail(ErrorRecord.CODE_OMSG_SNDFAIL, ErrorRecord.MSG_OMSG_SNDFAIL);
                        }
                    }
                }
        } );

        }
        else {
            // Locally nothing is sent and the callback fails with RUNONLY_CLOUD.
            Logger.e(TAG, "can't send cloud message when local running");
            if(MiguSdk.getOtherMessageCallback() != null) {
                MiguSdk.getOtherMessageCallback().fail(ErrorRecord.CODE_RUNONLY_CLOUD, ErrorRecord.MSG_RUNONLY_CLOUD);
            }

        }
    }

    @Override
    public void sendOtherMessage(final byte[] msg) {
        Logger.e(TAG, "###start bytes sendOtherMessage###");
        // Only the first message SDK can send bytes. When only the second channel runs, or when
        // running locally, the call fails with NO_SUPPORT instead.
        if( MiguSdk.getMsgInstance().isRunningCloud() ) {
            MiguSdk.getMsgInstance().sendMessage(msg, new SendListener() {
                @Override
                public void onResult(boolean b, String s) {
                    if( !b) {
                        Logger.e(TAG, "send Bytes Message fail");
                        new LogInfo.Builder(ErrorRecord.CODE_OMSG_SNDFAIL, ErrorRecord.MSG_OMSG_SNDFAIL)
                                .deviceid("")
                                .userid("")
                                .env("haima")
                                .extramessage("mid:" + s)
                                .submitLog();
                        // Same failure code and message as the string overload, so the game
                        // handles both the same way.
                        if(MiguSdk.getOtherMessageCallback() != null) {
                            MiguSdk.getOtherMessageCallback().fail(ErrorRecord.CODE_OMSG_SNDFAIL, ErrorRecord.MSG_OMSG_SNDFAIL);
                        }
                    }
                }
            });
        } else {
            Logger.e(TAG, "In this case, no support send bytes message");
            if(MiguSdk.getOtherMessageCallback() != null)
                MiguSdk.getOtherMessageCallback().fail(ErrorRecord.CODE_NO_SUPPORT, ErrorRecord.MSG_NO_SUPPORT);
        }
    }

    @Override
    public String getSdkVer() {
        // Returns the version held by MiguUtils.
        return MiguUtils.getSdkver();
    }

    @Override
    public void queryUserCertification(QueryCertCallback qacallback) {
        // Delegates to the task manager, which reports through qacallback.
        MiguTaskManager.getInstance().queryCertInfoTask(qacallback);
    }



}
