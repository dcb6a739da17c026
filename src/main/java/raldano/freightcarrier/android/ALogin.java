/*
 * Login screen that checks the phone and password fields, posts them to the login endpoint and,
 * when the server answers with state "0", stores the credentials and reply, returns RESULT_OK to
 * its caller and finishes. After a good login it starts one background thread that asks the server
 * for unpushed messages every 30 seconds and turns each one into a system notification. The thread
 * is kept in a static field so it outlives the activity, and a later good login interrupts it
 * before starting a new one. Registration and password recovery are opened for a result so the
 * credentials they return can refill the form.
 */
package raldano.freightcarrier.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;

import raldano.freightcarrier.Constants;
import raldano.freightcarrier.MAct;
import raldano.freightcarrier.android.receiver.MessageReceiver;
import raldano.freightcarrier.dao.FileUtils;
import raldano.freightcarrier.js.JA;
import raldano.freightcarrier.js.JSON;
import raldano.freightcarrier.js.LoadJSON;
import raldano.freightcarrier.sundry.CharacterCheck;
import raldano.freightcarrier.sundry.Code;

import org.json.JSONObject;

public class ALogin extends MAct implements Constants {

    EditText _et_tel, _et_password;
    Button _bt_login;
    TextView _tv_forgetpassword;
    /**
     * Rebuilt for each notification; holds the layout that shows the message text.
     */
    private RemoteViews contentView = null;
    /**
     * Collects every message the poller has received, across all polls, and is never cleared here;
     * its length feeds the notification id in notificationMessage.
     */
    JA list = new JA();
    /**
     * Set by startThread from the stored login and read by the poller on each round.
     */
    String userId = null;
    /**
     * Static so a new ALogin instance can still reach and interrupt the thread started by an
     * earlier one.
     */
    private static Thread poller; // the last login's; a new login stops it

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        _initActionBar();
        initLayout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration and password recovery both return the phone number and password as extras,
        // which are copied into the form so the user only has to tap login; other request codes or
        // a cancelled result leave the fields untouched.
        if (resultCode == RESULT_OK
                && (requestCode == Code.ACT_REQUESTCODE_REGIST || requestCode == Code.ACT_REQUESTCODE_PASSFIND)) {
            _et_tel.setText(data.getStringExtra("tel"));
            _et_password.setText(data.getStringExtra("password"));
        }
    }

    /**
     * The left item closes this screen; the right text opens registration for a result, which
     * onActivityResult handles.
     */
    private void _initActionBar() {
        TextView tvLeft = (TextView) this.findViewById(R.id._tv_left);
        ImageView ivLeft = (ImageView) this.findViewById(R.id._iv_left);
        View liLeft = this.findViewById(R.id._li_left);
        tvLeft.setVisibility(View.VISIBLE);
        tvLeft.setText("登录");
        ivLeft.setImageResource(R.drawable.img_cancel);
        liLeft.setVisibility(View.VISIBLE);
        liLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvRight = (TextView) this.findViewById(R.id._tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.regist);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ALogin.this.startActivityForResult(new Intent(
                        getApplicationContext(), ARegist.class),
                        Code.ACT_REQUESTCODE_REGIST);
            }
        });
    }

    private void initLayout() {
        _tv_forgetpassword = (TextView) findViewById(R.id._tv_forgetpassword);
        _et_tel = (EditText) findViewById(R.id._et_tel);
        _et_password = (EditText) findViewById(R.id._et_password);
        _bt_login = (Button) findViewById(R.id._bt_login);

        _bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        _tv_forgetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(),
                        APasswordFind.class), Code.ACT_REQUESTCODE_PASSFIND);
            }
        });
    }

    /**
     * Storage goes through the FileUtils singleton: persistent saves tel, password and the server
     * reply after a good login, flushLoginInfo resets the stored login after a rejected or failed
     * one, and getLoginId reads the id that startThread polls with.
     */
    private void persistent(String tel, String password, JSON json) {
        FileUtils fu = FileUtils.getInstance(ALogin.this);
        fu.storeLoginInfo(tel, password, json);
    }

    private void flushLoginInfo() {
        FileUtils fu = FileUtils.getInstance(ALogin.this);
        fu.freshLoginInfo();
    }

    private String getLoginId() {
        FileUtils fu = FileUtils.getInstance(ALogin.this);
        return fu.getLoginID();
    }

    /**
     * Returns false when a field is empty, after closing the progress dialog and showing an error;
     * returns true as soon as the request is sent, before any answer. The button is made
     * unclickable while the request is pending and clickable again on both failure paths, so
     * repeated taps do not send overlapping requests.
     */
    private boolean login() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this,
                SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("正在登录....");
        pDialog.setCancelable(false);
        pDialog.show();

        LoadJSON lj = new LoadJSON();
        final String tel = _et_tel.getText().toString();
        final String password = _et_password.getText().toString();
        // The phone is checked first, so with both fields empty only the phone error is shown.
        if (CharacterCheck.isNull(tel)) {
            pDialog.cancel();
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText(
                    getResources().getString(R.string.phonecannotbenull)).show();
        } else if (CharacterCheck.isNull(password)) {
            pDialog.cancel();
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText(
                    getResources().getString(R.string.passwordcannotbenull)).show();
        } else {
            lj.put("userType", "0");
            lj.put("tel", tel);
            lj.put("password", password);
            _jsonRequest(Request.Method.POST, Constants._LOGIN,
                    lj.getJSON(), "login",
                    false, new RequestCallback() {
                        @Override
                        public void onRequestSuccess(Object result) {
                            JSON temp = new JSON((JSONObject) result);
                            // Only state "0" counts as success; any other state clears the stored
                            // login and shows the server's message text.
                            if (temp.getString("state").equals("0")) {
                                persistent(tel, password, temp);
                                ALogin.this.setResult(RESULT_OK);
                                pDialog.cancel();
                                // finish only schedules the close, so this callback keeps running
                                // and the poller starts with the id that persistent has just
                                // stored.
                                finish();
                                startThread();
                            } else {
                                flushLoginInfo();
                                pDialog.cancel();
                                new SweetAlertDialog(ALogin.this,
                                        SweetAlertDialog.ERROR_TYPE).setTitleText(
                                        temp.getString("message")).show();
                                _bt_login.setClickable(true);
                            }
                        }

                        @Override
                        public void onRequestFailed(int errorCode, String msg) {
                            flushLoginInfo();
                            pDialog.cancel();
                            new SweetAlertDialog(ALogin.this,
                                    SweetAlertDialog.ERROR_TYPE).setTitleText(msg)
                                    .show();
                            _bt_login.setClickable(true);
                        }
                    });
            _bt_login.setClickable(false);
            return true;
        }
        return false;
    }

    /**
     * userId is read once here; if no id is stored, the loop sends nothing and just sleeps 30
     * seconds at a time. The loop has no other exit than an interrupt: it makes the sleep throw
     * InterruptedException, which ends run, and an interrupt that lands during a request leaves
     * the flag set so the next sleep throws at once.
     */
    public void startThread() {
        userId = getLoginId();
        if (poller != null)
            poller.interrupt();
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        if (!CharacterCheck.isNull(userId)) {
                            String param = "?userId=" + userId;
                            _jsonRequest(
                                    Request.Method.GET,
                                    Constants._GETUNPUSHEDMESSAGE + param, null,
                                    "getMessage",
                                    true,
                                    new RequestCallback() {
                                        @Override
                                        public void onRequestSuccess(Object result) {
                                            JSON j = new JSON((JSONObject) result);
                                            if (j.getString("state").equals("0")) {
                                                JA ja = new JA(j.getString("messageList"));
                                                for (int i = 0; i < ja.length(); i++) {
                                                    // Each message is added before its notification is
                                                    // posted, so list.length() already counts it when
                                                    // the id is computed.
                                                    list.add(ja.getObject(i));
                                                    String orderId = ja.getObject(i).getString("orderId");
                                                    String msgCon = ja.getObject(i).getString("message");
                                                    // Keeps only the text before the first full-width
                                                    // comma and appends a fixed prompt; for "A，B" the
                                                    // notification shows "A" plus the prompt, while a
                                                    // message with no such comma is kept whole.
                                                    String msg = (msgCon.contains("，") ? msgCon.substring(0, msgCon.indexOf("，")) : msgCon) + ",点击进行下一步操作！";
                                                    Log.i("service run suc Id:  ", orderId + "#########********");
                                                    notificationMessage(orderId, msg);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onRequestFailed(int errorCode, String msg) {
                                            Log.i("service run error :  ", "######################******************");
                                        }
                                    });
                        }
                        Thread.sleep(30 * 1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        poller.start();
    }

    /**
     * Builds a notification with a custom layout showing msg; auto-cancel removes it once tapped,
     * and the tap sends a broadcast to MessageReceiver carrying orderId.
     */
    public void notificationMessage(String orderId, String msg) {
        Log.i(" Message service", "Message service foreach");
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationIcon = R.drawable.app;
        CharSequence notificationTitle = "货达通或者专用导航提示信息";
        long when = System.currentTimeMillis();
        Notification notification = new Notification(notificationIcon, notificationTitle, when);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;

        contentView = new RemoteViews(getPackageName(), R.layout.notify_view);
        contentView.setTextViewText(R.id.view_content, msg);
        notification.contentView = contentView;
        Intent intent = new Intent(getApplicationContext(), MessageReceiver.class);
        intent.putExtra("orderId", orderId);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The request code is the orderId hash, so notifications for the same order share one
        // PendingIntent whose extras FLAG_UPDATE_CURRENT refreshes; different orders get separate
        // intents unless their hashes collide.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), orderId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;
        if (null != notification) {
            long thisTime = System.currentTimeMillis();
            // The cast keeps only the low 32 bits of the time; adding the list size separates ids
            // within one poll: if list held 2 entries and a poll brings 3 messages in the same
            // millisecond t, their ids are t+3, t+4 and t+5.
            mNotificationManager.notify((int) thisTime + list.length(), notification); // one poll's messages share a millisecond
        }
    }

}
