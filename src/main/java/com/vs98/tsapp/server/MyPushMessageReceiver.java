/*
 * Handles callbacks from the push service. A successful bind registers the joined user and channel
 * IDs with PushRegistrar and then registers the client. A pass-through message is parsed from
 * JSON, checked against the stored device and its add time, saved, trimmed to the newest 20 rows,
 * and shown as a notification. The click, arrival, tag and unbind callbacks only log.
 */
package com.vs98.tsapp.server;

import android.content.Context;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.blankj.utilcode.utils.TimeUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.JsonRootBean;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.PushRegistrar;

import java.util.List;

/**
 * 推送消息的广播接收器
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

    public static final String TAG = MyPushMessageReceiver.class.getSimpleName();
    /**
     * Each onMessage replaces this with the most recently parsed message.
     */
    private JsonRootBean pushMsgBean;

    /**
     * 绑定请求的结果。绑定成功时把 user id 和 channel id 登记下来。
     *
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     * @param appid
     *            应用id
     * @param userId
     *            应用user id
     * @param channelId
     *            应用channel id
     * @param requestId
     *            向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.d(TAG, responseString);

        if (errorCode == 0) {
            // 绑定成功
            PushRegistrar.clientInfo.registerUid(userId + "@" + channelId);
            PushRegistrar.getInstance().registerClient();
            Log.d(TAG, "绑定成功");
        }
    }

    /**
     * 接收透传消息的函数。
     *
     * @param message
     *            推送的自定义的json内容
     * @param customContentString
     *            消息为空时使用的json内容
     */
    @Override
    public void onMessage(Context context, String message,  String customContentString) {
        String messageString = "透传消息 onMessage=\"" + message
                + "\" customContentString=" + customContentString;
        Log.d(TAG, messageString);
        // The message body is parsed when present, and customContentString is used only when the
        // body is null or empty.
        boolean hasMessage = message != null && !message.isEmpty();
        if (hasMessage || (customContentString != null && !customContentString.isEmpty())) {
            Gson gson = new Gson();
            pushMsgBean = gson.fromJson(hasMessage ? message : customContentString, JsonRootBean.class);
            custom_content content = pushMsgBean.getCustom_content();
            DbUtils db = DBHelper.getInstance(context);
            // An empty alert is replaced by the default event string, so the saved row carries
            // text.
            content.setAlert(content.getAlert().isEmpty() ? context.getResources().getString(R.string.msg_center_happen) : content.getAlert());
            DevItem devItem = null;
            try {
                // Messages for a device that is not stored, or whose stored ID is empty, return
                // here without being saved or notified.
                devItem = db.findFirst(Selector.from(DevItem.class).where("devID", "=", content.getUid()));
                if(devItem != null && !devItem.getDevID().isEmpty()) {
                    // The event time is in seconds and the device's add time in milliseconds, and
                    // the check below divides the add time by 1000; an event at 1,000 s against an
                    // add time of 1,000,500 ms compares 1000 < 1000 and is kept.
                    Log.i(TAG, "onMessage: MsgTime = [" + TimeUtils.millis2String(content.getEvent_time()*1000L, "yyyy-MM-dd hh:mm:ss")
                            + "]"+"  addDevTime = [ " +TimeUtils.millis2String(devItem.getTime(), "yyyy-MM-dd hh:mm:ss"));
                    // 忽略设备添加之前的消息
                    if (content.getEvent_time() < devItem.getTime()/1000L) {
                        return;
                    }
                }else {
                    return;
                }
                // The row is saved before the trim so that it counts; the delete then keeps the 20
                // highest ids, so with 25 rows the 5 lowest ids go.
                db.save(content);
                // 只保留最新的20条消息
                db.execNonQuery("DELETE FROM com_vs98_tsapp_bean_custom_content WHERE id NOT IN(SELECT id FROM com_vs98_tsapp_bean_custom_content ORDER BY id desc LIMIT 20)");
            } catch (DbException e) {
                e.printStackTrace();
            }
            // Runs even after a DbException, unless the lookup itself failed and left no device.
            if (devItem != null)
                NotificationUtils.getInstance().notify(context, devItem.getDevName(), content, R.layout.tsclient_title, 9);
        }
    }

    /**
     * 接收通知点击的函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知点击 onNotificationClicked title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        Log.d(TAG, notifyString);
    }

    /**
     * 接收通知到达的函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容
     */
    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知到达 onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        Log.d(TAG, notifyString);
    }

    /**
     * setTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param sucessTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        // The tag callbacks only log their results, and nothing is stored.
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
    }

    /**
     * delTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param sucessTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);

    }

    /**
     * listTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        Log.d(TAG, responseString);
    }

    /**
     * 解绑的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示解绑定成功。
     * @param requestId
     *            请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(TAG, responseString);

        if (errorCode == 0) {
            Log.d(TAG, "解绑成功");
        }
    }

    /**
     * 推送消息回调接口
     */
    public interface PushMesCB{
        /**
         * The callback form for handing on a parsed push message.
         */
        void pushMsg(JsonRootBean person);
    }
}
