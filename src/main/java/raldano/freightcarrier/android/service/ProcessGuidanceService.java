/*
 * Checks the server for a delivery still waiting on the logged-in carrier: first four seconds
 * after start, then every five minutes. When one is found, a system-level dialog offers to open
 * the delivery check screen. Each cycle the poller thread reads the login id from the application
 * and queues a GET through _jsonRequest. A matching response stores the bid in cyzBid and posts
 * message 1 to handler, which shows the dialog on the thread that created the service. The
 * isNeedReqest and isNeedShowWindow flags suppress further requests and dialogs until a dialog
 * button is pressed.
 */
package raldano.freightcarrier.android.service;

import raldano.freightcarrier.Constants;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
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

import raldano.freightcarrier.FreightCarrierApp;
import raldano.freightcarrier.android.AOrderCheck;
import raldano.freightcarrier.android.R;
import raldano.freightcarrier.js.JSON;
import raldano.freightcarrier.net.SingletonRequestQueue;
import raldano.freightcarrier.sundry.CharacterCheck;

import org.json.JSONObject;

public class ProcessGuidanceService extends Service {
    RequestQueue mRequestQueue;
    String userId;
    /**
     * Bid from the most recent matching response; the confirm button reads it.
     */
    JSON cyzBid;
    /**
     * Cleared when the dialog opens and set again by either dialog button, so cycles skip the
     * request while a prompt is on screen.
     */
    private boolean isNeedReqest = true;
    /**
     * Also cleared when the dialog opens, so a handler message arriving while the prompt is open
     * does not show a second dialog.
     */
    private boolean isNeedShowWindow = true;
    private RemoteViews contentView = null;
    private Thread poller;
    /**
     * Created while the service object is constructed, so it is bound to that thread's looper, and
     * showPromptWindow runs there rather than on the poller thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 是否显示窗口
                    if (isNeedShowWindow) {
                        showPromptWindow();
                    }
                    Log.i("push_service", "show function call.*********###");
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 我的过程导航服务
        Log.i("process service ", "my process  service onCreate");
    }

    /**
     * 开始启动服务
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (poller != null)
            poller.interrupt();
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first check waits four seconds; later checks follow every 300000 ms,
                    // that is five minutes.
                    Thread.sleep(4000);
                    while (true) {
                        // Read again each cycle, so a login or logout takes effect without
                        // restarting the service.
                        userId = ((FreightCarrierApp) getApplication()).getLoginId();
                        if (!CharacterCheck.isNull(userId)) {
                            String param = "?cyzId=" + userId;
                            if (isNeedReqest) {     // 是否需要请求
                                _jsonRequest(Request.Method.GET, Constants.GET_DELIVERYBID + param, null, "getMessage", true, new RequestCallback() {
                                    @Override
                                    public void onRequestSuccess(Object object) {
                                        JSON json = new JSON((JSONObject) object);
                                        // A prompt is raised only when state is "0" and flag is
                                        // "1"; other responses and all failures are dropped
                                        // silently.
                                        if (json.getString("state").equals("0") && json.getString("flag").equals("1")) {
                                            cyzBid = new JSON(json.getString("cyzBid"));
                                            // Sending message 1 moves dialog creation from the
                                            // response callback onto the handler's thread.
                                            Message msg = handler.obtainMessage();
                                            msg.what = 1;
                                            handler.sendMessage(msg);
                                        }
                                    }

                                    @Override
                                    public void onRequestFailed(int errorCode, String errorMessage) {
                                    }
                                });
                            }
                        }
                        // An interrupt from onStart or onDestroy during either sleep throws
                        // InterruptedException and ends the thread.
                        Thread.sleep(300000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });
        poller.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (poller != null)
            poller.interrupt();
        Log.i("push_service", "push_service destroy");
    }

    public void showPromptWindow() {
        // Both flags are cleared before the dialog is built, so cycles during its display skip the
        // request, and a pending handler message shows nothing.
        isNeedShowWindow = false;
        isNeedReqest = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
        builder.setTitle("提示信息");
        builder.setMessage("有未确定交货的订单，请向发货方索取回执码!");
        // Declining resets both flags; the next cycle, up to five minutes later, asks again.
        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isNeedShowWindow = true;
                isNeedReqest = true;
            }
        });
        builder.setPositiveButton("确定交货", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), AOrderCheck.class);
                // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The stored bid goes to AOrderCheck as a JSON string under "data".
                intent.putExtra("data", cyzBid.toString());
                startActivity(intent);
                isNeedShowWindow = true;
                isNeedReqest = true;
            }
        });
        Dialog dialog = builder.create();
        // A dialog started from a service has no activity window, so it gets the system alert
        // window type before it is shown.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * 请求回调接口
     */
    protected interface RequestCallback {
        /**
         * handleRequestError passes these codes to onRequestFailed; this service's own callback
         * ignores them.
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
            // Filled in on the first call and reused by later calls.
            mRequestQueue = SingletonRequestQueue.getInstance(this);
        }
        // The success listener hands the JSONObject to the callback; the error listener prints the
        // stack trace and defers to handleRequestError.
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

        // Timeout comes from Constants, with one retry. The 1.0 multiplier makes Volley double
        // that timeout for the retry.
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT_LIMIT, 1, 1.0f));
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
