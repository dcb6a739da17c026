/*
 * Runs the first step of password recovery. The user types a phone number and asks for a
 * verification code, which starts a 180-second countdown shown on the verify button. The user then
 * submits the code together with the phone number. A Handler runs the countdown, and shared flags
 * link the phone-field watcher, the countdown runnable, the verify click and submit. When the
 * server accepts the code, APasswordReset opens with the phone and a server-issued validateCode,
 * and its RESULT_OK result is passed back to this activity's own caller.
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
import raldano.freightcarrier.sundry.Code;

import org.json.JSONObject;

public class APasswordFind extends MAct implements Constants {
	
	EditText _et_phone;
	EditText _et_verificationcode;
	Button _bt_submit;
	Button _tv_verify;
	int bg_bt_validate_active;
	int bg_bt_validate_dead;


	/**
	 * Seconds left on the countdown. The tick runnable decrements it and stops once it drops below
	 * zero.
	 */
	private int mCurTime;
	/**
	 * The button shows 180 at once, then 179 down to 0 at one tick per VERIFY_TICK_TIME ms, and
	 * the countdown ends on the 181st tick.
	 */
	private final int VERIFY_COUNTDOWN_TIME = 180;
	private final int VERIFY_TICK_TIME = 1000;
	/**
	 * True while the phone field holds exactly 11 characters, or after onRestart; verify clicks
	 * are ignored while it is false.
	 */
	boolean mIsVerifyButtonActive = false;
	/**
	 * Chooses between the first-request and re-request labels whenever the button is activated.
	 */
	boolean mHasVerifyButtonClickedOnce = false;
	/**
	 * Stops verify from starting a second countdown, and tells handleVerifyButton(false) that one
	 * must be stopped.
	 */
	boolean mIsVerifyButtonCountingDown = false;
	/**
	 * Submit requires this flag. It is set as soon as a code request is sent and cleared only by a
	 * failed request.
	 */
	boolean mPhoneVerified = false;
	/**
	 * Created with the activity, so the countdown ticks run on the thread that created the
	 * activity.
	 */
	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_passwordfind);
		_initActionBar();
		initLayout();
		bg_bt_validate_active = getResources().getColor(R.color.bg_bt_validate_active);
		bg_bt_validate_dead   = getResources().getColor(R.color.bg_bt_validate_dead);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards the reset screen's RESULT_OK data (tel and new password) to this activity's
		// caller and closes, so the whole recovery flow returns at once.
		if(requestCode==Code.ACT_REQUESTCODE_PASSRESET){
			if(resultCode==RESULT_OK){
				this.setResult(RESULT_OK,data);
				finish();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mHandler.removeCallbacksAndMessages(null); // the countdown ends with it
		// On return the button is active with the re-request label whatever the phone field holds,
		// and the cleared counting flag lets verify start a fresh countdown.
		mIsVerifyButtonActive = true;
		mHasVerifyButtonClickedOnce = true;
		mIsVerifyButtonCountingDown = false;
		handleVerifyButton(true);
	}

	private void _initActionBar(){
		TextView _tv_left = (TextView) this.findViewById(R.id._tv_left);
		ImageView _iv_left = (ImageView) this.findViewById(R.id._iv_left);
		View _li_left = this.findViewById(R.id._li_left);
		_tv_left.setVisibility(View.VISIBLE);
		_tv_left.setText(R.string.passwrodfind);
		_iv_left.setImageResource(R.drawable.img_cancel);
		_li_left.setVisibility(View.VISIBLE);
		_li_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void initLayout(){
		_et_phone		= (EditText) this.findViewById(R.id._et_tel);
		_et_verificationcode = (EditText) this.findViewById(R.id._et_verificationcode);
		_bt_submit = (Button) this.findViewById(R.id._bt_submit);
		_tv_verify = (Button) this.findViewById(R.id._tv_verify);
		_bt_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});
		_tv_verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A click on an inactive button only resets the clicked-once flag, so the next
				// activation shows the first-request label.
				if(mIsVerifyButtonActive) {
					mHasVerifyButtonClickedOnce = true;
					verify();
				}
				else{
					mHasVerifyButtonClickedOnce = false;
				}
			}
		});
		// Follows the phone's length; the verify button is enabled at 11 digits
		_et_phone.addTextChangedListener(new TextWatcher() {
			int curLength = 0;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				curLength = s.length();

				// The check is on character count, so any other length, such as 12 or 10,
				// deactivates the button and also ends a running countdown.
				if(curLength==11){
					handleVerifyButton(true);
				}
				else{
					handleVerifyButton(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	/**
	 * Activation only sets the label and a black colour. Deactivation also cuts short a running
	 * countdown and forgets the earlier click.
	 */
	private void handleVerifyButton(boolean isActive){
		if(isActive){
			mIsVerifyButtonActive = true;
			if(mHasVerifyButtonClickedOnce)
				_tv_verify.setText("重新获取");
			else
				_tv_verify.setText("获取验证码");
			_tv_verify.setTextColor(getResources().getColor(R.color.cl_black));
		}
		else{
			if(mIsVerifyButtonCountingDown)
				stopVerifySuddenly();
			mIsVerifyButtonActive = false;
			mHasVerifyButtonClickedOnce = false;
			_tv_verify.setText("获取验证码");
			_tv_verify.setTextColor(getResources().getColor(R.color.txcl_plain));
		}
	}

	/**
	 * With 0 here, the next tick decrements to -1 and takes the end branch, so the countdown stops
	 * within one tick instead of being removed from the handler.
	 */
	private void stopVerifySuddenly(){
		mCurTime = 0;
	}
	private void verify(){
		if(!mIsVerifyButtonCountingDown){
			mIsVerifyButtonCountingDown = true;
			mCurTime = VERIFY_COUNTDOWN_TIME;
			_tv_verify.setText(""+VERIFY_COUNTDOWN_TIME);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mCurTime--;
					// Restores the label according to whether the phone field is still active at
					// the moment the countdown ends.
					if(mCurTime<0){
						if(mIsVerifyButtonActive)
							handleVerifyButton(true);
						else
							handleVerifyButton(false);
						// Cleared only after the label is restored, so a new verify click can
						// start another countdown.
						mIsVerifyButtonCountingDown = false;
					}
					else{
						_tv_verify.setText(""+mCurTime);
						mHandler.postDelayed(this,VERIFY_TICK_TIME);
					}
				}
			}, VERIFY_TICK_TIME);
			// The code request goes out right after the first tick is scheduled, and
			// mPhoneVerified is set before any reply arrives.
			getVerifyCode(_et_phone.getText().toString());
			mPhoneVerified = true;
		}
	}

	private void getVerifyCode(String phoneNumber) {
		LoadJSON lj = new LoadJSON();
		lj.put("userType","0");
		lj.put("tel",phoneNumber);
		_jsonRequest(Request.Method.POST, Constants._FORGETPASSWORD_VCODE, lj.getJSON(), "vcode", false, new RequestCallback() {
			@Override
			public void onRequestSuccess(Object obj) {
				JSONObject json = (JSONObject) obj;
				final JSON temp = new JSON(json);
				// State "0" means success and shows nothing. Any other state shows the server's
				// message.
				if (!temp.getString("state").equals("0")) {
					SweetAlertDialog pDialog = new SweetAlertDialog(APasswordFind.this,
							SweetAlertDialog.ERROR_TYPE);
					pDialog.setTitleText("获取失败")
							.setContentText(temp.getString("message"))
							.show();
				}
			}

			@Override
			public void onRequestFailed(int errorState, String response) {
				// Clearing the flag makes submit reject the user until a new code is requested.
				mPhoneVerified = false;
				SweetAlertDialog pDialog = new SweetAlertDialog(APasswordFind.this,
						SweetAlertDialog.ERROR_TYPE);
				pDialog.setTitleText("服务器错误，请稍后再试")
						.show();
			}
		});
	}

	private boolean submit(){
		String tel = _et_phone.getText().toString();
		String vcode = _et_verificationcode.getText().toString();
		// Checks run in order: a code must have been requested, then the code field must be
		// non-empty. The phone text is read at submit time.
		if(!mPhoneVerified){
			SweetAlertDialog pDialog = new SweetAlertDialog(APasswordFind.this,
					SweetAlertDialog.ERROR_TYPE);
			pDialog.setTitleText(getResources().getString(R.string.hasyetverified)).show();
		}else if(CharacterCheck.isNull(vcode)){
			SweetAlertDialog pDialog = new SweetAlertDialog(APasswordFind.this,
					SweetAlertDialog.ERROR_TYPE);
			pDialog.setTitleText(getResources().getString(R.string.hasyetinputvcode)).show();
		}else{
			LoadJSON lj = new LoadJSON();
			lj.put("userType","0");
			lj.put("tel",tel);
			lj.put("vcode",vcode);
			final SweetAlertDialog pDialog = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
			pDialog.setTitleText("正在提交");
			pDialog.setCancelable(false);
			pDialog.show();
			_jsonRequest(Request.Method.POST, Constants._FORGOT_PASSWORD, lj.getJSON(), "PasswordFind", false, new MAct.RequestCallback() {
				@Override
				public void onRequestSuccess(Object obj) {
					pDialog.cancel();
					_bt_submit.setClickable(true);
					JSONObject json = (JSONObject) obj;
					final JSON temp = new JSON(json);
					// On success the phone and the server's validateCode are sent as a JSON string
					// in the "data" extra, which APasswordReset parses.
					if (temp.getString("state").equals("0")) {
						Intent passwordreset = new Intent(getApplicationContext(),APasswordReset.class);
						LoadJSON lj = new LoadJSON();
						lj.put("tel",tel);
						lj.put("validateCode",temp.getString("validateCode"));
						passwordreset.putExtra("data",lj.getJSONString());
						startActivityForResult(passwordreset,Code.ACT_REQUESTCODE_PASSRESET);
					} else {
						_bt_submit.setClickable(true);
						SweetAlertDialog pDialog = new SweetAlertDialog(APasswordFind.this,
								SweetAlertDialog.ERROR_TYPE);
						pDialog.setTitleText(temp.getString("message"))
								.show();
					}
				}

				@Override
				public void onRequestFailed(int errorState, String response) {
					pDialog.cancel();
					SweetAlertDialog pDialog = new SweetAlertDialog(APasswordFind.this,
							SweetAlertDialog.ERROR_TYPE);
					pDialog.setTitleText(response).show();
					_bt_submit.setClickable(true);
				}
			});
			// Submit stays unclickable until one of the callbacks above makes it clickable again.
			_bt_submit.setClickable(false);
			// True means the request was sent; false means a check failed. The click listener
			// ignores the value.
			return true;
		}
		return false;
	}
}
