/*
 * About screen: a title bar whose back button finishes the screen, and a line made of the app
 * name, " V" and the version name from G. The back control is a layout that is made visible here,
 * and its icon is set here. When the package info can't be read, G returns "", so the line ends in
 * a bare " V".
 */
package raldano.freightcarrier.android;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import raldano.freightcarrier.MAct;
import raldano.freightcarrier.android.util.G;

/**
 * 关于
 */
public class AAbout extends MAct implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);
		((ImageView) findViewById(R.id._iv_left)).setImageResource(R.drawable.img_back);
		findViewById(R.id._li_left).setVisibility(View.VISIBLE);
		findViewById(R.id._li_left).setOnClickListener(this);
		TextView tvCenter = (TextView) findViewById(R.id._tv_center);
		tvCenter.setText(R.string.aboutus);
		tvCenter.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id._tv_versionname)).setText(getString(R.string.app_name) + " V" + G.getVersionName(this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id._li_left)
			finish();
	}
}
