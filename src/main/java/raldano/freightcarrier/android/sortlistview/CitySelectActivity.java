/*
 * Lists the names of the cities string-array resource, one line per item, under a title bar with a
 * back button. A tap on a row ends the screen with RESULT_OK.
 */
package raldano.freightcarrier.android.sortlistview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import raldano.freightcarrier.MAct;
import raldano.freightcarrier.android.R;

/**
 * 城市选择: returns the chosen city in the extra "cityName"; back returns no data
 */
public class CitySelectActivity extends MAct implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cityselect);
		((ImageView) findViewById(R.id._iv_left)).setImageResource(R.drawable.img_back);
		findViewById(R.id._li_left).setVisibility(View.VISIBLE);
		findViewById(R.id._li_left).setOnClickListener(this);
		TextView tvCenter = (TextView) findViewById(R.id._tv_center);
		tvCenter.setText(R.string.cityselect);
		tvCenter.setVisibility(View.VISIBLE);

		// Final so the click listener can read it. The adapter shows this same array in the same
		// order.
		final String[] cities = getResources().getStringArray(R.array.cities);
		ListView lv = (ListView) findViewById(R.id._lv);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// position comes from the adapter that was built on cities, so cities[position] is
				// always the tapped row's text.
				data.putExtra("cityName", cities[position]);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// No setResult happens here, so the caller gets the platform's default RESULT_CANCELED
		// with no data.
		if (v.getId() == R.id._li_left)
			finish();
	}
}
