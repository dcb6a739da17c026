/*
 * Shows the logged-in user's followed contacts in a list and lets them dial a contact's phone
 * number. onCreate sets up the action bar and the swipe-refresh wiring, then calls request.
 * request fetches one page of follows over GET and, when the state is "0", replaces mListData and
 * either creates the adapter or tells it to refresh. The adapter reads rows straight from
 * mListData by position, and each row's dial button carries its number in its tag. A swipe sends
 * the same request again, and both the success and failure paths stop the refresh spinner.
 */
package raldano.freightcarrier.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class AMyFollow extends MAct implements Constants{
    ListView _lv;
    PullView _pv;
    LVAdapter mLVAdapter;
    /**
     * Page number and limit are sent as query parameters; with these defaults the query carries
     * pageNumber=1&limit=20.
     */
    private int _pageNumber =1;
    private int _limit = 20;
    /**
     * Holds the "follows" array from the latest successful response; the adapter reads it
     * directly, so new data reaches the list only by replacing this field and notifying.
     */
    JA mListData;
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_myfollow);
        init();
        // The first load runs here, without any swipe gesture.
        request();
    }

    private void init(){
        _initActionBar();
        _lv = (ListView)findViewById(R.id._lv);
        _pv = (PullView)findViewById(R.id._pv);
        mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_2, R.color.refresh_progress_3);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                request();
            }
        });
    }

    private void request(){
        String id = ((FreightCarrierApp)(getApplication())).getLoginId();
        // For example, a login id of "42" gives "?id=42&type=0&pageNumber=1&limit=20", appended to
        // the follow list endpoint.
        String param = "?id="+id+"&type=0&pageNumber="+_pageNumber+"&limit="+_limit;
        _jsonRequest(Request.Method.GET, Constants._FOLLOW_LIST + param, null,"MyFollow", true, new
                MAct.RequestCallback() {
                    @Override
                    public void onRequestSuccess(Object result) {
                        JSON json = new JSON((JSONObject)result);
                        // Only a state of "0" updates the list; any other state leaves the
                        // previous rows in place but still stops the spinner below.
                        if(json.getString("state").equals("0")){
                            mListData = new JA(json.getString("follows"));
                            // The adapter is created on the first successful load, so the list
                            // view first asks it for a count only after mListData has been
                            // assigned; later loads reuse it and only notify.
                            if(mLVAdapter == null){
                                mLVAdapter = new LVAdapter();
                                _lv.setAdapter(mLVAdapter);
                            }else{
                                mLVAdapter.notifyDataSetChanged();
                            }
                        }
                        // Stops the swipe spinner on every success, whether or not the state was
                        // "0".
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onRequestFailed(int errorCode, String msg) {
                       // The failure message becomes the dialog title.
                       new SweetAlertDialog(AMyFollow.this, SweetAlertDialog.ERROR_TYPE)
									.setTitleText(msg)
									.show();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });

    }

    private void _initActionBar(){
        ImageView ivLeft = (ImageView)findViewById(R.id._iv_left);
        View liLeft = findViewById(R.id._li_left);
        ivLeft.setImageResource(R.drawable.img_cancel);
        liLeft.setVisibility(View.VISIBLE);
        // The left action-bar button closes this screen.
        liLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView _tv_center = (TextView)findViewById(R.id._tv_center);
        _tv_center.setVisibility(View.VISIBLE);
        _tv_center.setText(R.string.myfollow);
    }

    /**
     * Renders one row per entry of mListData, reusing inflated rows through the view-holder
     * pattern.
     */
    private class LVAdapter extends BaseAdapter{
        LVHolder holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                holder = new LVHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.il_myfollow,null);
                holder._tv_name = (TextView)convertView.findViewById(R.id._tv_name);
                holder._tv_firmname = (TextView)convertView.findViewById(R.id._tv_firmname);
                holder._tv_phone = (TextView)convertView.findViewById(R.id._tv_phone);
                holder.phone = (Button)convertView.findViewById(R.id.phone);
                holder._tv_title_companyName = (TextView)convertView.findViewById(R.id._tv_title_companyname);

                // The listener is attached once per inflated row, and it reads the number from the
                // button tag at click time, so it still dials the right number when the row is
                // reused for another position.
                holder.phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // the row's phone number is kept in the button's tag
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + view.getTag()));
                        startActivity(intent);
                    }
                });
                convertView.setTag(holder);
            }
            // Reused rows get back the holder that was stored in their tag when they were created.
            holder = (LVHolder)convertView.getTag();
            JSON json = mListData.getObject(position);
            // 0 物流  1 个人
            String type = json.getString("type");
            // Type "0" shows the business name and contact with the company-name title visible;
            // type "1" shows the personal name and hides that title.
            if(type.equals("0")){
                holder._tv_firmname.setText(json.getString("businessName"));
                holder._tv_name.setText(json.getString("qyContact"));
                holder._tv_title_companyName.setVisibility(View.VISIBLE);
            }else if(type.equals("1")){
                // The company text is cleared explicitly because a reused row may still show a
                // type "0" company.
                holder._tv_firmname.setText("");
                holder._tv_name.setText(json.getString("fbzName"));
                holder._tv_title_companyName.setVisibility(View.GONE);
            }

            holder._tv_phone.setText(json.getString("tel"));
            // The dial listener reads this tag when the button is clicked.
            holder.phone.setTag(json.getString("tel"));
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row's JSON object.
            return position;
        }

        @Override
        public int getCount() {
            return mListData.length();
        }
    }


    /**
     * Caches a row's child views so getView skips findViewById when a row is reused.
     */
    static class LVHolder{
        TextView _tv_name;
        TextView _tv_firmname;
        TextView _tv_phone;
        TextView _tv_title_companyName;
        Button phone;
    }
}
