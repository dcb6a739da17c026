/*
 * Polls the server once a minute on a background thread for messages not yet pushed to the current
 * user, and posts one status-bar notification per message. onStart records the user id and
 * replaces any running poller. Each cycle hands a GET to _jsonRequest, which queues a Volley
 * JsonObjectRequest and routes the outcome to a RequestCallback; handleRequestError maps failures
 * to error codes. Each message in a successful response is appended to the shared list and passed
 * to notificationMessage, whose notification broadcasts the order id to MessageReceiver. onDestroy
 * interrupts the poller to end the loop.
 */
package raldano.freightcarrier.android.service;

import raldano.freightcarrier.Constants;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import raldano.freightcarrier.android.R;
import raldano.freightcarrier.android.receiver.MessageReceiver;
import raldano.freightcarrier.js.JA;
import raldano.freightcarrier.js.JSON;
import raldano.freightcarrier.net.SingletonRequestQueue;
import raldano.freightcarrier.sundry.CharacterCheck;

import org.json.JSONObject;

public class MessageService extends Service {
    /**
     * Initial timeout in milliseconds for each request; the retry policy in _jsonRequest builds on
     * it.
     */
    private final int REQUEST_TIMEOUT_LIMIT = 10000;
    /**
     * Filled in by the first _jsonRequest call and reused by later calls.
     */
    RequestQueue mRequestQueue;
    /**
     * Kept across starts, so a start without an intent keeps polling for the last known user.
     */
    String userId;
    /**
     * Holds every message received since the service was created; its length also feeds the
     * notification id.
     */
    JA list = new JA();
    private NotificationManager notificationManager = null;
    private RemoteViews contentView = null;
    private Thread poller;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("Message service ", "Message service onCreate");
    }

    /**
     * 开始启动服务
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // When the intent is null, the id from the previous start is kept and polling continues
        // for that user.
        userId = intent != null ? intent.getStringExtra("userId") : userId;
        super.onStart(intent, startId);
        // Interrupting the old thread ends its loop at its next sleep, so repeated starts leave
        // one polling thread instead of several.
        if (poller != null)
            poller.interrupt();
        poller = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            while (true) {
                                // No request is made while CharacterCheck.isNull accepts the id;
                                // the loop still sleeps and checks again a minute later.
                                if (!CharacterCheck.isNull(userId)) {
                                    String param = "?userId=" + userId;
                                    // This call only queues the request; the callback runs later,
                                    // independently of the sleep that follows.
                                    _jsonRequest(Request.Method.GET, Constants._GETUNPUSHEDMESSAGE + param, null, "getMessage", true, new RequestCallback() {

                                        @Override
                                        public void onRequestSuccess(Object result) {
                                            JSON json = new JSON((JSONObject) result);
                                            // Only state "0" is treated as success; any other
                                            // state is dropped without logging.
                                            if (json.getString("state").equals("0")) {
                                                JA array = new JA(json.getString("messageList"));
                                                for (int num = 0; num < array.length(); num++) {
                                                    list.add(array.getObject(num));
                                                    String id = array.getObject(num).getString("orderId");
                                                    String content = array.getObject(num).getString("message");
                                                    // The shown text is the part before the first
                                                    // full-width comma plus a fixed suffix, so content
                                                    // "A，B" yields "A" followed by the suffix, and
                                                    // content without that comma is kept whole.
                                                    String message = (content.contains("，") ? content.substring(0, content.indexOf("，")) : content) + ",点击进行下一步操作！";
                                                    Log.i("service run suc Id:  ", id + "#########********");
                                                    notificationMessage(id, message);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onRequestFailed(int errorCode, String errorMessage) {
                                            Log.i("service run error :  ", "######################******************");
                                        }
                                    });
                                }
                                // An interrupt during this sleep throws InterruptedException,
                                // which leaves the loop and ends the thread.
                                Thread.sleep(60000); // 1分钟执行一次
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        poller.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (poller != null)
            poller.interrupt();
        Log.i("push_service", "push_service destroy");
    }

    /**
     * Builds and posts one notification: the custom layout shows the message, and a tap broadcasts
     * the order id to MessageReceiver.
     */
    public void notificationMessage(String id, String message) {
        Log.i(" Message service", "Message service foreach");
        // 创建一个NotificationManager的引用
        NotificationManager mNotificationManager = (NotificationManager) getSystemService
                (android.content.Context.NOTIFICATION_SERVICE);

        // 定义通知栏展现的内容信息
        final int icon = R.drawable.app;
        final CharSequence tickerText = "沙师弟或者专用导航提示信息";
        final long when = System.currentTimeMillis();

        // 定义下拉通知栏时要展现的内容信息
        final Notification notification = new Notification(icon, tickerText, when);
        // FLAG_AUTO_CANCEL removes the notification when it is tapped; DEFAULT_ALL adds the
        // default sound, vibration and lights.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;

        contentView = new RemoteViews(getPackageName(), R.layout.notify_view);
        contentView.setTextViewText(R.id.view_content, message);
        notification.contentView = contentView;
        // 定义用户点击之后的响应事件
        final Intent intent = new Intent(getApplicationContext(), MessageReceiver.class);
        intent.putExtra("orderId", id);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        // The request code is the order id's hash, so each order gets its own PendingIntent. With
        // FLAG_UPDATE_CURRENT, a second notification for the same order reuses that PendingIntent
        // and replaces its extras.
        PendingIntent pendIntent = PendingIntent.getBroadcast(getApplicationContext(), id.hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendIntent;
        if (notification != null) {
            long thisTime = System.currentTimeMillis();
            // The id is the current time cast to int plus the list size. list.add runs before this
            // call, so with 3 earlier entries two messages handled in the same millisecond t get
            // t+4 and t+5, and neither replaces the other.
            mNotificationManager.notify((int) (thisTime) + list.length(), notification); // one poll's messages share a millisecond
        }
    }


    /**
     * 请求回调接口
     */
    protected interface RequestCallback {
        /**
         * handleRequestError passes these codes to onRequestFailed; ERROR_OTHER covers auth
         * failures, other network failures and unclassified errors.
         */
        int ERROR_TIMEOUT = 0;
        int ERROR_PARSERESPONSE = 1;
        int ERROR_NOCONNECTION = 2;
        int ERROR_SERVER = 3;
        int ERROR_OTHER = 4;

        void onRequestSuccess(Object object);

        void onRequestFailed(int errorCode, String errorMessage);
    }

    //---------------------------------------------------------------------------
    // Volley
    //---------------------------------------------------------------------------
    public void _jsonRequest(int method, String url, JSONObject params, Object tag, final boolean needWaitToast, final RequestCallback requestCallback) {
        //初始化请求队列
        if (mRequestQueue == null) {
            mRequestQueue = SingletonRequestQueue.getInstance(this);
        }

        // The success listener forwards the parsed JSONObject to the callback. The error listener
        // prints the stack trace and lets handleRequestError choose a code and message.
        JsonObjectRequest request = new JsonObjectRequest(method, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (requestCallback != null)
                            requestCallback.onRequestSuccess(jsonObject);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                handleRequestError(volleyError, requestCallback);
            }
        });

        // One retry. With multiplier 1.0, Volley adds the current timeout to itself before
        // retrying, so the first attempt waits 10000 ms and the retry waits 20000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_LIMIT, 1, 1.0f));
        // The tag lets all requests queued under it be cancelled together through the queue.
        request.setTag(tag);
        mRequestQueue.add(request);
    }

    /**
     * Reports each error once, as a code and a localized message; without a callback nothing
     * happens.
     */
    private void handleRequestError(VolleyError volleyError, RequestCallback requestCallback) {
        if (requestCallback != null) {
            String errorInfo = null;

            if (volleyError instanceof TimeoutError) {
                errorInfo = getString(R.string.requesterror_timeout);
                requestCallback.onRequestFailed(RequestCallback.ERROR_TIMEOUT, errorInfo);
            } else if (volleyError instanceof ParseError) {
                errorInfo = getString(R.string.requesterror_pasererror);
                requestCallback.onRequestFailed(RequestCallback.ERROR_PARSERESPONSE, errorInfo);
            } else if (volleyError instanceof NoConnectionError) {
                errorInfo = getString(R.string.requesterror_noconnection);
                requestCallback.onRequestFailed(RequestCallback.ERROR_NOCONNECTION, errorInfo);
            } else if (volleyError instanceof ServerError) {
                errorInfo = getString(R.string.requesterror_servererror);
                requestCallback.onRequestFailed(RequestCallback.ERROR_SERVER, errorInfo);
            } else if (volleyError instanceof AuthFailureError || volleyError instanceof NetworkError) {
                errorInfo = getString(R.string.requesterror_other);
                requestCallback.onRequestFailed(RequestCallback.ERROR_OTHER, errorInfo);
            } else {
                // Unrecognized error types pass Volley's own message, which may be null.
                requestCallback.onRequestFailed(RequestCallback.ERROR_OTHER, volleyError.getMessage());
            }
        }
    }
}
