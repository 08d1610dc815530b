/*
 * 内置防沉迷与实名认证的网络任务，都是 cpsdk API 的 CpNetTask（签名 POST，回复的 resultData 为
 * JSON 对象）。路径与字段（SDK 与 stand-in 服务器 AntiAddictionEndpoints 共用）：
 *   /antiAddiction/remainingTime  {userId, deviceId, contentCode}
 *        -> {banned, banMessage, remainingTime(秒), title, message}
 *   /antiAddiction/payLimit       {userId, contentCode, gameAccount, orderId, orderAmount(分), propName}
 *        -> {allowed, title, message}
 *   /antiAddiction/payReport      {userId, gameName, contentCode, gameAccount, orderId, orderAmount, propName}
 *        -> {monthPaid}
 *   /realName/query               {userId} -> {certified}
 *   /realName/submit              {userId, name, idCard} -> {certified, message}
 * excuteRemainingTimeTask: 无登录用户时弹出未登录限制框（gameLoginIn 关闭它）；封号时弹封号框；
 * 剩余时间为 0 时弹时长限制框；还有剩余时间时用主线程定时器在 min(剩余时间, checkIntervalMillis)
 * 后再查（防沉迷已关闭时这次定时再查不做任何事），destoryTimer 停止它。回调都在主线程（CpHttpUtil 在主线程交回结果）。
 */
package com.obvovo.cpsdk.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obvovo.cpsdk.MiguSdk;
import com.obvovo.cpsdk.ObvoVo;
import com.obvovo.cpsdk.callback.QueryCertCallback;
import com.obvovo.cpsdk.event.PayEvent;
import com.obvovo.cpsdk.event.RealUIEvent;
import com.obvovo.cpsdk.http.CpNetResult;
import com.obvovo.cpsdk.http.CpNetTask;
import com.obvovo.cpsdk.http.OnRequestListener;
import com.obvovo.cpsdk.utils.ErrorRecord;
import com.obvovo.cpsdk.utils.Logger;
import com.obvovo.cpsdk.utils.MiguUtils;
import com.obvovo.cpsdk.view.LimitDialogManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding one main-thread Handler and one reusable recheck Runnable, so at most one
 * remaining-time recheck is pending: excuteRemainingTimeTask, schedule and destoryTimer all remove
 * it first. Every request goes through send with a null data class, so results arrive as raw
 * JSONObjects for data().
 */
public class MiguTaskManager {
    private static final String TAG = "MiguTaskManager";
    /** 设置项：还有剩余游戏时间时，最长隔多久再查一次 */
    public static long checkIntervalMillis = 5 * 60 * 1000L;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile MiguTaskManager instance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // The anti-addiction switch is checked when the timer fires; when it is off nothing
            // reschedules, so the chain stops until excuteRemainingTimeTask is called again.
            if (MiguUtils.isOn_Anti_Addiction()) excuteRemainingTimeTask();
        }
    };

    private MiguTaskManager() {
    }

    public static MiguTaskManager getInstance() {
        if (instance == null) {
            synchronized (MiguTaskManager.class) {
                if (instance == null) instance = new MiguTaskManager();
            }
        }
        return instance;
    }

    /** 查询登录用户的剩余游戏时间并据此弹框或定时再查 */
    public void excuteRemainingTimeTask() {
        // Cancelling first keeps a direct call from leaving a second chain of rechecks.
        mHandler.removeCallbacks(mCheckRunnable);
        final String userId = MiguUtils.getUserid();
        // With no logged-in user no request is sent and nothing is rescheduled; checks resume only
        // when this method is called again.
        if (TextUtils.isEmpty(userId)) {
            final Activity activity = ObvoVo.getMdefaultActivity();
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An update dialog takes precedence; the login dialog is skipped, not queued.
                    if (ObvoVo.getInstance().isUpdateDialogShowing()) return;
                    LimitDialogManager.getInstance().setandshowDialog(activity,
                            LimitDialogManager.TYPE_LOGIN_LIMIT, "登录提示", "根据防沉迷规定，请先登录后再进行游戏");
                }
            });
            return;
        }
        JSONObject body = new JSONObject();
        put(body, "userId", userId);
        put(body, "deviceId", MiguUtils.getDeviceid());
        put(body, "contentCode", MiguUtils.contentCode);
        send("/antiAddiction/remainingTime", body, new OnRequestListener() {
            @Override
            public void onNetResult(CpNetResult result) {
                // A login change while the request was out makes this answer stale.
                if (!userId.equals(MiguUtils.getUserid())) return;
                JSONObject data = data(result);
                // A network failure or a reply without an object resultData retries after the full
                // interval.
                if (data == null) {
                    Logger.e(TAG, "remainingTime fail:" + result);
                    schedule(checkIntervalMillis);
                    return;
                }
                Activity activity = ObvoVo.getMdefaultActivity();
                // optLong gives 0 when the field is missing, so a reply without remainingTime is
                // handled as no time left.
                long remaining = data.optLong("remainingTime");
                // The ban is checked before the time, so a banned user gets the ban dialog
                // whatever remains. Neither dialog branch reschedules, so checks stop there;
                // without a default activity nothing is shown either.
                if (data.optBoolean("banned")) {
                    if (activity != null) ObvoVo.getInstance().showAvoidGame(activity, data.optString("banMessage"));
                } else if (remaining <= 0) {
                    if (activity != null) ObvoVo.getInstance().showTimeLimit(activity,
                            data.optString("title"), data.optString("message"));
                } else {
                    // remainingTime is in seconds: 120 gives min(300000, 120000), a recheck after
                    // 2 minutes, while 3600 gives 300000, capped at the default interval.
                    schedule(Math.min(checkIntervalMillis, remaining * 1000L));
                }
            }
        });
    }

    private void schedule(long delay) {
        mHandler.removeCallbacks(mCheckRunnable);
        // Removing before posting keeps a single pending recheck even when schedule is called
        // twice.
        mHandler.postDelayed(mCheckRunnable, delay);
    }

    /**
     * Only removes a pending recheck; a remaining-time request already in flight can still call
     * schedule when its reply arrives.
     */
    public void destoryTimer() {
        mHandler.removeCallbacks(mCheckRunnable);
    }

    /**
     * 支付前的充值限额检查：允许时在主线程进入 ObvoVo.canPay，拒绝时弹出充值限额框（服务器的提示），
     * 请求失败时以 CODE_HTTPERR 通知 PayListener.fail。
     */
    public void excutePaylimitTask(String gameName, String contentCode, String gameAccount,
                                   String orderId, int orderAmount, String propName) {
        // The listener keeps this event and hands it to canPay when the server allows the order.
        final PayEvent event = new PayEvent(gameName, contentCode, gameAccount, orderId, orderAmount, propName);
        send("/antiAddiction/payLimit", payBody(event), new OnRequestListener() {
            @Override
            public void onNetResult(CpNetResult result) {
                JSONObject data = data(result);
                Activity activity = ObvoVo.getMdefaultActivity();
                if (data == null) {
                    Logger.e(TAG, "payLimit fail:" + result);
                    // The pay listener is looked up at reply time; with none registered the
                    // failure is only logged.
                    if (MiguSdk.getmPaycallback() != null)
                        MiguSdk.getmPaycallback().fail(event.orderId, ErrorRecord.CODE_HTTPERR, ErrorRecord.MSG_HTTPERR);
                    return;
                }
                // optBoolean is false when allowed is missing, so such a reply is treated as
                // refused and shows the limit dialog.
                if (data.optBoolean("allowed")) {
                    ObvoVo.getInstance().canPay(activity, event);
                } else {
                    ObvoVo.getInstance().shownoPayLimit(activity, data.optString("title"), data.optString("message"));
                }
            }
        });
    }

    /** 支付成功后上报，服务器据此累计本月充值额 */
    public void submitPaySubscriber(PayEvent event) {
        JSONObject body = payBody(event);
        // gameName is added only for the report; the pay-limit body built by payBody carries no
        // gameName.
        put(body, "gameName", event.gameName);
        send("/antiAddiction/payReport", body, new OnRequestListener() {
            @Override
            public void onNetResult(CpNetResult result) {
                // The report result is only logged; a failed report is not retried.
                Logger.d(TAG, "payReport:" + result);
            }
        });
    }

    /** 查询登录用户是否已实名认证 */
    public void queryCertInfoTask(final QueryCertCallback callback) {
        JSONObject body = new JSONObject();
        put(body, "userId", MiguUtils.getUserid());
        send("/realName/query", body, new OnRequestListener() {
            @Override
            public void onNetResult(CpNetResult result) {
                // A null callback still sends the query and drops the answer.
                if (callback == null) return;
                JSONObject data = data(result);
                // On failure the message is the raw result data as text, which is "null" when
                // there was none.
                if (data == null) callback.fail(ErrorRecord.CODE_HTTPERR, String.valueOf(result.getData()));
                else callback.success(data.optBoolean("certified"));
            }
        });
    }

    /** 提交实名信息（RealNameDialog），结果经 ObvoVo.updteRealUI 回到弹窗 */
    public void submitCertTask(String name, String idCard) {
        JSONObject body = new JSONObject();
        put(body, "userId", MiguUtils.getUserid());
        put(body, "name", name);
        put(body, "idCard", idCard);
        send("/realName/submit", body, new OnRequestListener() {
            @Override
            public void onNetResult(CpNetResult result) {
                JSONObject data = data(result);
                // A failed request yields success false with MSG_HTTPERR; otherwise the server's
                // certified flag and message decide whether the dialog closes.
                RealUIEvent event = data == null ? new RealUIEvent(false, ErrorRecord.MSG_HTTPERR)
                        : new RealUIEvent(data.optBoolean("certified"), data.optString("message"));
                ObvoVo.getInstance().updteRealUI(event);
            }
        });
    }

    /** 充值限额检查与支付上报共用的订单字段 */
    private static JSONObject payBody(PayEvent event) {
        JSONObject body = new JSONObject();
        // The user id is read when the body is built, so the pay report uses whoever is logged in
        // at report time.
        put(body, "userId", MiguUtils.getUserid());
        put(body, "contentCode", event.contentCode);
        put(body, "gameAccount", event.gameAccount);
        put(body, "orderId", event.orderId);
        put(body, "orderAmount", event.orderAmount);
        put(body, "propName", event.propName);
        return body;
    }

    private static void send(String path, JSONObject body, OnRequestListener listener) {
        // No data class, so resultData stays a JSONObject for data() to read.
        CpNetTask task = new CpNetTask(path, null);
        task.setRequestBody(body.toString());
        task.setOnRequestListener(listener);
        task.execute();
    }

    /**
     * Collapses every failure kind (no result, failed request, non-object data) into null, which
     * each caller treats as a request failure.
     */
    private static JSONObject data(CpNetResult result) {
        if (result != null && result.isSuccess() && result.getData() instanceof JSONObject)
            return (JSONObject) result.getData();
        return null;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            // Null becomes "" because org.json's put with a null value removes the key; this way
            // every field is always sent.
            o.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            // A key that fails to put is logged and the body is sent without it.
            Logger.e(TAG, "json put fail:" + key);
        }
    }
}
