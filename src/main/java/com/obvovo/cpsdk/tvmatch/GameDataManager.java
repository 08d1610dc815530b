/*
 * Collects match context from incoming push messages, reports SDK events to the TV-match backend
 * and fetches data from it. A message whose payloadType is "673" fills the shared cid, userId,
 * pkgName and protoData fields and is cached in SharedPreferences. uploadPoint copies those fields
 * into every report, and getGameDataFromMiGu uses protoData's channel and versions. Every public
 * entry point does nothing while MiguSdk.isTvMatchOpen() is false. One process-wide instance holds
 * this state, so reports sent before a matching message carry empty user fields.
 */
package com.obvovo.cpsdk.tvmatch;

import android.text.TextUtils;
import android.widget.Toast;

import com.obvovo.cpsdk.MiguSdk;
import com.obvovo.cpsdk.tvmatch.http.HttpUtils;
import com.obvovo.cpsdk.tvmatch.http.ResponseCallBack;
import com.obvovo.cpsdk.utils.GsonUtils;
import com.obvovo.cpsdk.utils.Logger;
import com.obvovo.cpsdk.utils.MiguUtils;
import com.obvovo.cpsdk.utils.SharedPreUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GameDataManager {

    public final String TAG = "tvmatch";
    private String cid = "";//接受消息依赖参数
    private String pkgName = "";//接受消息依赖参数
    private String userId = "";//接受消息依赖参数
    private String nickName = "";
    /**
     * Parsed from the Base64 field of the last matching message and null until one arrives; while
     * it is null, reports send empty strings for its fields.
     */
    private ProtoData protoData;
    /**
     * Formats gameTime to the millisecond in the device's default time zone.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * pkgName is seeded from the application context and later replaced by a matching message's
     * pkgName; if reading the context throws, it stays empty and the error is only logged.
     */
    private GameDataManager() {
        try {
            pkgName = MiguSdk.getApplicationContext().getPackageName();
        } catch (Exception e) {
            Logger.e(TAG, "context is null");
        }
    }

    public static GameDataManager get() {
        return GameDataHolder.gameDataManager;
    }


    //----------------初始化方法----------------


    private static class GameDataHolder {
        /**
         * Holder idiom: the instance is created when get() first touches this class, and JVM class
         * initialisation makes that happen once.
         */
        private static GameDataManager gameDataManager = new GameDataManager();
    }

    public String getCid() {
        return cid;
    }

    public String getUseId() {
        return userId;
    }

    /**
     * The nickname is sent as userName in every later report; calls made while TV match is closed
     * are dropped, not stored.
     */
    public void setNickName(String nick) {
        if (!MiguSdk.isTvMatchOpen()) {
            return;
        }
        nickName = nick;
    }

    public void initEvent() {
        if (!MiguSdk.isTvMatchOpen()) {
            return;
        }
        uploadPoint(Constant.EVENT_SDK_INIT, "");
    }

    /**
     * 上报点位 事件 接受消息
     *
     * @param json
     */
    public void sendReceivedMsgEvent(String json) {
        if (!MiguSdk.isTvMatchOpen()) {
            return;
        }
        // Only messages that parse as a "673" payload are reported, and the check also stores the
        // user context as a side effect.
        if (hasMatchMsgJson(json)) {
            uploadPoint(Constant.EVENT_SDK_MSG, "");
        }

    }

    /**
     * Returns true only for a "673" message, after copying cid, userId and pkgName, decoding
     * protoData and caching the raw JSON under "cidmsg_json". The ids are assigned before
     * decoding, so an exception while decoding returns false but keeps the new ids and the old
     * protoData.
     */
    private boolean hasMatchMsgJson(String jsonstr) {
        if (!MiguSdk.isTvMatchOpen()) {
            return false;
        }
        if (TextUtils.isEmpty(jsonstr)) {
            return false;
        }
        try {
            MessageBean messageBean = GsonUtils.toObject(jsonstr, MessageBean.class);
            if (messageBean == null) {
                return false;
            }
            if ("673".equals(messageBean.payloadType)) {
                cid = messageBean.cid;
                userId = messageBean.userId;
                pkgName = messageBean.pkgName;
                Logger.d(TAG, "cid=" + cid);
                Logger.d(TAG, "userId=" + userId);
                Logger.d(TAG, "pkgName=" + pkgName);
                if (!TextUtils.isEmpty(messageBean.protoData)) {
                    // protoData arrives as Base64 text whose decoded bytes are JSON for ProtoData;
                    // the bytes become a String in the platform default charset.
                    messageBean.protoData = new String(TvBase64.decode(messageBean.protoData));
                    protoData = GsonUtils.toObject(messageBean.protoData, ProtoData.class);
                    if (MiguSdk.IsDebugMode()) {
                        Toast.makeText(MiguSdk.getApplicationContext(), cid + "-" + userId + "-" + pkgName + "-" + protoData, Toast.LENGTH_LONG).show();
                    }
                    Logger.d(TAG, "protoData=" + protoData);
                }
                // Caching the raw message lets a later EVENT_SDK_DATA report restore the user
                // context through this same method, even after the process restarts.
                SharedPreUtil.putString(MiguSdk.getApplicationContext(), "cidmsg_json", jsonstr);
                return true;
            }

        } catch (Exception pe) {
            Logger.e(TAG, "hasMatchMsgJson Exception ");
        }


        return false;
    }

    //----------------上报数据----------------

    /**
     * 上报数据
     *
     * @param eventType 点位名称，点位元数据中data中的eventContent。配合使用data中的gameData。
     *                  eventType  0 为SDK初始化
     *                  eventType  1 为接收消息SDK信息
     *                  eventType  2 为游戏属性传值
     * @param gameData  对应不同eventType列表。为不同的eventType对应的点位数据封装成 String
     */
    public void uploadPoint(String eventType, String gameData) {
        if (!MiguSdk.isTvMatchOpen()) {
            Logger.d(TAG, "TV match sdk have no init, return");
            return;
        }
        Logger.d(TAG, "uploadPoint  protoData=" + protoData);

        Logger.i(TAG, "uploadPoint eventType:" + eventType);
        // A fixed eventName/handleMethod pair wraps a data object; each known eventType adds its
        // action label and gameData, and any early return below skips the upload.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventName", "sdkDownHandler");
            jsonObject.put("handleMethod", "competitionSdk");
            JSONObject jsonData = new JSONObject();
            jsonData.put("eventContent", eventType);
            jsonData.put("opValue", "1");
            if (Constant.EVENT_SDK_INIT.equals(eventType)) {
                jsonData.put("action", "SDK初始化");
                jsonData.put("gameData", gameData);
            } else if (Constant.EVENT_SDK_MSG.equals(eventType)) {
                jsonData.put("action", "接收到消息SDK信息");
                jsonData.put("gameData", gameData);
                // Receive-message reports need both the user id and the package name; without them
                // nothing is posted.
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(pkgName)) {
                    return;
                }

            } else if (Constant.EVENT_SDK_DATA.equals(eventType)) {
                jsonData.put("action", "游戏属性传值");
                jsonData.put("gameData", gameData);
                // Data reports with no payload are dropped. If the user id or package name is
                // missing, the cached message is parsed again, and the report goes ahead only if
                // both are then non-empty. For example, with userId empty and a cached 673 message
                // holding userId "u1" and pkgName "p", the fields are restored and the report is
                // sent.
                if (TextUtils.isEmpty(gameData)) {
                    return;
                }

                // 缺少用户信息时从缓存的消息中恢复
                if ((TextUtils.isEmpty(userId) || TextUtils.isEmpty(pkgName))
                        && (!hasMatchMsgJson(SharedPreUtil.getString(MiguSdk.getApplicationContext(), "cidmsg_json"))
                        || TextUtils.isEmpty(userId) || TextUtils.isEmpty(pkgName))) {
                    return;
                }
            } else {
                // Any eventType other than "0", "1" or "2" is ignored without posting.
                return;
            }
            // Common fields are read at send time, so a report reflects the latest message
            // received.
            jsonData.put("gameTime", formatter.format(new Date()));
            jsonData.put("userName", nickName);
            jsonData.put("userID", userId);
            jsonData.put("startGame", pkgName);
            //下列数据字段来自ProtoData 接受到的游戏拉起的Msg json中解析
            jsonData.put("loginMode", protoData != null ? protoData.loginMode : "");
            jsonData.put("gameCID", cid);
            jsonData.put("channelId", protoData != null ? protoData.channelId : "");
            jsonData.put("appVersion", protoData != null ? protoData.version : "");
            jsonData.put("pluginsVersion", protoData != null ? protoData.pluginVersion : "");
            jsonData.put("deviceID", protoData != null ? protoData.deviceId : "");
            jsonData.put("macAddress", protoData != null ? protoData.mac : "");
            jsonData.put("userStatus", protoData != null ? protoData.user_type : "");
            jsonData.put("vipChargeId", protoData != null ? protoData.vipChargeId : "");
            jsonData.put("res2", MiguUtils.getSdkver());
            jsonData.put("res3", protoData != null ? protoData.loginMode : "");

            jsonObject.put("data", jsonData);
        } catch (JSONException e) {
            Logger.e(TAG, "uploadPoint JSONException");
        }
        Logger.d(TAG, "uploadPoint requestBody: " + jsonObject.toString());
        if (MiguSdk.IsDebugMode()) {
            Toast.makeText(MiguSdk.getApplicationContext(), "uploadPoint requestBody: " + jsonObject.toString(), Toast.LENGTH_LONG).show();
        }
        // The callback only logs and, in debug mode, shows toasts; callers of uploadPoint get no
        // result.
        HttpUtils.get().doPost(jsonObject.toString(), new ResponseCallBack() {
            @Override
            public void onFailure(String errCode, String errMsg) {
                Logger.e(TAG, "uploadPoint failure  errMsg " + errMsg);
                if (MiguSdk.IsDebugMode()) {
                    Toast.makeText(MiguSdk.getApplicationContext(), eventType + " 上报失败" + errCode, Toast.LENGTH_SHORT).show();
                    Toast.makeText(MiguSdk.getApplicationContext(), errMsg + errCode, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(String code, String data) {
                Logger.d(TAG, "uploadPoint success: " + data);
                if (MiguSdk.IsDebugMode()) {
                    Toast.makeText(MiguSdk.getApplicationContext(), eventType + "上报成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //----------------上报数据----------------


    //----------------获取咪咕数据----------------

    /**
     * 获取数据方法
     *
     * @param methodName 咪咕对外暴露接口名称
     */
    public void getGameDataFromMiGu(String methodName, MiGuDataCallback callback) {
        if (!MiguSdk.isTvMatchOpen()) {
            return;
        }
        Logger.i(TAG, "getGameDataFromMiGu:" + methodName);
        JSONObject eventJson = new JSONObject();
        try {
            eventJson.put("eventName", "wordCupSdkHandler");
            eventJson.put("handleMethod", "returnWordCupSdkJfData");
            JSONObject dataJson = new JSONObject();
            dataJson.put("methodName", methodName);
            // channelCodes comes from protoData, so before any matching message it is sent empty.
            dataJson.put("channelCodes", protoData != null ? protoData.channelId : "");
            eventJson.put("data", dataJson);
        } catch (JSONException e) {
            Logger.e(TAG, "getGameDataFromMiGu JSONException");
        }
        Logger.d(TAG, "getGameDataFromMiGu requestBody: " + eventJson.toString());
        if (MiguSdk.IsDebugMode()) {
            Toast.makeText(MiguSdk.getApplicationContext(), "getGameDataFromMiGu requestBody: " + eventJson.toString(), Toast.LENGTH_LONG).show();
        }
        // The game-hall string is "pluginVersion:version:userId", e.g. "2:5:u1"; with no protoData,
        // HttpUtils is not updated before posting.
        if (protoData != null) {
            HttpUtils.get().setGameHallData(protoData.pluginVersion + ":" + protoData.version + ":" + userId);
        }

        HttpUtils.get().doPost(eventJson.toString(), new ResponseCallBack() {
            @Override
            public void onFailure(String errCode, String errMsg) {
                Logger.e(TAG, "getGameDataFromMiGu failure  errMsg " + errMsg);
                if (MiguSdk.IsDebugMode()) {
                    Toast.makeText(MiguSdk.getApplicationContext(), methodName + " 获取失败" + errMsg + errCode, Toast.LENGTH_SHORT).show();
                }
                // errMsg on failure and data on success reach the same callback method, so the
                // string alone does not show which happened; a null callback is allowed.
                if (callback != null) {
                    callback.onGameData(errMsg);
                }

            }

            @Override
            public void onSuccess(String code, String data) {
                Logger.d(TAG, "getGameDataFromMiGu success: " + data);
                if (MiguSdk.IsDebugMode()) {
                    Toast.makeText(MiguSdk.getApplicationContext(), methodName + "成功", Toast.LENGTH_SHORT).show();
                }
                if (callback != null) {
                    callback.onGameData(data);
                }
            }
        });
    }

    /**
     * Receives the one string that a getGameDataFromMiGu request produces, whether it succeeded or
     * failed.
     */
    public interface MiGuDataCallback {
        void onGameData(String gameDataString);
    }
}
