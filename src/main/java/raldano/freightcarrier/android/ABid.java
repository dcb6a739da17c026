/*
 * Popup-style activity that submits a bid for the requirement passed in the "data" intent extra.
 * On OK, submit builds a JSON body from that data and the logged-in id and posts it to
 * Constants._DOBID. The request callback only stores the message text in messageStr and posts a
 * code to the Handler. The Handler then closes the progress dialog and shows a success or warning
 * dialog, and confirming that dialog sets result 17 or -17 and finishes.
 */
package raldano.freightcarrier.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.volley.Request;

import cn.pedant.SweetAlert.SweetAlertDialog;

import raldano.freightcarrier.Constants;
import raldano.freightcarrier.FreightCarrierApp;
import raldano.freightcarrier.MAct;
import raldano.freightcarrier.R;
import raldano.freightcarrier.js.JSON;
import raldano.freightcarrier.js.LoadJSON;

import org.json.JSONObject;

public class ABid extends MAct implements View.OnClickListener, Constants {
    /**
     * Parsed once in init from the "data" extra; submit reads its id and price.
     */
    JSON mOriginalData;
    SweetAlertDialog pProgressDialog = null, pStateDialog = null;
    /**
     * The request callback writes this before it posts a message, and the handler reads it for the
     * failure dialog.
     */
    String messageStr;

    /**
     * Message what 1 means the server accepted the bid; 2 means a rejection or a request failure,
     * shown with messageStr.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dismissProgressDialog();
                    showStateDialog("投标成功", true, true);
                    break;
                case 2:
                    dismissProgressDialog();
                    showStateDialog(messageStr, false, true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_popup_bid);

        // Sizes the window to full width and content height and centers it, so the activity shows
        // like a dialog.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.CENTER);

        init();
    }

    private void init() {
        findViewById(R.id._bt_ok).setOnClickListener(this);
        findViewById(R.id._bt_cancel).setOnClickListener(this);

        mOriginalData = new JSON(getIntent().getStringExtra("data"));
    }

    private void showProgressDialog(String title) {
        pProgressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        // Not cancelable, so it stays until the handler dismisses it after a response.
        pProgressDialog.setCancelable(false);
        pProgressDialog.setTitleText(title);
        pProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (pProgressDialog != null)
            pProgressDialog.cancel();
    }

    private void showStateDialog(String title, final boolean success, final boolean goback) {
        final int dialogType = success ? SweetAlertDialog.SUCCESS_TYPE : SweetAlertDialog.WARNING_TYPE;
        pStateDialog = new SweetAlertDialog(this, dialogType);
        pStateDialog.setTitleText(title);
        pStateDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
                // Each call in this class passes goback true; the caller receives 17 after a
                // success and -17 after a failure.
                if (goback) {
                    if (success)
                        setResult(17);
                    else
                        setResult(-17);
                    finish();
                }
            }
        });
        pStateDialog.show();
    }

    private void submit() {
        LoadJSON lj = new LoadJSON();
        lj.put("requirementId", mOriginalData.getString("id"));
        // bidWeight is sent empty and payTotal is taken from the requirement's price, so the bid
        // amount comes from the passed data, not from user input.
        lj.put("bidWeight", "");
        lj.put("payTotal", mOriginalData.getString("price"));
        String id = ((FreightCarrierApp) getApplication()).getLoginId();
        // With no login id nothing is sent and no dialog appears.
        if (id != null) {
            lj.put("cyzId", id);
            showProgressDialog("正在提交...");
            _jsonRequest(
                    Request.Method.POST,
                    Constants._DOBID,
                    lj.getJSON(),
                    "ABid",
                    true,
                    new RequestCallback() {
                        @Override
                        public void onRequestSuccess(Object result) {
                            JSON j = new JSON((JSONObject) result);
                            messageStr = j.getString("message");
                            // A state of "0" counts as success; any other state shows the server's
                            // message as a warning.
                            if (j.getString("state").equals("0")) {
                                Message m = handler.obtainMessage();
                                m.what = 1;
                                handler.sendMessage(m);
                            } else {
                                Message m = handler.obtainMessage();
                                m.what = 2;
                                handler.sendMessage(m);
                            }
                        }

                        @Override
                        public void onRequestFailed(int errorCode, String msg) {
                            // The error text goes through the same code 2 as a server rejection.
                            messageStr = msg;
                            Message m = handler.obtainMessage();
                            m.what = 2;
                            handler.sendMessage(m);
                        }
                    }
            );
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id._bt_ok:
                submit();
                break;
            case R.id._bt_cancel:
                finish();
                break;
            default:
                break;
        }
    }
}
