/*
 * Changes the password of a known user. The phone field is filled in and locked when the
 * application object supplies a telephone number. After local checks on the fields, submit posts
 * the phone, old password and new password. The network callback does not touch the UI directly:
 * it stores the server message in msgStr and sends code 1 (success) or 2 (failure) to a Handler.
 * The Handler closes the progress dialog and shows the result dialog, and on success closing that
 * dialog finishes the activity.
 */
package raldano.freightcarrier.android;

import com.android.volley.Request;

import raldano.freightcarrier.Constants;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import raldano.freightcarrier.FreightCarrierApp;
import raldano.freightcarrier.MAct;
import raldano.freightcarrier.js.JSON;
import raldano.freightcarrier.js.LoadJSON;
import raldano.freightcarrier.sundry.CharacterCheck;

import org.json.JSONObject;

public class APasswordModify extends MAct{

	EditText _et_originalpassword;
	EditText _et_newpassword;
	EditText _et_confirm;
	EditText _et_phonenum;
	EditText _et_id;
	
	Button _bt_submit;

	String msgStr = "";
	/**
	 * Code 1 shows a success dialog whose confirm button finishes the activity. Code 2 shows an
	 * error dialog and keeps the screen. msgStr must be set before the message is sent.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				dismissProgressDialog();
				showStateDialog(msgStr,true,true);
				break;
			case 2:
				dismissProgressDialog();
				showStateDialog(msgStr,false,false);
				break;
			default:break;
			}
		}
	};
	/**
	 * Holds the latest progress dialog so the handler can cancel it. It is null before the first
	 * submit, which dismissProgressDialog allows for.
	 */
	SweetAlertDialog pProgressDialog = null,pStateDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.act_passwordmodify);
		_initActionBar();
		initLayout();
	}

	private void _initActionBar(){
		TextView _tv_left = (TextView) this.findViewById(R.id._tv_left);
		ImageView _iv_left = (ImageView) this.findViewById(R.id._iv_left);
		View _li_left = this.findViewById(R.id._li_left);
		_tv_left.setVisibility(View.VISIBLE);
		_tv_left.setText(R.string.passwordmodify);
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
		_et_phonenum = (EditText) findViewById(R.id._et_phonenum);
		_et_originalpassword = (EditText) findViewById(R.id._et_originalpassword);
		_et_newpassword = (EditText) findViewById(R.id._et_newpassword);
		_et_confirm = (EditText) findViewById(R.id._et_confirm);
		_bt_submit = (Button) findViewById(R.id._bt_submit);
		_bt_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});
		// A non-empty stored telephone number is shown and the field is disabled. Otherwise the
		// user types the number.
		String telphone = ((FreightCarrierApp)getApplication()).getTelephone();
		if(!CharacterCheck.isNull(telphone)){
			_et_phonenum.setText(telphone);
			_et_phonenum.setEnabled(false);
		}
	}

	private void dismissProgressDialog(){
		if(pProgressDialog!=null)
			pProgressDialog.cancel();
	}
	private void showProgressDialog(String title){
		pProgressDialog = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
		pProgressDialog.setCancelable(false);
		pProgressDialog.setTitleText(title);
		pProgressDialog.show();
	}
	/**
	 * The confirm button cancels the dialog, and also finishes the activity when isNeedFinish is
	 * true.
	 */
	private void showStateDialog(String title,boolean isSucceed,final boolean isNeedFinish){
		pStateDialog = new SweetAlertDialog(this,isSucceed?SweetAlertDialog.SUCCESS_TYPE:SweetAlertDialog.ERROR_TYPE);
		pStateDialog.setTitleText(title);
		pStateDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.cancel();
				if(isNeedFinish)
					finish();
			}
		});
		pStateDialog.show();
	}
	private void submit(){
		String tel = _et_phonenum.getText().toString();
		String oldPassword = _et_originalpassword.getText().toString();
		String newPassword = _et_newpassword.getText().toString();
		String confirmPwd = _et_confirm.getText().toString();

		// Checks run in order: old password, phone, new password, then whether confirm matches.
		// For example, new "abc" with confirm "abd" stops at the last check.
		boolean isPasswordAvailable = oldPassword != null && !oldPassword.equals("") && oldPassword.length() != 0;
		boolean isTelphoneAvailable = tel != null && !tel.equals("") && tel.length() != 0;
		if(!isPasswordAvailable){
			new SweetAlertDialog(this,
					SweetAlertDialog.ERROR_TYPE)
					.setTitleText("原始密码不能为空！")
					.show();
		}else if(!isTelphoneAvailable){
			new SweetAlertDialog(this,
					SweetAlertDialog.ERROR_TYPE)
					.setTitleText("手机号为空，或输入格式不合法！")
					.show();
		}else if (CharacterCheck.isNull(newPassword)) {
			new SweetAlertDialog(this,
					SweetAlertDialog.ERROR_TYPE)
					.setTitleText("新密码不能为空！")
					.show();
		}else if (!newPassword.equals(confirmPwd)) {
			new SweetAlertDialog(this,
					SweetAlertDialog.ERROR_TYPE)
					.setTitleText("您输入的确认密码与新密码不同！")
					.show();
			// Only the confirm field is cleared, so the user retypes just that field.
			_et_confirm.setText("");
		} else {
			LoadJSON lj =new  LoadJSON();
			lj.put("tel", tel);
			lj.put("userType", "0");
			lj.put("oldPassword", oldPassword);
			lj.put("newPassword", newPassword);
			// The progress dialog stays up until the handler receives code 1 or 2.
			showProgressDialog("正在提交...");
			_jsonRequest(Request.Method.POST, Constants._MODIFY_PASSWORD, lj.getJSON(), "密码修改", false, new MAct.RequestCallback() {
				@Override
				public void onRequestSuccess(Object obj) {
					JSONObject json=(JSONObject)obj;
					JSON temp = new JSON(json);
					if(temp.getString("state").equals("0"))
					{
						// Obtained from this handler, so the message is delivered to handleMessage
						// above.
						Message m = handler.obtainMessage();
						m.what = 1;
						msgStr = temp.getString("message");
						handler.sendMessage(m);
					}
					else{
						Message m = handler.obtainMessage();
						m.what = 2;
						msgStr = temp.getString("message");
						handler.sendMessage(m);
					}
				}

				@Override
				public void onRequestFailed(int errorState, String response) {
					// msgStr is not updated here, so the error dialog shows the last stored
					// message, or an empty title on a first failure.
					Message m = handler.obtainMessage();
					m.what = 2;
					handler.sendMessage(m);
				}
			});
		}
	}
}
