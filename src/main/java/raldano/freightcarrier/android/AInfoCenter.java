/*
 * Shows the signed-in user's messages in two tabs and reloads them from the server on creation, on
 * resume, on swipe-to-refresh and on every tab click, all through tabChanged. Tab 0 lists messages
 * fetched with flag 1 into mPage1ListData through LVAdapter1 and loads more pages when scrolled to
 * the bottom. Tab 1 lists flag 0 messages into mPage0ListData through LVAdapter0 with a single
 * request. mCurPage picks which request, adapter and click data are used, so it must be set before
 * tabChanged runs. Tapping a row asks the server to mark it read and opens AServerInfo with the
 * row's JSON.
 */
package raldano.freightcarrier.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;

import raldano.freightcarrier.Constants;
import raldano.freightcarrier.FreightCarrierApp;
import raldano.freightcarrier.MAct;
import raldano.freightcarrier.js.JA;
import raldano.freightcarrier.js.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 信息中心
 */
public class AInfoCenter extends MAct implements View.OnClickListener, Constants {
    /**
     * Shared by both tabs; tabChanged and the request callbacks swap its adapter.
     */
    ListView _lv;

    View mParent;

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set by onScroll and used with visibleLastIndex by loadData to restore the scroll position
     * after new rows are appended.
     */
    private int itemCount; // 当前可见的item个数

    // ------ 页面公用控件 ------
    private List<TextView> tabtvList = new ArrayList<TextView>();
    private List<View> tabVList = new ArrayList<View>();
    private ProgressDialog progressDlg;
    /**
     * Index of the tab selected before the last click; tabChanged resets its label colour. Both
     * indices start at 0, so the first tab is current at start.
     */
    private int mLastPage = 0;
    private int mCurPage = 0;

    /**
     * _page0PageNumber stays 1 in the shown code, so requestPage0 fetches the first 10 entries.
     */
    private int _page0PageNumber = 1;
    private int _page0limit = 10;

    /**
     * _page1PageNumber is reset to 1 by tabChanged and advanced by the scroll listener;
     * _page1limit also divides the server total to give the page count.
     */
    private int _page1PageNumber = 1;
    private int _page1limit = 10;

    /**
     * mPage0ListData backs LVAdapter0 (tab 1) and mPage1ListData backs LVAdapter1 (tab 0);
     * requests replace or extend them, and the adapters read them on every getView.
     */
    JA mPage0ListData = new JA();
    JA mPage1ListData = new JA();

    LVAdapter0 mAdapter0 = new LVAdapter0();
    LVAdapter1 mAdapter1 = new LVAdapter1();
    /**
     * Updated on each onScroll; the scroll listener compares it with the last adapter index to
     * detect reaching the bottom.
     */
    private int visibleLastIndex = 0;// 最后的可视项索引
    /**
     * Label colours read in initTabs and applied by tabChanged.
     */
    private int tabdefaulttxcl;
    private int tabcheckedtxcl;
    private Thread mThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_infocenter);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_2, R.color.refresh_progress_3);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                    @Override
                                                    public void onRefresh() {
                                                        // 刷新统一调用 tabChanged 方法
                                                        tabChanged();
                                                    }
                                                }
        );
        // init must run first, because tabChanged uses _lv, the tab labels and the colours it sets
        // up.
        init();
        tabChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //通过handler来发消息调用方法更新列表
        Message m = handler.obtainMessage();
        // what 1 is the only case handleMessage acts on; the reload runs on the main thread after
        // onResume returns.
        m.what = 1;
        handler.sendMessage(m);
    }

    /**
     * Created on the activity's thread, so it handles messages on that thread's looper; any what
     * value other than 1 is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    //刷新当前页
                    tabChanged();
                    break;
            }
        }
    };

    /**
     * Fetches the next flag 1 page, whose number the scroll listener has already advanced, and
     * appends it to mPage1ListData instead of replacing it. The total count is not refreshed here,
     * so page math keeps the value from requestPage1. No request is made when there is no login
     * id.
     */
    private void loadData() {
        String id = ((FreightCarrierApp) getApplication()).getLoginId();
        if (id != null) {
            String param = "?id=" + id + "&flag=1" + "&pageNumber=" + _page1PageNumber + "&limit="
                    + _page1limit;
            _jsonRequest(Request.Method.GET, Constants._MESSAGE + param, null, "InfoCenter", true,
                    new RequestCallback() {

                        @Override
                        public void onRequestSuccess(Object result) {
                            JSON j = new JSON((JSONObject) result);
                            String state = j.getString("state");
                            // A state of "0" is treated as success; anything else leaves the list
                            // unchanged but still stops the refresh spinner.
                            if (state.equals("0")) {
                                JA listData = new JA(j.getString("messageList"));
                                mPage1ListData.add(listData);
                                mAdapter1.notifyDataSetChanged();
                                // Scrolls back to the first row that was visible before loading:
                                // with rows 5 to 9 shown, visibleLastIndex 9 and itemCount 5 give
                                // 9 - 5 + 1 = 5.
                                _lv.setSelection(visibleLastIndex - itemCount + 1);
                            }
                            // Runs on every reply, so the swipe indicator stops whether or not the
                            // state was "0".
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onRequestFailed(int errorCode, String msg) {
                            Toast.makeText(getApplicationContext(), msg,
                                    Toast.LENGTH_SHORT).show();
                            swipeRefreshLayout.setRefreshing(false);
                        }

                    });
        }
    }

    private void init() {
        mParent = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        _initActionBar();
        initTabs();
        _lv = (ListView) findViewById(R.id._lv);
        // A click looks up the row in the current tab's list: tab 0 reads mPage1ListData, tab 1
        // reads mPage0ListData.
        _lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (mCurPage == 0) {

                    final JSON j = mPage1ListData.getObject(position);
                    String msgId = j.getString("id");
                    final String param = "?id=" + msgId;
                    // Marks the message read on the server; on success only the in-memory JSON
                    // gets state "1", and the list is not redrawn here.
                    _jsonRequest(Request.Method.GET, Constants._IS_READ_MESSAGE + param, null,
                            "isMessageRead", true, new RequestCallback() {

                                @Override
                                public void onRequestSuccess(Object result) {
                                    j.put("state", "1");
                                }

                                @Override
                                public void onRequestFailed(int errorCode, String msg) {
                                }

                            });
                    // The detail screen opens without waiting for the read request, so the JSON
                    // string passed to it is taken before that callback runs.
                    Intent i = new Intent(getApplicationContext(), AServerInfo.class);
                    i.putExtra("data", j.toString());
                    startActivity(i);
                } else {
                    // Same flow as tab 0, but on the flag 0 list.
                    final JSON j = mPage0ListData.getObject(position);
                    String msgId = j.getString("id");
                    final String param = "?id=" + msgId;

                    _jsonRequest(Request.Method.GET, Constants._IS_READ_MESSAGE + param, null,
                            "isMessageRead", true, new RequestCallback() {

                                @Override
                                public void onRequestSuccess(Object result) {
                                    j.put("state", "1");
                                }

                                @Override
                                public void onRequestFailed(int errorCode, String msg) {
                                }

                            });
                    Intent i = new Intent(getApplicationContext(), AServerInfo.class);
                    i.putExtra("data", j.toString());
                    startActivity(i);
                }
            }
        });
        // Loading further pages applies only to tab 0.
        _lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 列表最后一项的索引
                int itemsLastIndex = mAdapter1.getCount() - 1;
                if (mCurPage == 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && visibleLastIndex == itemsLastIndex) {
                    // Page count comes from the server total: total 23 with limit 10 gives 2.3,
                    // rounded up to 3 pages; later scrolls fetch pages 2 and 3, then the toast
                    // appears.
                    double page = (double) mAdapter1.getTotalCount() / _page1limit;
                    int totalPage = (int) Math.ceil(page);
                    if (_page1PageNumber < totalPage) {
                        // 一次加载1页数据
                        _page1PageNumber += 1;
                        // 请求下一页数据
                        loadData();
                    } else {
                        // 已经显示全部数据
                        Toast.makeText(getApplicationContext(), "信息已完全显示",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Kept for loadData, which needs the visible row count after new rows arrive.
                itemCount = visibleItemCount;
                // 计算最后可见条目的索引
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
    }

    /**
     * 初始化actionBar的内容
     */
    private void _initActionBar() {
        // The left button shows a cancel icon and closes the screen through onClick.
        ImageView ivLeft = (ImageView) findViewById(R.id._iv_left);
        View liLeft = findViewById(R.id._li_left);
        ivLeft.setImageResource(R.drawable.img_cancel);
        liLeft.setVisibility(View.VISIBLE);

        liLeft.setOnClickListener(this);

        TextView _tv_center = (TextView) findViewById(R.id._tv_center);

        _tv_center.setVisibility(View.VISIBLE);
        _tv_center.setText(R.string.infocenter);
    }

    /**
     * 设置页面上方的两个tab标签
     */
    private void initTabs() {
        tabtvList.add((TextView) findViewById(R.id.tab_0_tv));
        tabtvList.add((TextView) findViewById(R.id.tab_1_tv));

        tabVList.add(findViewById(R.id.tab_0_li));
        tabVList.add(findViewById(R.id.tab_1_li));

        // The list position becomes the tab index, so tab_0 sets mCurPage to 0 and tab_1 sets it
        // to 1.
        for (int i = 0; i < tabVList.size(); i++) {
            tabVList.get(i).setOnClickListener(new TabOnClickListener(i));
        }

        // 标签文本的默认颜色与选中颜色
        Resources res = getResources();
        tabdefaulttxcl = res.getColor(R.color.tvcl_content_color);
        tabcheckedtxcl = res.getColor(R.color.txcl_green);
    }

    /**
     * Records the previous tab before switching so tabChanged can reset its label colour; clicking
     * the tab already shown reloads it too.
     */
    private class TabOnClickListener implements View.OnClickListener {
        private int index;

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
     * Loads the flag 0 list for tab 1 in one request and replaces mPage0ListData. The adapter is
     * attached only after data arrives, so the list stays empty while waiting or after an error.
     */
    private void requestPage0() {
        String id = ((FreightCarrierApp) getApplication()).getLoginId();
        if (id != null) {
            String param = "?id=" + id + "&flag=0" + "&pageNumber=" + _page0PageNumber + "&limit="
                    + _page0limit;
            _jsonRequest(Request.Method.GET, Constants._MESSAGE + param, null, "InfoCenter", true,
                    new RequestCallback() {

                        @Override
                        public void onRequestSuccess(Object result) {
                            JSON j = new JSON((JSONObject) result);
                            String state = j.getString("state");
                            if (state.equals("0")) {
                                mPage0ListData = new JA(j.getString("messageList"));
                                mAdapter0.notifyDataSetChanged();
                                _lv.setAdapter(mAdapter0);
                            }
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onRequestFailed(int errorCode, String msg) {
                            Toast.makeText(getApplicationContext(), msg,
                                    Toast.LENGTH_SHORT).show();
                            swipeRefreshLayout.setRefreshing(false);
                        }

                    });
        }
    }

    /**
     * Loads the first page for tab 0 with the given flag. It stores the server's total in
     * LVAdapter1 for the scroll listener's page count and replaces mPage1ListData.
     */
    private void requestPage1(String flag) {
        String id = ((FreightCarrierApp) getApplication()).getLoginId();
        if (id != null) {
            String param = "?id=" + id + "&flag=" + flag + "&pageNumber=" + _page1PageNumber
                    + "&limit=" + _page1limit;
            _jsonRequest(Request.Method.GET, Constants._MESSAGE + param, null, "InfoCenter", true,
                    new RequestCallback() {

                        @Override
                        public void onRequestSuccess(Object result) {
                            JSON j = new JSON((JSONObject) result);
                            String state = j.getString("state");
                            if (state.equals("0")) {
                                // The total arrives as a string and is parsed to an int.
                                int totalCount = Integer.parseInt(j.getString("total"));
                                mAdapter1.setTotalCount(totalCount);
                                mPage1ListData = new JA(j.getString("messageList"));
                                mAdapter1.notifyDataSetChanged();
                                _lv.setAdapter(mAdapter1);
                            }
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onRequestFailed(int errorCode, String msg) {
                            Toast.makeText(getApplicationContext(), msg,
                                    Toast.LENGTH_SHORT).show();
                            swipeRefreshLayout.setRefreshing(false);
                        }

                    });
        }
    }

    // 标签发生变化时调用
    private void tabChanged() {
        // Detaching first empties the list, so the previous tab's rows are not shown while the new
        // request is pending.
        _lv.setAdapter(null);
        // The previous label is reset before the current one is highlighted, so when both indices
        // are equal (start, refresh, resume) the current tab still ends up highlighted.
        tabtvList.get(mLastPage).setTextColor(tabdefaulttxcl);
        tabtvList.get(mCurPage).setTextColor(tabcheckedtxcl);

        // Tab 0 restarts paging and calls requestPage1 with flag "1", the same flag loadData uses
        // for later pages.
        if (mCurPage == 0) {
            _page1PageNumber = 1; // the list starts again at its first page
            requestPage1("1");
            findViewById(R.id.source_bottom).setBackgroundColor(
                    getResources().getColor(R.color.bg_green));
            findViewById(R.id.service_bottom).setBackgroundColor(
                    getResources().getColor(R.color.bg_gray));
            findViewById(R.id.tab_0_li).setBackgroundColor(
                    getResources().getColor(R.color.bg_green_sel));
            findViewById(R.id.tab_1_li).setBackgroundColor(
                    getResources().getColor(R.color.bg_white));
        } else if (mCurPage == 1) {
            // Tab 1 swaps the highlight colours and fetches the flag 0 list.
            findViewById(R.id.source_bottom).setBackgroundColor(
                    getResources().getColor(R.color.bg_gray));

            findViewById(R.id.service_bottom).setBackgroundColor(
                    getResources().getColor(R.color.bg_green));
            findViewById(R.id.tab_0_li).setBackgroundColor(
                    getResources().getColor(R.color.bg_white));
            findViewById(R.id.tab_1_li).setBackgroundColor(
                    getResources().getColor(R.color.bg_green_sel));
            requestPage0();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the action bar's left button is handled, and it closes the screen.
            case R.id._li_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Cached row views for LVAdapter1, stored as the row view's tag.
     */
    static class ViewHolder1 {
        TextView _tv_time;
        TextView _tv_content;

    }

    /**
     * Adapter for tab 0. Its count is the number of rows loaded so far, while totalCount holds the
     * server total set by requestPage1.
     */
    private class LVAdapter1 extends BaseAdapter {
        /**
         * Holds the holder of the row being bound and is reassigned on every getView.
         */
        ViewHolder1 holder;

        int totalCount;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the tagged holder instead of looking the views up again.
            if (convertView == null) {
                holder = new ViewHolder1();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.il_infocenter_serverinfo, null);

                holder._tv_time = (TextView) convertView.findViewById(R.id._tv_time);
                holder._tv_content = (TextView) convertView.findViewById(R.id._tv_content);

                convertView.setTag(holder);
            } else

                holder = (ViewHolder1) convertView.getTag();

            final JSON json = mPage1ListData.getObject(position);
            if (json != null) {
                // State "0" styles the row bold and black, any other state gray and plain. Both
                // branches set both attributes because recycled rows still carry the previous
                // row's style.
                if (json.getString("state").equals("0")) {
                    TextPaint tp = holder._tv_time.getPaint();
                    tp.setFakeBoldText(true);
                    TextPaint tctp = holder._tv_content.getPaint();
                    tctp.setFakeBoldText(true);
                    holder._tv_time.setTextColor(Color.BLACK);
                    holder._tv_content.setTextColor(Color.BLACK);
                } else {
                    holder._tv_time.getPaint().setFakeBoldText(false);
                    holder._tv_content.getPaint().setFakeBoldText(false);
                    holder._tv_time.setTextColor(Color.GRAY);
                    holder._tv_content.setTextColor(Color.GRAY);
                }

                holder._tv_time.setText(json.getString("createDate"));
                holder._tv_content.setText(json.getString("message"));
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the JSON; the click listener reads the lists
            // directly.
            return position;
        }

        @Override
        public int getCount() {
            // Grows as loadData appends pages, which moves the last index the scroll listener
            // waits for.
            return mPage1ListData.length();
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int total) {
            this.totalCount = total;
        }

    }

    static class ViewHolder0 {
        TextView _tv_time;
        TextView _tv_content;
    }

    /**
     * Adapter for tab 1 over mPage0ListData, with the same row layout and read styling as
     * LVAdapter1 but no total count.
     */
    private class LVAdapter0 extends BaseAdapter {
        ViewHolder0 holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder0();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.il_infocenter_serverinfo, null);

                holder._tv_time = (TextView) convertView.findViewById(R.id._tv_time);
                holder._tv_content = (TextView) convertView.findViewById(R.id._tv_content);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder0) convertView.getTag();

            final JSON json = mPage0ListData.getObject(position);
            if (json != null) {
                // Same styling as LVAdapter1: state "0" is bold black, any other state gray.
                if (json.getString("state").equals("0")) {
                    TextPaint tp = holder._tv_time.getPaint();
                    tp.setFakeBoldText(true);
                    TextPaint tctp = holder._tv_content.getPaint();
                    tctp.setFakeBoldText(true);
                    holder._tv_time.setTextColor(Color.BLACK);
                    holder._tv_content.setTextColor(Color.BLACK);
                } else {
                    holder._tv_time.getPaint().setFakeBoldText(false);
                    holder._tv_content.getPaint().setFakeBoldText(false);
                    holder._tv_time.setTextColor(Color.GRAY);
                    holder._tv_content.setTextColor(Color.GRAY);
                }
                holder._tv_time.setText(json.getString("createDate"));
                holder._tv_content.setText(json.getString("message"));
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // Returns 0 when no list is set.
            return mPage0ListData != null ? mPage0ListData.length() : 0;
        }

    }
}
