/*
 * Finishes password recovery. It reads the phone number and the server's validateCode from the
 * JSON "data" extra sent by APasswordFind, and asks for the new password twice. After local checks
 * it posts userType, tel, password and validateCode. On state "0" it returns tel and password as
 * RESULT_OK extras, which APasswordFind forwards to its own caller.
 */
package raldano.freightcarrier.android;

import android.content.Intent;
import android.os.Bundle;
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

public class APasswordReset extends MAct implements Constants{

	EditText _et_newpassword;
	EditText _et_confirm;
	Button _bt_submit;

	/**
	 * Both are filled from the intent in onCreate and sent unchanged with the reset request.
	 */
	String _tel;
	String _feedbackcode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_passwordreset);
		Intent intent = getIntent();
		// Expects the "data" string that APasswordFind builds, holding "tel" and "validateCode"
		// keys.
		JSON json = new JSON(intent.getStringExtra("data"));
		_feedbackcode = json.getString("validateCode");
		_tel = json.getString("tel");
		_initActionBar();
		initLayout();
	}
	
	private void _initActionBar(){
		TextView _tv_left = (TextView) this.findViewById(R.id._tv_left);
		ImageView _iv_left = (ImageView) this.findViewById(R.id._iv_left);
		View _li_left = this.findViewById(R.id._li_left);
		_tv_left.setVisibility(View.VISIBLE);
		_tv_left.setText(R.string.passwordreset);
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
		_et_newpassword = (EditText) this.findViewById(R.id._et_newpassword);
		_et_confirm = (EditText)this.findViewById(R.id._et_confirm);
		_bt_submit = (Button)this.findViewById(R.id._bt_submit);
		_bt_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});
	}
	private boolean submit()
	{
		final String password = _et_newpassword.getText().toString();
		String confirm =_et_confirm.getText().toString();
		if (CharacterCheck.isNull(password))
		{
			SweetAlertDialog pDialog = new SweetAlertDialog(APasswordReset.this,
					SweetAlertDialog.ERROR_TYPE);
			pDialog.setTitleText(getResources().getString(R.string.passwordcannotbenull)).show();
		}
		else if(!CharacterCheck.passwordCheck(password, confirm))
		{
			SweetAlertDialog pDialog = new SweetAlertDialog(APasswordReset.this,
					SweetAlertDialog.ERROR_TYPE);
			pDialog.setTitleText(getResources().getString(R.string.passwordconfirmcheckerror)).show();
		}else{
			LoadJSON lj = new LoadJSON();

			lj.put("userType", "0");
			lj.put("tel", _tel);
			lj.put("password", password);
			lj.put("validateCode",_feedbackcode);

			_jsonRequest(Request.Method.POST, Constants._RESET_PASSWORD, lj.getJSON(), "PasswordReset", false, new MAct.RequestCallback() {
				@Override
				public void onRequestSuccess(Object obj) {
					JSONObject json=(JSONObject)obj;
					JSON temp = new JSON(json);
					// State "0" hands the new credentials back to the caller and closes. Any other
					// state shows the server message and lets the user retry.
					if(temp.getString("state").equals("0"))
					{
						Intent intent = new Intent();
						intent.putExtra("tel",_tel);
						intent.putExtra("password",password);
						setResult(RESULT_OK , intent);
						finish();
					}
					else{
						_bt_submit.setClickable(true);
						SweetAlertDialog pDialog = new SweetAlertDialog(APasswordReset.this,
								SweetAlertDialog.ERROR_TYPE);
						pDialog.setTitleText(temp.getString("message")).show();

					}
				}

				@Override
				public void onRequestFailed(int errorState, String response) {
					SweetAlertDialog pDialog = new SweetAlertDialog(APasswordReset.this,
							SweetAlertDialog.ERROR_TYPE);
					pDialog.setTitleText(response).show();
					// Re-enables submit after a network failure so the user can retry.
					_bt_submit.setClickable(true);
				}
			});
			// Submit stays unclickable until a failure path makes it clickable again; on success
			// the activity finishes.
			_bt_submit.setClickable(false);
			// True means the request was sent; false means a check failed. The click listener
			// ignores the value.
			return true;}
		return false;
	}
	
}
