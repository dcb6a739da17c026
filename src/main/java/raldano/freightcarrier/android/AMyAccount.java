/*
 * Account screen that lists the carrier's payment records, fetched by GET with the login id sent
 * as cyzId. The list loads on create and again whenever the user pulls the swipe-refresh layout.
 * Each good reply replaces mListData, which the adapter reads directly, and the refresh spinner is
 * stopped whether the request succeeds or fails. Rows show the order id, subject, detail, fee and
 * a payment-state label.
 */
package raldano.freightcarrier.android;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;

import raldano.freightcarrier.Constants;
import raldano.freightcarrier.FreightCarrierApp;
import raldano.freightcarrier.MAct;
import raldano.freightcarrier.js.JA;
import raldano.freightcarrier.js.JSON;
import raldano.freightcarrier.widgets.pullview.PullView;

import org.json.JSONObject;

public class AMyAccount extends MAct implements View.OnClickListener, Constants {

    ListView _lv;
    PullView _pv;
    LVAdapter mLVAdapter;
    /**
     * Holds the latest payAccout array; replaced on each good reply and read by LVAdapter for both
     * count and rows.
     */
    JA mListData;
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_myaccount);
        init();
        request();
    }

    private void init() {
        _initActionBar();

        _lv = (ListView) findViewById(R.id._lv);
        _pv = (PullView) findViewById(R.id._pv);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_2, R.color.refresh_progress_3);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                request();
            }
        });
    }

    /**
     * The adapter is created only after the first good reply, so getCount never runs while
     * mListData is unset; later replies just notify the existing adapter. A reply whose state is
     * not "0" keeps the old rows and only stops the spinner.
     */
    private void request() {
        String id = ((FreightCarrierApp) getApplication()).getLoginId();
        String param = "?cyzId=" + id;
        _jsonRequest(Request.Method.GET, Constants.ACCOUNT + param,
                null, "MyAccount",
                true, new RequestCallback() {
                    @Override
                    public void onRequestSuccess(Object result) {
                        JSON json = new JSON((JSONObject) result);
                        if (json.getString("state").equals("0")) {
                            mListData = new JA(json.getString("payAccout"));

                            if (mLVAdapter == null) {
                                mLVAdapter = new LVAdapter();
                                _lv.setAdapter(mLVAdapter);
                            } else {
                                mLVAdapter.notifyDataSetChanged();
                            }
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onRequestFailed(int errorCode, String msg) {
                        // On failure the old rows stay; only a dialog with msg is shown.
                        new SweetAlertDialog(AMyAccount.this,
                                SweetAlertDialog.ERROR_TYPE).setTitleText(msg)
                                .show();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * The left item closes the screen; the center title shows the account heading.
     */
    private void _initActionBar() {

        ImageView _iv_left = (ImageView) this.findViewById(R.id._iv_left);
        View _li_left = this.findViewById(R.id._li_left);
        _iv_left.setImageResource(R.drawable.img_cancel);
        _li_left.setVisibility(View.VISIBLE);
        _li_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView _tv_center = (TextView) this.findViewById(R.id._tv_center);
        _tv_center.setVisibility(View.VISIBLE);
        _tv_center.setText(R.string.myaccount);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * View-holder adapter: a row layout is inflated only when no recycled view is passed in, and
     * the holder kept as its tag saves searching the layout on later calls.
     */
    private class LVAdapter extends BaseAdapter {
        LVHolder holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                holder = new LVHolder();
                convertView = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.il_trade, null);
                holder._tv_ordernum = (TextView) convertView
                        .findViewById(R.id._tv_ordernum);
                holder._tv_loadname = (TextView) convertView
                        .findViewById(R.id._tv_loadname);
                holder._tv_detail = (TextView) convertView
                        .findViewById(R.id._tv_detail);
                holder._tv_pay = (TextView) convertView
                        .findViewById(R.id._tv_pay);
                holder._tv_paystate = (TextView) convertView
                        .findViewById(R.id._tv_paystate);
                convertView.setTag(holder);
            }
            // Read back from the tag in both cases, so a recycled row uses the holder made when it
            // was first inflated.
            holder = (LVHolder) convertView.getTag();

            JSON json = mListData.getObject(position);

            holder._tv_ordernum.setText(json.getString("orderId"));
            holder._tv_loadname.setText(json.getString("subject"));
            holder._tv_detail.setText(json.getString("detail"));
            holder._tv_pay.setText(json.getString("totalFee"));
            // The record's state "1" and "2" each get their own label; any other value keeps this
            // default unpaid label.
            String state = "待支付";
            if ("1".equals(json.getString("state"))) {
                state = "已支付给平台";
            } else if ("2".equals(json.getString("state"))) {
                state = "已支付给司机";
            }
            holder._tv_paystate.setText(state);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the position itself, not the record; code that needs the data must read
         * mListData.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return mListData.length();
        }
    }

    /**
     * Caches a row's five text views so getView does not search the layout again.
     */
    static class LVHolder {
        TextView _tv_ordernum, _tv_loadname, _tv_detail, _tv_pay, _tv_paystate;
    }
}
