/*
 * Registration screen: the user enters a phone number, a verification code, a password twice and
 * an optional invite code. Tapping the verify label checks the number, starts a 180-tick countdown
 * on mHandler and posts a code request; either response zeroes mCurTime so the countdown ends on
 * its next tick. The register button checks the fields in a fixed order and posts the
 * registration. On a state of "0" it hands tel and password back to the caller as the activity
 * result and finishes. mCurTime and the flags are shared between the countdown runnable and the
 * request callbacks, all on the main thread.
 */
package raldano.freightcarrier.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;

import raldano.freightcarrier.Constants;
import raldano.freightcarrier.MAct;
import raldano.freightcarrier.js.JSON;
import raldano.freightcarrier.js.LoadJSON;
import raldano.freightcarrier.sundry.CharacterCheck;

import org.json.JSONObject;

public class ARegist extends MAct implements Constants {

    EditText _et_tel;// 手机号码输入框
    EditText _et_password;// 密码输入框
    EditText _et_verificationcode;// 验证码输入框
    EditText _et_invaticode;//邀请码
    EditText _et_confirm;// 确认密码
    Button _bt_regist;// 注册按钮
    TextView _tv_verify;// 获取验证码按钮
    /**
     * Read from color resources in onCreate, after initLayout.
     */
    int bg_bt_validate_active;
    int bg_bt_validate_dead;
    /**
     * Seconds left in the countdown; the verify runnable decrements it each tick, and the
     * countdown ends once it drops below zero.
     */
    private int mCurTime;
    /**
     * With one tick every VERIFY_TICK_TIME ms (1000), 180 ticks keep the label counting for about
     * three minutes.
     */
    private final int VERIFY_COUNTDOWN_TIME = 180;
    private final int VERIFY_TICK_TIME = 1000;
    /**
     * Decides how the label looks when a countdown ends: the active style if true, the reset style
     * if false.
     */
    boolean mIsVerifyButtonActive = false;
    boolean mHasVerifyButtonClickedOnce = false;
    /**
     * Set by verify() and cleared when the countdown ends; while true, further taps on the verify
     * label send no new request.
     */
    boolean mIsVerifyButtonCountingDown = false;
    /**
     * Set true once a code has been requested; cleared again when registration fails or the
     * request errors.
     */
    boolean mPhoneVerified = false;
    /**
     * Created with the activity on the main thread, so the countdown runnables it posts run on the
     * UI thread and may touch views.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_regist);
        _initActionBar();
        initLayout();
        bg_bt_validate_active =
                getResources().getColor(R.color.bg_bt_validate_active);
        bg_bt_validate_dead = getResources().getColor(R.color.bg_bt_validate_dead);
        // Starts with an empty code field.
        _et_verificationcode.setText("");

    }

    /**
     * ActionBar初始化
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick, so the runnable cannot update _tv_verify after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void _initActionBar() {
        TextView tvLeft = (TextView) findViewById(R.id._tv_left);
        ImageView ivLeft = (ImageView) findViewById(R.id._iv_left);
        View liLeft = findViewById(R.id._li_left);
        tvLeft.setVisibility(View.VISIBLE);
        tvLeft.setText(R.string.regist);
        ivLeft.setImageResource(R.drawable.img_cancel);
        liLeft.setVisibility(View.VISIBLE);
        liLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initLayout() {
        _et_tel = (EditText) findViewById(R.id._et_tel);
        _et_password = (EditText) findViewById(R.id._et_password);
        _et_verificationcode =
                (EditText) findViewById(R.id._et_verificationcode);
        _et_confirm = (EditText) findViewById(R.id._et_confirm);
        _et_invaticode = (EditText) findViewById(R.id._et_code);
        _bt_regist = (Button) findViewById(R.id._bt_regist);
        _tv_verify = (TextView) findViewById(R.id._tv_verify);
        _tv_verify.setClickable(false);
        _et_tel.addTextChangedListener(new TextWatcher() {
            int curLength = 0;// 输入号码的手机号码位数

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        _bt_regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regist();
            }
        });

        _tv_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty number, then exact length 11, then the countdown
                // guard. For example, a 10-digit number only gets the format warning, and a valid
                // number tapped mid-countdown is ignored.
                String tel = _et_tel.getText().toString();
                if (CharacterCheck.isNull(tel)) {
                    new SweetAlertDialog(ARegist.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getResources().getString(R.string.phonecannotbenull))
                            .show();
                } else if (tel.length() != 11) {
                    new SweetAlertDialog(ARegist.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(
                                    "手机号码格式错误")
                            .show();
                } else if (!mIsVerifyButtonCountingDown) {
                    // verify() runs before the request is sent, so the countdown flag is already
                    // set when the asynchronous response arrives and calls stopVerifySuddenly.
                    verify();
                    getVerifyCode(_et_tel.getText().toString());
                }

            }
        });
    }

    /**
     * Restyles the verify label once a countdown has finished. Active shows the "get again" text
     * if mHasVerifyButtonClickedOnce is set, otherwise the first-time text, in black. Inactive
     * first zeroes any running countdown, then clears both flags and shows the first-time text in
     * the plain color.
     */
    private void handleVerifyButton(boolean isActive) {
        if (isActive) {
            mIsVerifyButtonActive = true;
            if (mHasVerifyButtonClickedOnce) {
                _tv_verify.setText("重新获取");
            } else {
                _tv_verify.setText("获取验证码");
            }
            _tv_verify.setTextColor(getResources().getColor(R.color.cl_black));
        } else {
            if (mIsVerifyButtonCountingDown)
                stopVerifySuddenly();
            mIsVerifyButtonActive = false;
            mHasVerifyButtonClickedOnce = false;
            _tv_verify.setText("获取验证码");
            _tv_verify.setTextColor(getResources().getColor(R.color.txcl_plain));
        }
    }

    /**
     * 发送获取验证码请求
     */
    private void getVerifyCode(String tel) {
        // Request body is userType "0" plus the phone number, posted to Constants._VCODE under the
        // tag "vcode".
        LoadJSON lj = new LoadJSON();
        lj.put("userType", "0");
        lj.put("tel", tel);
        _jsonRequest(Request.Method.POST, Constants._VCODE, lj.getJSON(), "vcode", false, new RequestCallback() {

            @Override
            public void onRequestSuccess(Object result) {
                JSON temp = new JSON((JSONObject) result);
                // 如果验证码请求成功
                if (temp.getString("state").equals("0")) {
                    stopVerifySuddenly();
                    new SweetAlertDialog(ARegist.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("验证码获取成功")
                            .show();

                } else {// 如果验证码请求失败
                    stopVerifySuddenly();
                    new SweetAlertDialog(ARegist.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("验证码获取失败")
                            .show();
                    // On a rejected request, the password, confirmation and code fields are
                    // cleared; the phone number stays.
                    _et_password.setText("");
                    _et_confirm.setText("");
                    _et_verificationcode.setText("");

                }

            }

            @Override
            public void onRequestFailed(int errorCode, String msg) {
                stopVerifySuddenly();
                new SweetAlertDialog(ARegist.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("验证码获取失败")
                        .show();
                // The transport-level failure path also turns the register button back on.
                _bt_regist.setClickable(true);
            }
        });
    }

    /**
     * Does not remove the posted runnable. Setting 0 makes the runnable's next decrement give -1,
     * which takes the end branch, so the countdown stops within one 1000 ms tick.
     */
    private void stopVerifySuddenly() {
        mCurTime = 0;
    }

    /**
     * 验证码 计时器
     */
    private void verify() {
        // The label shows "180" at once. Each tick then shows 179 down to 0, and the tick after
        // "0" (about 181 s in) reaches -1, restyles the label and clears the flag. The runnable
        // reposts itself only while mCurTime is still 0 or more.
        mIsVerifyButtonCountingDown = true;
        mCurTime = VERIFY_COUNTDOWN_TIME;
        _tv_verify.setText(String.valueOf(mCurTime));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCurTime--;
                if (mCurTime < 0) {
                    if (mIsVerifyButtonActive)
                        handleVerifyButton(true);
                    else
                        handleVerifyButton(false);
                    mIsVerifyButtonCountingDown = false;
                } else {
                    _tv_verify.setText(mCurTime + "");
                    mHandler.postDelayed(this, VERIFY_TICK_TIME);
                }
            }
        }, VERIFY_TICK_TIME);
        mPhoneVerified = true;
    }

    /**
     * Returns false at the first failed check and true once the request has been started. Order:
     * phone empty, code empty, password empty, password and confirmation match (both fields
     * cleared on mismatch), then phone length exactly 11.
     */
    private boolean regist() {

        // 获取输入框中的数据用于注册请求数据的传递
        final String tel = _et_tel.getText().toString();
        final String password = _et_password.getText().toString();
        String confirm = _et_confirm.getText().toString();
        final String vcode = _et_verificationcode.getText().toString();
        final String invatiCode = _et_invaticode.getText().toString();
        if (CharacterCheck.isNull(tel)) {
            new SweetAlertDialog(ARegist.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.phonecannotbenull))
                    .show();
            return false;
        } else if (CharacterCheck.isNull(vcode)) {
            new SweetAlertDialog(ARegist.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.hasyetinputvcode))
                    .show();
            return false;
        } else if (CharacterCheck.isNull(password)) {
            new SweetAlertDialog(ARegist.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.passwordcannotbenull))
                    .show();
            return false;
        } else if (!CharacterCheck.passwordCheck(password, confirm)) {
            new SweetAlertDialog(ARegist.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.passwordconfirmcheckerror))
                    .show();
            _et_password.setText("");
            _et_confirm.setText("");
            return false;
        } else if (tel.length() != 11) {
            new SweetAlertDialog(ARegist.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(
                            "手机号码格式错误")
                    .show();
            return false;
        }
        // Registration body: userType "0", tel, password, vcode and invatiCode, where the last may
        // be an empty string.
        LoadJSON lj = new LoadJSON();
        lj.put("userType", "0");
        lj.put("tel", tel);
        lj.put("password", password);
        lj.put("vcode", vcode);
        lj.put("invatiCode", invatiCode);

        // Not cancelable, so the user cannot dismiss it; only the success and failure callbacks
        // close it.
        final SweetAlertDialog pDialog = new SweetAlertDialog(ARegist.this,
                SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("正在注册");
        pDialog.setCancelable(false);
        pDialog.show();

        _jsonRequest(Request.Method.POST, Constants._REGISTER, lj.getJSON(), "regist", false, new RequestCallback() {
            @Override
            public void onRequestSuccess(Object result) {
                JSON temp = new JSON((JSONObject) result);

                // 如果返回的状态state为0注册成功
                if (temp.getString("state").equals("0")) {

                    // 将注册成功后tel和password传递给上个页面
                    Intent i = new Intent();
                    // Registered credentials are returned to the calling activity with RESULT_OK,
                    // before this screen closes.
                    i.putExtra("tel", tel);
                    i.putExtra("password", password);
                    setResult(RESULT_OK, i);
                    pDialog.cancel();
                    finish();

                } else {// 否则注册失败提示失败信息
                    // A server-side rejection re-enables the button, shows the server's message
                    // and clears every field, the phone number included.
                    _bt_regist.setClickable(true);
                    mPhoneVerified = false;
                    pDialog.cancel();
                    new SweetAlertDialog(ARegist.this, SweetAlertDialog.ERROR_TYPE).setTitleText(temp.getString("message")).show();
                    _et_tel.setText("");
                    _et_password.setText("");
                    _et_confirm.setText("");
                    _et_verificationcode.setText("");
                }
            }

            @Override
            public void onRequestFailed(int responseCode, String whatWentWrong) {
                pDialog.cancel();
                mPhoneVerified = false;
                new SweetAlertDialog(ARegist.this, SweetAlertDialog.ERROR_TYPE).setTitleText(whatWentWrong).show();
                _bt_regist.setClickable(true);
            }
        });
        // Disabled only after the request has been started; both failure callbacks turn it back
        // on, and success closes the screen.
        _bt_regist.setClickable(false);
        return true;
    }
}
