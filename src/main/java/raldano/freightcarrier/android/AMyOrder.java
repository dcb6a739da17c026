/*
 * Lists the logged-in carrier's bids and orders under three tabs that share one ListView. Each tab
 * change, swipe refresh or resume shows a blocking progress dialog, highlights the selected tab
 * and sends a GET with the login id as cyzId to one of three endpoints. The success callback
 * stores the response's "bids" value in that tab's data set and attaches that tab's adapter.
 * mCurPage is the shared state that picks the endpoint, the adapter and the screen an item click
 * opens. initContent must run before the first tabChanged, because tabChanged and its callbacks
 * use _lv and swipeRefreshLayout.
 */
package raldano.freightcarrier.android;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;

import raldano.freightcarrier.Constants;
import raldano.freightcarrier.FreightCarrierApp;
import raldano.freightcarrier.MAct;
import raldano.freightcarrier.js.JA;
import raldano.freightcarrier.js.JSON;
import raldano.freightcarrier.sundry.CharacterCheck;
import raldano.freightcarrier.widgets.MToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AMyOrder extends MAct implements Constants, View.OnClickListener {

	/**
	 * Passed as the request tag on every _jsonRequest made by tabChanged.
	 */
	private final String _TAG = "FOrderManage";

	/**
	 * Label colours for unselected and selected tabs, read from resources in initTab.
	 */
	private int tabdefaulttxcl;
	private int tabcheckedtxcl;
	/**
	 * Parallel lists filled in tab order 0, 1, 2, so a list index equals the tab index held in
	 * mCurPage and TabOnClickListener.
	 */
	private List<TextView> tabtvList = new ArrayList<>();
	private List<ImageView> tabivList = new ArrayList<>();
	private List<View> tabVList = new ArrayList<>();

	/**
	 * mCurPage is the selected tab. mLastPage is the tab whose label colour gets reset on the next
	 * tabChanged. Both start at 0, so the first load selects tab 0.
	 */
	private int mLastPage = 0, mCurPage = 0;

	MToast mMToast;

	ListView _lv;

	/**
	 * Each adapter is created on its tab's first successful load and reused on later loads.
	 */
	LVAdapter0 mAdapter0;
	LVAdapter1 mAdapter1;
	LVAdapter2 mAdapter2;

	/**
	 * Row data per tab, null until that tab first loads; the item-click handler checks for null,
	 * and each adapter's getCount reads its set, which is assigned before the adapter is attached.
	 */
	JA mDataSet0;
	JA mDataSet1;
	JA mDataSet2;

	SwipeRefreshLayout swipeRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Call order matters: initTab fills the tab lists and colours that tabChanged reads, and
		// initContent assigns _lv, which tabChanged dereferences on its first step.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_myorder);
		initTab();
		initActionBar();
		initContent();
		tabChanged();
	}
	@Override
	protected void onResume() {
		// Reloads the current tab each time the activity resumes, including on return from the
		// screens opened by item clicks.
		super.onResume();
		tabChanged();
	}
	private void initActionBar() {
		// The left bar item becomes a back button; its clicks reach onClick, which finishes the
		// activity.
		View _li_left = findViewById(R.id._li_left);
		_li_left.setVisibility(View.VISIBLE);
		_li_left.setOnClickListener(this);
		((ImageView) findViewById(R.id._iv_left))
				.setImageResource(R.drawable.img_back);
		TextView _tv_center = (TextView) findViewById(R.id._tv_center);
		_tv_center.setVisibility(View.VISIBLE);
		_tv_center.setText("我的订单");
	}
	private void initTab() {
		// The add order 0, 1, 2 here fixes the index each tab's click listener is built with
		// below.
		tabtvList.add((TextView) findViewById(R.id.tab_0_tv));
		tabtvList.add((TextView) findViewById(R.id.tab_1_tv));
		tabtvList.add((TextView) findViewById(R.id.tab_2_tv));

		tabivList.add((ImageView) findViewById(R.id.tab_0_iv));
		tabivList.add((ImageView) findViewById(R.id.tab_1_iv));
		tabivList.add((ImageView) findViewById(R.id.tab_2_iv));
		tabVList.add(findViewById(R.id.tab_0_li));
		tabVList.add(findViewById(R.id.tab_1_li));
		tabVList.add(findViewById(R.id.tab_2_li));

		for (int i = 0; i < tabVList.size(); i++) {
			// Each listener keeps its own fixed index, so a tab view always selects its own
			// position.
			tabVList.get(i).setOnClickListener(new TabOnClickListener(i));
		}
		Resources res = getResources();
		tabdefaulttxcl = res.getColor(R.color.tvcl_content_color);
		tabcheckedtxcl = res.getColor(R.color.txcl_green);
	}
	private void tabChanged() {
		// The dialog cannot be dismissed by the user; it is closed in both request callbacks and
		// in the no-login branch.
		final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		pDialog.setTitleText("正在获取数据");
		pDialog.setCancelable(false);
		pDialog.show();

		// Detaches the previous tab's adapter so its rows are not shown while the new request
		// runs; the callback attaches the new tab's adapter.
		_lv.setAdapter(null);
		// Example: moving from tab 2 to tab 0 resets label 2 and colours label 0. On a refresh
		// both indices are equal, so the label is reset and then coloured again.
		tabtvList.get(mLastPage).setTextColor(tabdefaulttxcl);
		tabtvList.get(mCurPage).setTextColor(tabcheckedtxcl);
		String id = ((FreightCarrierApp) getApplication()).getLoginId();
		// Without a login id no request is sent; the dialog is closed and the list stays without
		// an adapter.
		if (id != null) {
			// The same query string is appended to each of the three endpoints.
			String params = "?cyzId=" + id;
			switch (mCurPage) {
			case 0:
				// Tab 0 styling: its bottom bar and tab background use the selected colours, and
				// the other two use the plain ones.
				findViewById(R.id.hasbid_bottom).setBackgroundColor(getResources().getColor(R.color.bg_green));
				findViewById(R.id.efbid_bottom).setBackgroundColor(getResources().getColor(R.color.bg_gray));
				findViewById(R.id.allbid_bottom).setBackgroundColor(getResources().getColor(R.color.bg_gray));
				findViewById(R.id.tab_0_li).setBackgroundColor(getResources().getColor(R.color.bg_green_sel));
				findViewById(R.id.tab_1_li).setBackgroundColor(getResources().getColor(R.color.bg_white));
				findViewById(R.id.tab_2_li).setBackgroundColor(getResources().getColor(R.color.bg_white));
				_jsonRequest(Request.Method.GET, Constants._MYBID
						+ params, null, _TAG, true, new RequestCallback() {

					@Override
					public void onRequestSuccess(Object result) {
						JSON j = new JSON((JSONObject) result);
						// Replaces tab 0's data set on every success, so earlier rows are dropped
						// and not merged.
						mDataSet0 = new JA(j.getString("bids"));
						if (mAdapter0 == null) {
							mAdapter0 = new LVAdapter0();
							_lv.setAdapter(mAdapter0);
						} else {
							// Attaching the adapter again is required because step 111 cleared it;
							// notifyDataSetChanged then redraws the rows from the new set.
							_lv.setAdapter(mAdapter0);
							mAdapter0.notifyDataSetChanged();
						}
						// Stops the swipe indicator whether the load came from a swipe, a tab
						// click or a resume.
						swipeRefreshLayout.setRefreshing(false);
						pDialog.cancel();
					}

					@Override
					public void onRequestFailed(int errorCode, String msg) {
						// On failure the previous data set is kept, the list stays detached and
						// the server message is shown as a toast.
						swipeRefreshLayout.setRefreshing(false);
						pDialog.cancel();
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				});
				break;
			case 1:
				// Tab 1 requests _AVAILABLEBID and fills mDataSet1 and LVAdapter1, following the
				// same pattern as tab 0.
				findViewById(R.id.hasbid_bottom).setBackgroundColor(getResources().getColor(R.color.bg_gray));
				findViewById(R.id.efbid_bottom).setBackgroundColor(getResources().getColor(R.color.bg_green));
				findViewById(R.id.allbid_bottom).setBackgroundColor(getResources().getColor(R.color.bg_gray));
				findViewById(R.id.tab_0_li).setBackgroundColor(getResources().getColor(R.color.bg_white));
				findViewById(R.id.tab_1_li).setBackgroundColor(getResources().getColor(R.color.bg_green_sel));
				findViewById(R.id.tab_2_li).setBackgroundColor(getResources().getColor(R.color.bg_white));
				_jsonRequest(Request.Method.GET, Constants._AVAILABLEBID
						+ params, null, _TAG, true, new RequestCallback() {

					@Override
					public void onRequestSuccess(Object result) {
						JSON j = new JSON((JSONObject) result);
						mDataSet1 = new JA(j.getString("bids"));
						if (mAdapter1 == null) {
							mAdapter1 = new LVAdapter1();
							_lv.setAdapter(mAdapter1);
						} else {
							_lv.setAdapter(mAdapter1);
							mAdapter1.notifyDataSetChanged();
						}
						swipeRefreshLayout.setRefreshing(false);
						pDialog.cancel();
					}

					@Override
					public void onRequestFailed(int errorCode, String msg) {
						swipeRefreshLayout.setRefreshing(false);
						pDialog.cancel();
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				});
				break;
			case 2:
				// Tab 2 requests _ALLBID and fills mDataSet2 and LVAdapter2.
				findViewById(R.id.hasbid_bottom).setBackgroundColor(getResources().getColor(R.color.bg_gray));
				findViewById(R.id.efbid_bottom).setBackgroundColor(getResources().getColor(R.color.bg_gray));
				findViewById(R.id.allbid_bottom).setBackgroundColor(getResources().getColor(R.color.bg_green));
				findViewById(R.id.tab_0_li).setBackgroundColor(getResources().getColor(R.color.bg_white));
				findViewById(R.id.tab_1_li).setBackgroundColor(getResources().getColor(R.color.bg_white));
				findViewById(R.id.tab_2_li).setBackgroundColor(getResources().getColor(R.color.bg_green_sel));

				_jsonRequest(Request.Method.GET, Constants._ALLBID
						+ params, null, _TAG, true, new RequestCallback() {

					@Override
					public void onRequestSuccess(Object result) {
						JSON j = new JSON((JSONObject) result);
						mDataSet2 = new JA(j.getString("bids"));
						if (mAdapter2 == null) {
							mAdapter2 = new LVAdapter2();
							_lv.setAdapter(mAdapter2);
						} else {
							_lv.setAdapter(mAdapter2);
							mAdapter2.notifyDataSetChanged();
						}
						swipeRefreshLayout.setRefreshing(false);
						pDialog.cancel();
					}

					@Override
					public void onRequestFailed(int errorCode, String msg) {
						swipeRefreshLayout.setRefreshing(false);
						pDialog.cancel();
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				});
				break;
			default:
				break;
			}
		} else
			pDialog.cancel();
	}
	private void initContent() {
		// Sets up the pull-to-refresh view and the list's item clicks; it must run before
		// tabChanged.
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
				R.color.refresh_progress_2, R.color.refresh_progress_3);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A swipe reloads the current tab; mLastPage is unchanged, so the tab
						// colours stay as they are.
						tabChanged();
					}

				});
		_lv = (ListView) findViewById(R.id._lv);
		_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes the current tab's data set, the same set its
				// adapter drew the row from. Tabs 0 and 2 open AOrderDetail with orderType "0" or
				// "1"; tab 1 opens AOrderCheck with only the row data.
				switch (mCurPage) {
				case 0: {
					if (mDataSet0 != null) {
					Intent intent = new Intent(getApplicationContext(), AOrderDetail.class);
						intent.putExtra("calledbyRequirement",true);
						// The row is passed as its JSON string under "data" for the next screen to
						// read.
						intent.putExtra("data",mDataSet0.getObject(position).toString());
						intent.putExtra("orderType","0");
						startActivity(intent);
				} else {
					// Clicking before the tab's data has ever loaded shows a warning dialog
					// instead of opening a screen.
					new SweetAlertDialog(AMyOrder
							.this,
							SweetAlertDialog.WARNING_TYPE).setTitleText("正在加载数据，请稍后再试！").show();
				}
				} break;
				case 1:
					if (mDataSet1 != null) {
						Intent intent = new Intent(getApplicationContext(), AOrderCheck.class);
						intent.putExtra("data",mDataSet1.getObject(position).toString());
						startActivity(intent);
					} else {
						new SweetAlertDialog(AMyOrder
								.this,
								SweetAlertDialog.WARNING_TYPE).setTitleText("正在加载数据，请稍后再试！").show();
					}
					break;
				case 2:{
					if (mDataSet2 != null) {
						Intent intent = new Intent(getApplicationContext(), AOrderDetail.class);
						intent.putExtra("calledbyRequirement",true);
						intent.putExtra("data",mDataSet2.getObject(position).toString());
						intent.putExtra("orderType","1");
						startActivity(intent);
					} else {
						new SweetAlertDialog(AMyOrder
								.this,
								SweetAlertDialog.WARNING_TYPE).setTitleText("正在加载数据，请稍后再试！").show();
					}
				} break;
				default:
					break;
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so only that id has an action.
		switch (v.getId()) {
		case R.id._li_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * On click it records the previous tab and reloads; clicking the tab that is already selected
	 * simply reloads it.
	 */
	private class TabOnClickListener implements View.OnClickListener {
		private int index = 0;

		public TabOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			mLastPage = mCurPage;
			mCurPage = index;
			tabChanged();
		}

	}

	/**
	 * Holds the tab 0 row views, looked up once per inflated row and reused through the row's tag.
	 */
	static class LVViewHolder0 {
		TextView _tv_ordernum;
		TextView _tv_state;
		TextView _tv_depature;
		TextView _tv_dest;
		TextView _tv_sourcetype;
		TextView _tv_weight;
		TextView _tv_price;
		View _li_price;
		TextView _tv_price_discusspersonally;
		TextView _tv_deliverytime;
		TextView _tv_address;
		TextView _tv_order_delivery_host;
	}

	/**
	 * View references for tab 1 rows, bound by LVAdapter1.
	 */
	static class LVViewHolder1 {
		TextView _tv_ordernum;
		TextView _tv_state;
		TextView _tv_depature;
		TextView _tv_dest;
		TextView _tv_sourcetype;
		TextView _tv_weight;
		TextView _tv_price;
		View _li_price;
		TextView _tv_price_discusspersonally;
		TextView _tv_deliverytime;
		TextView _tv_address;
		TextView _tv_quality;
		TextView _tv_drivingyears;
		TextView _tv_deliveryhost;
		RatingBar _ra_comprehensiveevaluation;
		RatingBar _ra_responsecooperate;
		TextView _tv_drivername;
	}

	/**
	 * View references for tab 2 rows, bound by LVAdapter2.
	 */
	static class LVViewHolder2 {
		TextView _tv_ordernum;
		TextView _tv_state;
		TextView _tv_depature;
		TextView _tv_dest;
		TextView _tv_sourcetype;
		TextView _tv_weight;
		TextView _tv_price;
		View _li_price;
		TextView _tv_price_discusspersonally;
		TextView _tv_deliverytime;
		TextView _tv_address;
		TextView _tv_deliveryhost;
		TextView _tv_quality;
	}

	/**
	 * Shows mDataSet0 rows with the il_ordermanage_mybids layout. getItem and getItemId both
	 * return the position itself.
	 */
	private class LVAdapter0 extends BaseAdapter {
		LVViewHolder0 holder;

		@Override
		public int getCount() {
			return mDataSet0.length();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when ListView has no view to recycle. Otherwise the
			// recycled view's tag supplies the holder.
			if (convertView == null) {
				holder = new LVViewHolder0();
				convertView = LayoutInflater
						.from(getApplicationContext())
						.inflate(R.layout.il_ordermanage_mybids, null);
				holder._tv_ordernum = (TextView) convertView
						.findViewById(R.id._tv_ordernum);
				holder._tv_depature = (TextView) convertView
						.findViewById(R.id._tv_depature);
				holder._tv_dest = (TextView) convertView
						.findViewById(R.id._tv_dest);
				holder._tv_sourcetype = (TextView) convertView
						.findViewById(R.id._tv_sourcetype);
				holder._tv_weight = (TextView) convertView
						.findViewById(R.id._tv_weight);
				holder._tv_price = (TextView) convertView
						.findViewById(R.id._tv_price);
				holder._li_price = (View) convertView
						.findViewById(R.id._li_price);
				holder._tv_price_discusspersonally = (TextView) convertView
						.findViewById(R.id._tv_price_discusspersonally);
				holder._tv_deliverytime = (TextView) convertView
						.findViewById(R.id._tv_deliverytime);
				holder._tv_order_delivery_host = (TextView) convertView
						.findViewById(R.id._tv_order_delivery_host);
				holder._tv_state = (TextView) convertView
						.findViewById(R.id._tv_state);
				convertView.setTag(holder);
			}

			// The holder is read from the tag for new and recycled rows alike, so one code path
			// binds both.
			holder = (LVViewHolder0) convertView.getTag();
			JSON json = mDataSet0.getObject(position);
			// If getObject returns null, binding is skipped and the row keeps whatever it already
			// shows.
			if (json != null) {
				holder._tv_ordernum.setText(json.getString("bidId"));
				// Departure text is the address and its detail joined by a dot, so "A" and "B"
				// become "A.B".
				holder._tv_depature.setText(json.getString("startAddress")
						+ "." + json.getString("startAddressDetail"));
				holder._tv_dest.setText(json.getString("arriveAddress") + "."
						+ json.getString("arriveAddressDetail"));
				holder._tv_sourcetype.setText(json.getString("goodsName"));
				holder._tv_weight.setText(json.getString("bidWeight"));
				String price = json.getString("price");
				// When CharacterCheck.isNull reports the price as null, the negotiable-price label
				// is shown and the price block is hidden; otherwise the reverse. Both branches set
				// both views, so recycled rows never keep stale visibility.
				if (CharacterCheck.isNull(price)) {
					holder._tv_price_discusspersonally
							.setVisibility(View.VISIBLE);
					holder._li_price.setVisibility(View.GONE);
				} else {
					holder._tv_price_discusspersonally.setVisibility(View.GONE);
					holder._tv_price.setText(json.getString("price"));
					holder._li_price.setVisibility(View.VISIBLE);
				}
				String time = json.getString("deliverTime");
				// Keeps only the text before the first space, so "X Y" becomes "X".
				time = time.substring(0, time.indexOf(' '));
				holder._tv_deliverytime.setText(time);
				String type = json.getString("type");
				// Type "0" shows businessName and type "1" shows fbzName; any other type leaves
				// the text unchanged.
				if (type.equals("0")) {
					holder._tv_order_delivery_host.setText(json
							.getString("businessName"));
				} else if (type.equals("1")) {
					holder._tv_order_delivery_host.setText(json
							.getString("fbzName"));
				}
				String _state = json.getString("bidState");
				// bidState "0", "1" and "2" map to their own labels; any other value keeps the
				// default label.
				String orderState = "未知状态";
				if ("0".equals(_state)) {
					orderState = "确定中";
				} else if ("1".equals(_state)) {
					orderState = "已确定";
				} else if ("2".equals(_state)) {
					orderState = "已取消";
				}
				holder._tv_state.setText(orderState);
			}
			return convertView;
		}

	}

	/**
	 * Tab 1 adapter using il_ordermanage_doingorder. Unlike tab 0, it reads orderState and takes
	 * the price from payTotal.
	 */
	private class LVAdapter1 extends BaseAdapter {
		LVViewHolder1 holder;

		@Override
		public int getCount() {
			return mDataSet1.length();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new LVViewHolder1();
				convertView = LayoutInflater
						.from(getApplicationContext())
						.inflate(R.layout.il_ordermanage_doingorder, null);
				holder._tv_ordernum = (TextView) convertView
						.findViewById(R.id._tv_ordernum);
				holder._tv_depature = (TextView) convertView
						.findViewById(R.id._tv_depature);
				holder._tv_dest = (TextView) convertView
						.findViewById(R.id._tv_dest);
				holder._tv_sourcetype = (TextView) convertView
						.findViewById(R.id._tv_sourcetype);
				holder._tv_weight = (TextView) convertView
						.findViewById(R.id._tv_weight);
				holder._tv_price = (TextView) convertView
						.findViewById(R.id._tv_price);
				holder._li_price = (View) convertView
						.findViewById(R.id._li_price);
				holder._tv_price_discusspersonally = (TextView) convertView
						.findViewById(R.id._tv_price_discusspersonally);
				holder._tv_deliverytime = (TextView) convertView
						.findViewById(R.id._tv_deliverytime);
				holder._tv_deliveryhost = (TextView) convertView
						.findViewById(R.id._tv_deliveryhost);
				holder._tv_quality = (TextView) convertView
						.findViewById(R.id._tv_quality);
				holder._tv_state = (TextView) convertView
						.findViewById(R.id._tv_state);
				convertView.setTag(holder);
			}

			holder = (LVViewHolder1) convertView.getTag();
			JSON json = mDataSet1.getObject(position);
			if (json != null) {
				// orderState codes "0" to "5" each have a label; other values keep the default.
				String _state = json.getString("orderState");
				String orderState = "未知状态";
				if ("0".equals(_state)) {
					orderState = "待支付";
				} else if ("1".equals(_state)) {
					orderState = "等待装货";
				} else if ("2".equals(_state)) {
					orderState = "运输中";
				} else if ("3".equals(_state)) {
					orderState = "已交货";
				} else if ("4".equals(_state)) {
					orderState = "已完成";
				} else if ("5".equals(_state)) {
					orderState = "已取消";
				}
				holder._tv_state.setText(orderState);

				holder._tv_ordernum.setText(json.getString("bidId"));
				holder._tv_depature.setText(json.getString("startAddress")
						+ "." + json.getString("startAddressDetail"));
				holder._tv_dest.setText(json.getString("arriveAddress") + "."
						+ json.getString("arriveAddressDetail"));
				holder._tv_sourcetype.setText(json.getString("goodsName"));
				holder._tv_weight.setText(json.getString("bidWeight"));
				// An empty payTotal is shown as a negotiable price, just as an empty price is on
				// tab 0.
				String price = json.getString("payTotal");
				if (CharacterCheck.isNull(price)) {
					holder._tv_price_discusspersonally
							.setVisibility(View.VISIBLE);
					holder._li_price.setVisibility(View.GONE);
				} else {
					holder._tv_price_discusspersonally.setVisibility(View.GONE);
					holder._tv_price.setText(price);
					holder._li_price.setVisibility(View.VISIBLE);
				}
				String time = json.getString("deliverTime");
				time = time.substring(0, time.indexOf(' '));
				holder._tv_deliverytime.setText(time);
				String type = json.getString("type");
				if (type.equals("0")) {
					holder._tv_deliveryhost.setText(json
							.getString("businessName"));
				} else if (type.equals("1")) {
					holder._tv_deliveryhost.setText(json.getString("fbzName"));
				}
			}
			return convertView;
		}

	}

	/**
	 * Tab 2 adapter using il_ordermanage_myallorder. Its state labels and payTotal handling match
	 * LVAdapter1.
	 */
	private class LVAdapter2 extends BaseAdapter {
		LVViewHolder2 holder;

		@Override
		public int getCount() {
			return mDataSet2.length();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new LVViewHolder2();
				convertView = LayoutInflater
						.from(getApplicationContext())
						.inflate(R.layout.il_ordermanage_myallorder, null);
				holder._tv_ordernum = (TextView) convertView
						.findViewById(R.id._tv_ordernum);
				holder._tv_depature = (TextView) convertView
						.findViewById(R.id._tv_depature);
				holder._tv_dest = (TextView) convertView
						.findViewById(R.id._tv_dest);
				holder._tv_sourcetype = (TextView) convertView
						.findViewById(R.id._tv_sourcetype);
				holder._tv_weight = (TextView) convertView
						.findViewById(R.id._tv_weight);
				holder._tv_price = (TextView) convertView
						.findViewById(R.id._tv_price);
				holder._li_price = (View) convertView
						.findViewById(R.id._li_price);
				holder._tv_price_discusspersonally = (TextView) convertView
						.findViewById(R.id._tv_price_discusspersonally);
				holder._tv_deliverytime = (TextView) convertView
						.findViewById(R.id._tv_deliverytime);
				holder._tv_deliveryhost = (TextView) convertView
						.findViewById(R.id._tv_deliveryhost);
				holder._tv_state = (TextView) convertView
						.findViewById(R.id._tv_state);
				convertView.setTag(holder);
			}

			// Binds the tab 2 row in the same order as tab 1, except that the delivery host is set
			// before the date.
			holder = (LVViewHolder2) convertView.getTag();
			JSON json = mDataSet2.getObject(position);
			if (json != null) {
				String _state = json.getString("orderState");
				String orderState = "未知状态";
				if ("0".equals(_state)) {
					orderState = "待支付";
				} else if ("1".equals(_state)) {
					orderState = "等待装货";
				} else if ("2".equals(_state)) {
					orderState = "运输中";
				} else if ("3".equals(_state)) {
					orderState = "已交货";
				} else if ("4".equals(_state)) {
					orderState = "已完成";
				} else if ("5".equals(_state)) {
					orderState = "已取消";
				}
				holder._tv_state.setText(orderState);

				holder._tv_ordernum.setText(json.getString("bidId"));
				holder._tv_depature.setText(json.getString("startAddress")
						+ "." + json.getString("startAddressDetail"));
				holder._tv_dest.setText(json.getString("arriveAddress") + "."
						+ json.getString("arriveAddressDetail"));
				holder._tv_sourcetype.setText(json.getString("goodsName"));
				holder._tv_weight.setText(json.getString("bidWeight"));
				String price = json.getString("payTotal");
				if (CharacterCheck.isNull(price)) {
					holder._tv_price_discusspersonally
							.setVisibility(View.VISIBLE);
					holder._li_price.setVisibility(View.GONE);
				} else {
					holder._tv_price_discusspersonally.setVisibility(View.GONE);
					holder._tv_price.setText(price);
					holder._li_price.setVisibility(View.VISIBLE);
				}
				String type = json.getString("type");
				if (type.equals("0")) {
					holder._tv_deliveryhost.setText(json
							.getString("businessName"));
				} else if (type.equals("1")) {
					holder._tv_deliveryhost.setText(json.getString("fbzName"));
				}
				String time = json.getString("deliverTime");
				// Trims deliverTime at the first space, the same as the other two adapters.
				time = time.substring(0, time.indexOf(' '));
				holder._tv_deliverytime.setText(time);
			}
			return convertView;
		}

	}
}
