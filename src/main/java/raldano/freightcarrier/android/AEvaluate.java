/*
 * Lists the logged-in carrier's evaluations in two tabs, those received (tab 0) and those given
 * (tab 1), and opens one in AEvaluateDetail when tapped. onCreate builds the views, then
 * tabChanged shows tab 0. Each tab's records are fetched over the network on first visit and
 * cached in mEvaluatesPage0 or mEvaluatesPage1; later switches reuse the cache. mListData points
 * at whichever list is shown and LVAdapter reads only mListData, so every data change is followed
 * by notifyDataSetChanged. mLastPage and mCurPage, set by TabOnClickListener, decide which tab is
 * recolored and loaded.
 */
package raldano.freightcarrier.android;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import raldano.freightcarrier.sundry.CharacterCheck;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AEvaluate extends MAct implements View.OnClickListener, Constants{
    ListView _lv;
    /**
     * Cached response for tab 0; it stays null until a successful request, and that null is what
     * makes tabChanged fetch instead of reuse.
     */
    JA mEvaluatesPage0;
    JA mEvaluatesPage1;
    /**
     * Paging values sent in the query string; nothing in this class changes them, so each request
     * asks for page 1 with a limit of 20.
     */
    private int _page0PageNumber = 1;
    private int _page0limit = 20;

    private int _page1PageNumber = 1;
    private int _page1limit = 20;

    /**
     * Index i of both lists belongs to tab i, which is how initTabs registers listeners and
     * tabChanged recolors the labels.
     */
    private List<TextView> tabtvList = new ArrayList<TextView>();
    private List<View> tabVList = new ArrayList<View>();

    /**
     * Previous and current tab index (0 or 1); tabChanged resets the previous tab's text color and
     * highlights the current one.
     */
    private int mLastPage=0;
    private int mCurPage=0;

    private int tabdefaulttxcl;

    private int tabcheckedtxcl;

    LVAdapter mLVAdapter;
    /**
     * Starts non-null so getCount can run before any response arrives; after a load it is the same
     * object as one of the two page caches.
     */
    JA mListData = new JA();

    View mParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_evaluate);
        init();
        tabChanged();
    }

    private void init(){
        mParent = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
        _initActionBar();
        initTabs();

        mLVAdapter = new LVAdapter();
        _lv = (ListView)findViewById(R.id._lv);
        _lv.setAdapter(mLVAdapter);
        _lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getApplicationContext(), AEvaluateDetail.class);
                // The tapped record goes across as its JSON text under "data". The flag is put
                // only for tab 0, and the detail screen reads it with a default of false, so
                // records from tab 1 show as evaluations given.
                i.putExtra("data", mListData.getObject(position).toString());
                if(mCurPage == 0){
                    i.putExtra("EvaluateToMe", true);
                }
                startActivity(i);
            }
        });
    }

    private void _initActionBar(){
        ImageView ivLeft = (ImageView)findViewById(R.id._iv_left);
        View liLeft = findViewById(R.id._li_left);
        ivLeft.setImageResource(R.drawable.img_cancel);
        liLeft.setVisibility(View.VISIBLE);
        liLeft.setOnClickListener(this);

        TextView _tv_center = (TextView)findViewById(R.id._tv_center);
        _tv_center.setVisibility(View.VISIBLE);
        _tv_center.setText("评价管理");
    }

    private void initTabs(){
        tabtvList.add((TextView)findViewById(R.id.tab_0_tv));
        tabtvList.add((TextView)findViewById(R.id.tab_1_tv));

        tabVList.add(findViewById(R.id.tab_0_li));
        tabVList.add(findViewById(R.id.tab_1_li));

        //注册选项卡的点击事件
        for(int i=0;i<tabVList.size();i++){
            // Each listener carries its own tab index, matching the position in tabVList.
            tabVList.get(i).setOnClickListener(new TabOnClickListener(i));
        }

        Resources res = getResources();

        // Both colors are read once here and reused on every tab switch.
        tabdefaulttxcl = res.getColor(R.color.tvcl_content_color);
        tabcheckedtxcl = res.getColor(R.color.txcl_green);
    }

    private void requestPage0(){
        // No request is sent when there is no login id; the list then keeps whatever it already
        // showed.
        String id = ((FreightCarrierApp)getApplication()).getLoginId();
        if (id != null) {
            // For a login id of 42 this gives "?cyzId=42&pageNumber=1&limit=20", appended to the
            // received-comments endpoint.
            String param = "?cyzId="+id+"&pageNumber="+_page0PageNumber+"&limit="+_page0limit;
            _jsonRequest(Request.Method.GET, Constants._COMMENT_TO_ME+param, null, "EvaluateToMe", true, new RequestCallback() {
                @Override
                public void onRequestSuccess(Object result) {
                    JSON j = new JSON((JSONObject)result);
                    // Only state "0" is taken as success; any other state leaves the cache null,
                    // so the next switch to this tab requests again.
                    if (j.getString("state").equals("0")) {

                        // The "comments" field becomes both the tab's cache and the displayed
                        // list, then the adapter is told to redraw.
                        mEvaluatesPage0 = new JA(j.getString("comments"));
                        mListData = mEvaluatesPage0;
                        mLVAdapter.notifyDataSetChanged();

                    }
                }

                @Override
                public void onRequestFailed(int errorCode, String msg) {
                    // A failed request shows the callback's message in an error dialog, and the
                    // cache stays null.
                    new SweetAlertDialog(AEvaluate.this, SweetAlertDialog.ERROR_TYPE).setTitleText(msg).show();
                }
            });
        }
    }

    private void requestPage1(){
        String id = ((FreightCarrierApp)getApplication()).getLoginId();
        if (id != null) {
            // Same shape as requestPage0, but against the given-comments endpoint with tab 1's
            // paging values.
            String param = "?cyzId="+id+"&pageNumber="+_page1PageNumber+"&limit="+_page1limit;
            _jsonRequest(Request.Method.GET, Constants._COMMENT_FROM_ME+param, null, "EvaluateFromMe", true, new RequestCallback() {
                @Override
                public void onRequestSuccess(Object result) {
                    JSON j = new JSON((JSONObject)result);
                    if (j.getString("state").equals("0")) {

                        mEvaluatesPage1 = new JA(j.getString("comments"));
                        mListData = mEvaluatesPage1;
                        mLVAdapter.notifyDataSetChanged();

                    }
                }

                @Override
                public void onRequestFailed(int errorCode, String msg) {
                    new SweetAlertDialog(AEvaluate.this, SweetAlertDialog.ERROR_TYPE).setTitleText(msg).show();
                }
            });
        }
    }

    private void tabChanged(){
        // The previous tab is reset before the current one is highlighted, so when both indexes
        // are equal, as on the first call from onCreate, the current tab still ends up
        // highlighted.
        tabtvList.get(mLastPage).setTextColor(tabdefaulttxcl);
        tabtvList.get(mCurPage).setTextColor(tabcheckedtxcl);

        if(mCurPage==0){
            // Tab 0 gets the green underline and selected background while tab 1 is grayed; the
            // tab 1 branch mirrors this.
            findViewById(R.id.tome_bottom).setBackgroundColor(getResources().getColor(R.color.bg_green));
            findViewById(R.id.fromme_bottom).setBackgroundColor(getResources().getColor(R.color.bg_gray));
            findViewById(R.id.tab_0_li).setBackgroundColor(getResources().getColor(R.color.bg_green_sel));
            findViewById(R.id.tab_1_li).setBackgroundColor(getResources().getColor(R.color.bg_white));
            // The first visit fetches; later visits point mListData at the cached list and redraw
            // without a request.
            if(mEvaluatesPage0 == null){
                requestPage0();
            }else{
                mListData = mEvaluatesPage0;
                if(mLVAdapter == null){
                    mLVAdapter = new LVAdapter();
                }else{
                    mLVAdapter.notifyDataSetChanged();
                }
            }
        }else if(mCurPage==1){
            findViewById(R.id.tome_bottom).setBackgroundColor(getResources().getColor(R.color.bg_gray));
            findViewById(R.id.fromme_bottom).setBackgroundColor(getResources().getColor(R.color.bg_green));
            findViewById(R.id.tab_0_li).setBackgroundColor(getResources().getColor(R.color.bg_white));
            findViewById(R.id.tab_1_li).setBackgroundColor(getResources().getColor(R.color.bg_green_sel));
            if(mEvaluatesPage1 == null){
                requestPage1();
            }else{
                mListData = mEvaluatesPage1;
                if(mLVAdapter == null){
                    mLVAdapter = new LVAdapter();
                }else{
                    mLVAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id._li_left:
                finish();
                break;
        }
    }

    /**
     * Remembers the tab index it was registered for in initTabs.
     */
    private class TabOnClickListener implements View.OnClickListener{
        private int index=0;

        public TabOnClickListener(int i){
            index = i;
        }

        public void onClick(View v) {
            // The old index is saved first so tabChanged knows which tab to un-highlight.
            mLastPage = mCurPage;
            mCurPage = index;
            tabChanged();
        }
    }

    /**
     * Holds one row's text views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder{
        TextView _tv_depature;
        TextView _tv_dest;
        TextView _tv_deliverytime;
        TextView _tv_sroucetype;
        TextView _tv_goodsweight;
        TextView _tv_price;
    }

    private class LVAdapter extends BaseAdapter{
        ViewHolder holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when the ListView has none to recycle; the holder is then
            // attached as its tag.
            if(convertView==null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.il_evaluate, null);
                holder._tv_depature = (TextView)convertView.findViewById(R.id._tv_depature);
                holder._tv_dest = (TextView)convertView.findViewById(R.id._tv_dest);
                holder._tv_deliverytime = (TextView)convertView.findViewById(R.id._tv_deliverytime);
                holder._tv_sroucetype = (TextView)convertView.findViewById(R.id._tv_sroucetype);
                holder._tv_goodsweight = (TextView)convertView.findViewById(R.id._tv_goodsweight);
                holder._tv_price = (TextView)convertView.findViewById(R.id._tv_price);
                convertView.setTag(holder);
            }
            // Read back from the tag in both cases, so a recycled row reuses the views found when
            // it was inflated.
            holder = (ViewHolder)convertView.getTag();

            JSON json = mListData.getObject(position);
            if(json != null)
            {
                holder._tv_depature.setText(json.getString("startAddress"));
                holder._tv_dest.setText(json.getString("arriveAddress"));
                String time = json.getString("deliverTime");
                // Keeps only the text before the first space, e.g. "day 12:30" becomes "day".
                time = time.substring(0, time.indexOf(' '));//截短时间
                holder._tv_deliverytime.setText(time);
                holder._tv_sroucetype.setText(json.getString("goodsName"));
                holder._tv_goodsweight.setText(json.getString("orderWeight"));
                String price = json.getString("orderPrice");
                // An empty price shows a fixed unknown label; otherwise a yuan suffix is added,
                // e.g. "350" shows as "350 元".
                if (CharacterCheck.isNull(price)) {
                    holder._tv_price.setText("未知");
                } else {
                    holder._tv_price.setText(String.format("%s 元", price));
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
            // Returns the position itself; rows are bound from mListData in getView instead.
            return position;
        }

        @Override
        public int getCount() {
            // Row count follows whichever list mListData currently points to.
            return mListData.length();
        }
    }
}
