/*
 * Shows a pull-to-refresh list of freight listings fetched from the server, with a row of four
 * tabs that filter it by start city, arrival city, vehicle type and cargo-box length. onCreateView
 * wires the views and makes a first request based on the host FAMain's selectedCity. Each filter
 * change writes one of the four filter fields and calls request(true), which rebuilds the query
 * from them. The JSON response replaces mDataSet, which LVAdapter turns into rows. Row taps open
 * ASourceInfoDetail with the listing id.
 */
package raldano.freightcarrier.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;

import raldano.freightcarrier.Constants;
import raldano.freightcarrier.FreightCarrierApp;
import raldano.freightcarrier.MFra;
import raldano.freightcarrier.android.sortlistview.CitySelectActivity;
import raldano.freightcarrier.js.JA;
import raldano.freightcarrier.js.JSON;
import raldano.freightcarrier.sundry.CharacterCheck;
import raldano.freightcarrier.widgets.MPopup;

import java.net.URLEncoder;

import org.json.JSONObject;

public class FSourceInfo extends MFra implements Constants, View.OnClickListener {
	/** [变量] Fragment布局 */
	View mLayout;
	/** [变量] ListView */
	ListView _lv;
	LVAdapter mLVAdapter;
	GridView _gv;
	SwipeRefreshLayout mSwipeRefreshLayout;

	/** [变量] 原始数据集 */
	JA mDataSet;

	/**
	 * Query filters that request(true) URL-encodes into the listing request; empty means the
	 * parameter is sent with no value.
	 */
	String startAddress = "";
	String arriveAddress = "";
	/**
	 * Holds the selected position in the vehicletypes array as a decimal string, for example "2"
	 * for the third entry, not the type's text.
	 */
	String carType = "";
	String carLength = "";

	/** [变量] 顶部TabView */
	View _tab0;
	View _tab1;
	View _tab2;
	View _tab3;
	int _tab3Index;
	/** [变量] 顶部TabTV */
	private TextView tab_0_tv;
	private TextView tab_1_tv;
	private TextView tab_2_tv;
	private TextView tab_3_tv;

	// Data sources
	private String[] sa_tab0;
	private String[] sa_tab1;
	private String[] sa_tab2;
	private String[] sa_tab3;
	/** [变量] tab 0 Index */
	int _tab0Index = 0;
	/** [变量] tab 1 Index */
	int _tab1Index = 0;
	/** [变量] tab 2 Index */
	int _tab2Index = 0;

	int conditionTabCurClickedIndex = -1;

	Drawable i_up;
	Drawable i_down;
	/** [变量] 条件选择栏切换动画 */
	Animation anim_condition_gv_show;
	Animation anim_condition_gv_hide;
	int txcl_checked;
	int txcl_default;
	private String _arriveAddress;
	private String _retLength;
	private String _startAddress;
	private String _startDate;
	private String _fromIndex;

	/**
	 * Only stops the swipe spinner; request sends it a message only for refresh-driven loads,
	 * since the first load never starts the spinner.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mSwipeRefreshLayout.setRefreshing(false);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request codes 0 and 1 match the ones onClick uses for the start-city and arrival-city
		// pickers. resultCode is not checked, so any returned Intent counts as a choice, and a
		// cancelled picker that returns no data changes nothing.
		switch (requestCode) {
		case 0:
			if (data != null) {
				Bundle b = data.getExtras();

				tab_0_tv.setText(b.getString("cityName"));
				startAddress = b.getString("cityName");
				request(true);
			}
			break;
		case 1:
			if (data != null) {
				Bundle b = data.getExtras();
				tab_1_tv.setText(b.getString("cityName"));
				arriveAddress = b.getString("cityName");
				request(true);
			}
			break;

		}
	}

	/**
	 * Shows a blocking progress dialog, builds the query string, and issues a GET through
	 * MFra._jsonRequest. Both callbacks cancel the dialog, so it cannot stay on screen after a
	 * reply.
	 */
	private void request(final Boolean isRefresh) {
		final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(),
				SweetAlertDialog.PROGRESS_TYPE);
		pDialog.setTitleText("正在获取数据");
		pDialog.setCancelable(false);
		pDialog.show();

		String param = "";
		String cyzId = ((FreightCarrierApp) getActivity().getApplication())
				.getLoginId();
		FAMain main = (FAMain) getActivity();
		// A refresh sends all four filters plus the login id. The initial load sends only the
		// host's selectedCity as start and an empty arrival, and adds cyzId only when a login id
		// exists.
		if (isRefresh) {
			try {
				// A missing login id is replaced by "" so that it is sent as an empty cyzId.
				if (CharacterCheck.isNull(cyzId))
					cyzId = "";
				param = "?startAddress=" + URLEncoder.encode(startAddress, "UTF-8")
						+ "&arriveAddress=" + URLEncoder.encode(arriveAddress, "UTF-8")
						+ "&carType=" + URLEncoder.encode(carType, "UTF-8")
						+ "&cyzId=" + URLEncoder.encode(cyzId, "UTF-8")
						+ "&carLength=" + URLEncoder.encode(carLength, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			try {
				if (CharacterCheck.isNull(cyzId))
					param = "?startAddress="+ URLEncoder.encode(main.selectedCity, "UTF-8")+"&arriveAddress=";
				else
					param = "?startAddress="+ URLEncoder.encode(main.selectedCity, "UTF-8")+"&arriveAddress=&cyzId="+ URLEncoder.encode(cyzId, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 0: GET
		_jsonRequest(Request.Method.GET, Constants._SOURCEINFO + param, null,
				"SourceInfo", true, new MFra.RequestCallback() {
					@Override
					public void onRequestSuccess(Object result) {
						// The listings arrive as the "requirements" value, which is wrapped in a
						// new JA that replaces the previous data set rather than adding to it.
						JSON j = new JSON((JSONObject) result);
						mDataSet = new JA(j.getString("requirements"));
						// The adapter is created on the first successful response, because its
						// getCount reads mDataSet and would fail before any data exists. Later
						// responses only notify it.
						if (mLVAdapter == null) {
							mLVAdapter = new LVAdapter();
							_lv.setAdapter(mLVAdapter);
						} else
							mLVAdapter.notifyDataSetChanged();
						if (isRefresh)
							refreshHandler.sendEmptyMessage(0);
						pDialog.cancel();
					}

					@Override
					public void onRequestFailed(int errorCode, String msg) {
						// On failure mDataSet is left as it was, so the list keeps showing the
						// last good data under the error dialog.
						if (isRefresh)
							refreshHandler.sendEmptyMessage(0);
						pDialog.cancel();
						new SweetAlertDialog(getActivity(),
								SweetAlertDialog.ERROR_TYPE)
								.setTitleText("加载错误，请稍后再试").show();
					}
				});

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initContent must run before request(false): it sets startAddress and _lv, and the
		// success callback writes into _lv.
		View layout = inflater.inflate(R.layout.fra_sourceinfo, container,
				false);
		mLayout = layout;
		initContent();
		initConditionSelect();

		request(false);
		return layout;
	}

	private void initContent() {
		tab_0_tv = (TextView) mLayout.findViewById(R.id.tab_0_tv);
		tab_1_tv = (TextView) mLayout.findViewById(R.id.tab_1_tv);
		tab_2_tv = (TextView) mLayout.findViewById(R.id.tab_2_tv);
		tab_3_tv = (TextView) mLayout.findViewById(R.id.tab_3_tv);
		FAMain main = (FAMain) getActivity();
		// The start tab shows the host's selected city until the user picks another one.
		tab_0_tv.setText(main.selectedCity);
		startAddress = main.selectedCity;
		// 设置ListView
		_lv = (ListView) mLayout.findViewById(R.id._lv);
		_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map directly onto mDataSet because LVAdapter renders mDataSet in
				// order. The detail screen receives the listing's "id" as "reqId".
				JSON mOriginalData = mDataSet.getObject(position);
				Intent intent = new Intent(getActivity(),
						ASourceInfoDetail.class);
				intent.putExtra("reqId", mOriginalData.getString("id"));
				startActivity(intent);
			}
		});

		mSwipeRefreshLayout = (SwipeRefreshLayout) mLayout
				.findViewById(R.id.swipe_refresh_layout);
		mSwipeRefreshLayout.setColorSchemeResources(
				R.color.refresh_progress_1, R.color.refresh_progress_2,
				R.color.refresh_progress_3);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull always reloads with the current filters, not the first-load
						// query.
						request(true);
					}
				});
	}

	private void initConditionSelect() {
		// Each of the four tabs sends its clicks to this fragment's onClick, which dispatches on
		// the view id.
		_tab0 = mLayout.findViewById(R.id.tab_0_li);
		_tab1 = mLayout.findViewById(R.id.tab_1_li);
		_tab2 = mLayout.findViewById(R.id.tab_2_li);
		_tab3 = mLayout.findViewById(R.id.tab_3_li);
		_tab0.setOnClickListener(this);
		_tab1.setOnClickListener(this);
		_tab2.setOnClickListener(this);
		_tab3.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_0_li:
			// The "flag" extra is false for the start city and true for the arrival city. The
			// request code chooses the branch in onActivityResult.
			Intent mIntent = new Intent(getActivity(), CitySelectActivity.class);
			mIntent.putExtra("flag", false);
			this.startActivityForResult(mIntent, 0);
			break;
		case R.id.tab_1_li:
			Intent intent = new Intent(getActivity(), CitySelectActivity.class);
			intent.putExtra("flag", true);
			this.startActivityForResult(intent, 1);
			break;
		case R.id.tab_2_li:
			// Type and length are picked from a popup grid filled from string arrays, not from a
			// separate activity.
			showVehicleRequireSelect(v, tab_2_tv, "请选择车型",
					getResources().getStringArray(R.array.vehicletypes));
			break;
		case R.id.tab_3_li:
			showVehicleRequireSelect(v, tab_3_tv, "请选择车厢长度",
					getResources().getStringArray(R.array.vehiclelength));
			break;
		}
	}

	/**
	 * Builds a titled three-column grid popup over content and writes the chosen item into tv and
	 * the matching filter, then reloads. Which filter is written depends on tv's id, so only
	 * tab_2_tv and tab_3_tv have an effect.
	 */
	private void showVehicleRequireSelect(View v,final TextView tv, String title,
			final String[] content) {
		BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return content.length;
			}

			@Override
			public Object getItem(int position) {
				return content[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				if (convertView == null)
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.ig_popup_adapterview, null);
				((TextView) convertView.findViewById(R.id._tv))
						.setText(content[position]);
				return convertView;
			}
		};

		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.popup_adapterview, null);
		((TextView) layout.findViewById(R.id._tv)).setText(title);
		final GridView _gv = (GridView) layout.findViewById(R.id._gv);
		_gv.setVisibility(View.VISIBLE);
		_gv.setNumColumns(3);
		_gv.setAdapter(adapter);

		int[] coordinate = new int[2];
		v.getLocationInWindow(coordinate);
		// The popup's top edge is the clicked tab's bottom in window coordinates plus the m_4
		// spacing. For example, a tab at y=200 with height 48 and m_4 of 8 gives y=256.
		float y = coordinate[1] + v.getMeasuredHeight()
				+ getResources().getDimensionPixelSize(R.dimen.m_4);

		// The popup is anchored to _tab0 whatever tab was clicked. Its height is the screen width
		// times GOLDEN_RATIO times 1.5.
		MPopup.showAdapterViewPopup(getActivity(), _tab0, layout,
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (getResources().getDisplayMetrics().widthPixels * Constants.GOLDEN_RATIO * 1.5),
				0.0F, y, new MPopup.AdapterViewCallback() {
					@Override
					public AdapterView getAdapterView() {
						return _gv;
					}

					@Override
					public void onItemClicked(View v, int position) {
						String s = content[position];
						tv.setText(s);
						switch (tv.getId()) {
						case R.id.tab_2_tv:
							// Storing the position keeps the filter in step with getView, which
							// turns a listing's carType back into text by indexing the same
							// vehicletypes array.
							carType = position+"";
							break;
						case R.id.tab_3_tv:
							// Length, by contrast, is sent as the displayed text itself.
							carLength = s;
							break;
						}
						request(true);

					}
				});
	}

	/**
	 * Caches one built popup (layout, item strings, size, position and adapter) so that the grid
	 * is inflated only on the first show.
	 */
	static class CitySelectPopupViewHolder {
		View layout;
		int width, height;
		float x, y;
		String[] content;
		BaseAdapter adapter;
	}

	CitySelectPopupViewHolder mCitySelectPopupViewHolder;

	/**
	 * [方法] 显示城市选择列表
	 * <p>
	 * 1.GridView with 3 columns
	 * <p>
	 * 2.GridView width is fit to match parent.
	 * 
	 * @param v
	 *            -- 触发popup显示的源View
	 */
	private void showCitySelectPopup(View v) {
		// Lazy setup runs once per fragment instance. Later calls reuse the cached layout and
		// adapter and just show the popup again.
		if (mCitySelectPopupViewHolder == null) {
			mCitySelectPopupViewHolder = new CitySelectPopupViewHolder();

			mCitySelectPopupViewHolder.layout = LayoutInflater.from(
					getActivity()).inflate(R.layout.popup_adapterview, null);
			mCitySelectPopupViewHolder.content = getResources()
					.getStringArray(R.array.cities);
			mCitySelectPopupViewHolder.width = ViewGroup.LayoutParams.MATCH_PARENT;
			mCitySelectPopupViewHolder.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mCitySelectPopupViewHolder.x = MPopup.SET_NO_WINDOW_COORDINATE;
			int[] coordinate = new int[2];
			// The coordinate array is freshly allocated and never filled, so y is 0.
			mCitySelectPopupViewHolder.y = coordinate[1];

			mCitySelectPopupViewHolder.adapter = new BaseAdapter() {
				@Override
				public int getCount() {
					return mCitySelectPopupViewHolder.content.length;
				}

				@Override
				public Object getItem(int position) {
					return mCitySelectPopupViewHolder.content[position];
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					if (convertView == null)
						convertView = LayoutInflater
								.from(getActivity().getApplicationContext())
								.inflate(R.layout.ig_popup_adapterview, null);
					((TextView) convertView.findViewById(R.id._tv))
							.setText(mCitySelectPopupViewHolder.content[position]);
					return convertView;
				}
			};
			GridView gv = (GridView) mCitySelectPopupViewHolder.layout
					.findViewById(R.id._gv);
			gv.setVisibility(View.VISIBLE);
			gv.setNumColumns(3);
			gv.setAdapter(mCitySelectPopupViewHolder.adapter);
		}

		// The callback looks the grid up again from the cached layout instead of holding a
		// reference, which returns the same GridView that setup configured.
		MPopup.showAdapterViewPopup(getActivity(), _tab0,
				mCitySelectPopupViewHolder.layout,
				mCitySelectPopupViewHolder.width,
				mCitySelectPopupViewHolder.height,
				mCitySelectPopupViewHolder.x, mCitySelectPopupViewHolder.y,
				new MPopup.AdapterViewCallback() {
					@Override
					public AdapterView getAdapterView() {
						return (GridView) mCitySelectPopupViewHolder.layout
								.findViewById(R.id._gv);
					}

					@Override
					public void onItemClicked(View v, int position) {
						// The loaded list is filtered in place by "arriveAddress" and redrawn at
						// once. The request(true) below then replaces mDataSet with the server's
						// result for the new startAddress.
						mDataSet.filterByValue("arriveAddress",
								mCitySelectPopupViewHolder.content[position]);
						mLVAdapter.notifyDataSetChanged();
						String s = mCitySelectPopupViewHolder.content[position];
						tab_0_tv.setText(s.toString());
						startAddress = s.toString();
						request(true);
					}
				});
	}

	CitySelectPopupViewHolder destCitySelectPopupViewHolder;

	/**
	 * [方法] 显示城市选择列表
	 * <p>
	 * 1.GridView with 3 columns
	 * <p>
	 * 2.GridView width is fit to match parent.
	 * 
	 * @param v
	 *            -- 触发popup显示的源View
	 */
	private void showDestCitySelectPopup(View v) {
		// Same lazily cached setup as the start-city popup, held in its own holder so the two
		// popups never share a layout.
		if (destCitySelectPopupViewHolder == null) {
			destCitySelectPopupViewHolder = new CitySelectPopupViewHolder();

			destCitySelectPopupViewHolder.layout = LayoutInflater.from(
					getActivity()).inflate(R.layout.popup_adapterview, null);
			destCitySelectPopupViewHolder.content = getResources()
					.getStringArray(R.array.cities);
			destCitySelectPopupViewHolder.width = ViewGroup.LayoutParams.MATCH_PARENT;
			destCitySelectPopupViewHolder.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			destCitySelectPopupViewHolder.x = MPopup.SET_NO_WINDOW_COORDINATE;

			int[] coordinate = new int[2];
			destCitySelectPopupViewHolder.y = coordinate[1];

			destCitySelectPopupViewHolder.adapter = new BaseAdapter() {
				@Override
				public int getCount() {
					return destCitySelectPopupViewHolder.content.length;
				}

				@Override
				public Object getItem(int position) {
					return destCitySelectPopupViewHolder.content[position];
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					if (convertView == null)
						convertView = LayoutInflater
								.from(getActivity().getApplicationContext())
								.inflate(R.layout.ig_popup_adapterview, null);
					((TextView) convertView.findViewById(R.id._tv))
							.setText(destCitySelectPopupViewHolder.content[position]);
					return convertView;
				}
			};
			GridView gv = (GridView) destCitySelectPopupViewHolder.layout
					.findViewById(R.id._gv);
			gv.setVisibility(View.VISIBLE);
			gv.setNumColumns(3);
			gv.setAdapter(destCitySelectPopupViewHolder.adapter);
		}

		MPopup.showAdapterViewPopup(getActivity(), _tab0,
				destCitySelectPopupViewHolder.layout,
				destCitySelectPopupViewHolder.width,
				destCitySelectPopupViewHolder.height,
				destCitySelectPopupViewHolder.x,
				destCitySelectPopupViewHolder.y, new MPopup.AdapterViewCallback() {
					@Override
					public AdapterView getAdapterView() {
						return (GridView) destCitySelectPopupViewHolder.layout
								.findViewById(R.id._gv);
					}

					@Override
					public void onItemClicked(View v, int position) {
						// Filters the loaded list on the chosen arrival city for immediate
						// feedback. The reload that follows sends the same city as arriveAddress
						// and replaces the data.
						mDataSet.filterByValue("arriveAddress",destCitySelectPopupViewHolder.content[position]);
						mLVAdapter.notifyDataSetChanged();
						String s = destCitySelectPopupViewHolder.content[position];
						tab_1_tv.setText(s.toString());
						arriveAddress = s.toString();
						request(true);
					}
				});
	}

	// ------------------------------ 数据适配器
	// ------------------------------------------------------
	private class LVAdapter extends BaseAdapter {
		/**
		 * One holder field is shared across calls. It is always reloaded from the row's tag before
		 * use, so a recycled row uses its own views.
		 */
		LVViewHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are looked up only when a row is first inflated and are then stored in its
			// tag.
			if (convertView == null) {
				holder = new LVViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.il_sourceinfo, null);
				holder.item_layout = (LinearLayout) convertView
						.findViewById(R.id.item_layout);
				holder._tv_start_address = (TextView) convertView
						.findViewById(R.id._tv_order_start_address);
				holder._tv_end_address = (TextView) convertView
						.findViewById(R.id._tv_order_end_address);
				holder._tv_sourcetype = (TextView) convertView
						.findViewById(R.id._tv_sourcetype);
				holder._tv_weight = (TextView) convertView
						.findViewById(R.id._tv_weight);
				holder._tv_fromcurpos = (TextView) convertView
						.findViewById(R.id._tv_fromcurpos);
				holder._tv_price = (TextView) convertView
						.findViewById(R.id._tv_price);
				holder._tv_price_discusspersonally = (TextView) convertView
						.findViewById(R.id._tv_price_discusspersonally);

				holder._li_price = convertView.findViewById(R.id._li_price);
				holder._tv_deliverytime = (TextView) convertView
						.findViewById(R.id._tv_deliverytime);
				holder._tv_carTypeReq = (TextView) convertView
						.findViewById(R.id._tv_carTypeReq);
				holder._tv_fbzName = (TextView) convertView
						.findViewById(R.id._tv_fbzName);
				holder._tv_leftweight = (TextView) convertView
						.findViewById(R.id._tv_leftweight);
				holder._tv_carLength = (TextView) convertView
						.findViewById(R.id._tv_carLength);
				holder._tv_carLoad = (TextView) convertView
						.findViewById(R.id._tv_carLoad);
				holder._tv_tradeNum = (TextView) convertView
						.findViewById(R.id._tv_tradeNum);
				convertView.setTag(holder);
			}
			holder = (LVViewHolder) convertView.getTag();

			JSON json = mDataSet.getObject(position);
			if (json != null) {
				holder._tv_start_address.setText(json
						.getString("startAddress")
						+ "."
						+ json.getString("startAddressDetail"));
				holder._tv_end_address.setText(json.getString("arriveAddress")
						+ "." + json.getString("arriveAddressDetail"));

				holder._tv_sourcetype.setText(json.getString("goodsName"));
				String weight = json.getString("weight");
				// A value that passes the null check is parsed and printed as a double, so "5"
				// shows as "共5.0吨". A value reported as null is printed unchanged.
				holder._tv_weight.setText("共" + (CharacterCheck.isNull(weight) ? weight : Double.parseDouble(weight))
						+ "吨");
				String finishWeight = json.getString("finishWeight");
				// Remaining weight needs both numbers. For example, weight "10" and finishWeight
				// "3.5" give "剩余6.5吨". Otherwise the field is blanked.
				if (CharacterCheck.isNull(weight)
						|| CharacterCheck.isNull(finishWeight)){
					holder._tv_leftweight.setText("");
				}
				else {
					Double leftWeight = Double.parseDouble(weight)
							- Double.parseDouble(finishWeight)  ;
					holder._tv_leftweight.setText("剩余" + leftWeight+ "吨");
				}

				// Only startLatitude is checked here, but the whole value is passed to the app's
				// gps2m. A negative distance is shown as the "no position" message. Other values
				// are shown with one decimal, so 12.34 becomes "12.3 km".
				String pos = json.getString("startLatitude");
				String dis = "暂未获取到位置信息";
				if (CharacterCheck.isNull(pos))
					holder._tv_fromcurpos.setText(dis);
				else {
					double _dis = ((FreightCarrierApp) getActivity()
							.getApplication()).gps2m(pos);
					if (_dis >= 0)
						holder._tv_fromcurpos
								.setText(String.format("%.1f km", _dis));
					else
						holder._tv_fromcurpos.setText(dis);
				}

				String price = json.getString("price");
				// An empty price or exactly "0" means the price is to be agreed. The price row is
				// hidden and the agreed-price label is shown. Each branch sets both views, so
				// recycled rows do not keep the wrong visibility.
				if (CharacterCheck.isNull(price) || price.equals("0")) {
					holder._tv_price_discusspersonally.setVisibility(View.VISIBLE);
					holder._li_price.setVisibility(View.GONE);
				} else {
					holder._li_price.setVisibility(View.VISIBLE);
					holder._tv_price.setText(price);
					holder._tv_price_discusspersonally.setVisibility(View.GONE);
				}

				String time = json.getString("deliverTime");
				// Keeps the text before the first space, for example "2015-03-01 08:00" becomes
				// "2015-03-01".
				time = time.substring(0, time.indexOf(' '));
				holder._tv_deliverytime.setText(time);

				String cType = json.getString("carType");
				if (!CharacterCheck.isNull(cType)) {
					String[] typeArr = getResources().getStringArray(
							R.array.vehicletypes);
					// The server's carType is an index into the vehicletypes array, the same
					// encoding the type filter sends.
					holder._tv_carTypeReq.setText(typeArr[Integer
							.parseInt(cType)]);
				}

				String type = json.getString("type");
				// Type "0" shows businessName and type "1" shows fbzName. For any other type the
				// text view is left as it was.
				if (type.equals("0")) {
					holder._tv_fbzName.setText(json.getString("businessName"));
				} else if (type.equals("1")) {
					holder._tv_fbzName.setText(json.getString("fbzName"));
				}
				String tradeNum = json.getString("tradeNum");
				// A missing trade count shows as "0次". Missing length or load shows "不限".
				if (!CharacterCheck.isNull(tradeNum)) {
					holder._tv_tradeNum.setText(tradeNum + "次");
				}
				else {
					holder._tv_tradeNum.setText("0次");
				}

				String carLength = json.getString("carLength");
				if (!CharacterCheck.isNull(carLength)) {
					holder._tv_carLength.setText(carLength + "米");
				}
				else {
					holder._tv_carLength.setText("不限");
				}
				String carLoad = json.getString("carLoad");
				if (!CharacterCheck.isNull(carLoad)) {
					holder._tv_carLoad.setText(carLoad + "吨");
				}
				else {
					holder._tv_carLoad.setText("不限");
				}


			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the listing. Callers that need the data read
			// mDataSet.getObject.
			return position;
		}

		@Override
		public int getCount() {
			// Row count always follows the current mDataSet, so replacing or filtering it and then
			// notifying is enough to redraw.
			return mDataSet.length();
		}

	}

	/**
	 * Caches one row's child views. _li_price and _tv_price_discusspersonally are toggled as a
	 * pair, and _tv_fromcurpos holds either a distance or the no-position message.
	 */
	static class LVViewHolder {
		// 货源开始地址
		TextView _tv_start_address;
		// 货源到达地址
		TextView _tv_end_address;
		// 货源类型

		TextView _tv_sourcetype;
		// 重量

		TextView _tv_weight;

		TextView _tv_fromcurpos;

		TextView _tv_price;

		TextView _tv_price_discusspersonally;
		View _li_price;
		// 装货时间

		TextView _tv_deliverytime;

		TextView _tv_carTypeReq;

		TextView _tv_fbzName;

		TextView _tv_leftweight;

		TextView _tv_carLength;

		TextView _tv_tradeNum;

		TextView _tv_carLoad;

		LinearLayout item_layout;
	}
}
