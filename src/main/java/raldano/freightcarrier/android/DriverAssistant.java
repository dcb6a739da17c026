/*
 * Screen with a back control that closes it and one tappable area that only shows a warning
 * dialog; the title bar's centre text is filled in after the layout is set.
 */
package raldano.freightcarrier.android;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import raldano.freightcarrier.MAct;

public class DriverAssistant extends MAct implements android.view.View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.driver_assistant);
		
		View _li_left = findViewById(R.id._li_left);		
		_li_left.setVisibility(View.VISIBLE);
		_li_left.setOnClickListener(this);
		
		// The whole layout is made clickable, so a tap anywhere in it reaches onClick and raises
		// the warning dialog.
		LinearLayout ly = (LinearLayout) findViewById(R.id.im_layout);
		ly.setOnClickListener(this);
		
		// Runs after setContentView, since the title view is looked up in the inflated layout.
		_initActionBar();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id._li_left:
			finish();
			break;
		case R.id.im_layout:
			new SweetAlertDialog(DriverAssistant.this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("该板块正在建设中....")
				.show();
			break;
		}
	}
	
	private void _initActionBar()
	{
		TextView _tv_center = (TextView) findViewById(R.id._tv_center);
				
		_tv_center.setVisibility(View.VISIBLE);	
		_tv_center.setText(R.string.driverhelper);
		
	}
}
