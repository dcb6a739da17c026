/*
 * Collects a free-text suggestion and posts it as JSON to the feedback endpoint, showing a
 * progress dialog while the request runs. The request callback does not touch dialogs itself: it
 * sends message 1 for success or 2 for any failure to handler, which closes the progress dialog
 * and shows a result dialog. Confirming that result dialog closes the activity in both cases.
 * Input shorter than five characters is rejected before any request is sent.
 */
package raldano.freightcarrier.android;

import com.android.volley.Request;

import raldano.freightcarrier.Constants;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import raldano.freightcarrier.MAct;
import raldano.freightcarrier.js.JSON;
import raldano.freightcarrier.js.LoadJSON;

import org.json.JSONObject;

public class AFeedback extends MAct implements View.OnClickListener{
    EditText _et_feedback;
    Button _bt_submit;

    /**
     * The progress dialog is kept in a field so the handler can cancel it when the outcome
     * arrives.
     */
    SweetAlertDialog pProgressDialog = null, pStateDialog = null;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper.
     * Message 1 means state "0"; message 2 means any other state or a failed request. Both pass
     * goback as true, so the activity finishes once either dialog is confirmed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    dismissProgressDialog();
                    showStateDialog("提交成功",true,true);
                    break;
                case 2:
                    dismissProgressDialog();
                    showStateDialog("服务器错误，请稍后再试",false,true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_afeedback);
        _initActionBar();
        _et_feedback = (EditText)findViewById(R.id._et_feedback);
        _bt_submit = (Button)findViewById(R.id._bt_submit);
        _bt_submit.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_afeedback, menu);
        return true;
    }

    private void _initActionBar(){
        TextView _tv_center = (TextView)findViewById(R.id._tv_center);
        _tv_center.setVisibility(View.VISIBLE);
        _tv_center.setText("提交建议");

        View _li_left = findViewById(R.id._li_left);
        _li_left.setVisibility(View.VISIBLE);
        _li_left.setOnClickListener(this);

        ImageView _iv_left = (ImageView)findViewById(R.id._iv_left);
        _iv_left.setImageResource(R.drawable.img_back);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showProgressDialog(String title){
        pProgressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pProgressDialog.setCancelable(false);

        pProgressDialog.setTitleText(title);
        pProgressDialog.show();
    }

    private void dismissProgressDialog(){
        // The null check covers a call made before any progress dialog was shown.
        if(pProgressDialog != null){
            pProgressDialog.cancel();
        }
    }

    /**
     * The confirm listener cancels the dialog first and finishes the activity only when goback is
     * true.
     */
    private void showStateDialog(String title, boolean success, final boolean goback){
        int i = success ? SweetAlertDialog.SUCCESS_TYPE:SweetAlertDialog.ERROR_TYPE;
        pStateDialog = new SweetAlertDialog(this, i);

        pStateDialog.setTitleText(title);
        pStateDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
                if(goback == true){
                    finish();
                }
            }
        });
        pStateDialog.show();
    }

    private void submit(){
        // Length counts every character including spaces, so "abcd" (4) is rejected and "abcde"
        // (5) is sent.
        if(_et_feedback.getText().toString().length() < 5){
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText("请至少输入5个字符").show();
        }else{
            LoadJSON lj = new LoadJSON();
            // userId and userType are fixed strings here; only content comes from the input.
            lj.put("userId","0");
            lj.put("userType","1");
            lj.put("content",_et_feedback.getText().toString());
            // The progress dialog is shown before the request starts, so the handler always has
            // one to cancel when a message arrives.
            showProgressDialog("正在提交...");
            _jsonRequest(Request.Method.POST, Constants.FEEDBACK, lj.getJSON(), "feedback", false, new RequestCallback() {
                @Override
                public void onRequestSuccess(Object result) {
                    JSON j = new JSON((JSONObject)result);
                    // Only state "0" counts as success; any other state takes the same path as a
                    // failed request.
                    if(j.getString("state").equals("0"))
                    {
                        Message m = handler.obtainMessage();
                        m.what = 1;
                        handler.sendMessage(m);
                    }else{
                        Message m = handler.obtainMessage();
                        m.what = 2;
                        handler.sendMessage(m);
                    }
                }

                @Override
                public void onRequestFailed(int errorCode, String msg) {
                    Message m = handler.obtainMessage();
                    m.what = 2;
                    handler.sendMessage(m);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id._li_left:
                finish();
                break;
            case R.id._bt_submit:
                submit();
                break;
        }
    }
}
