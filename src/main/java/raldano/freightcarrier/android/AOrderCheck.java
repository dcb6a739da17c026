/*
 * Shows one carrier order's details and lets the carrier move it forward: report loading done,
 * then confirm delivery with a receipt code. onCreate reads the order's bidId from the "data"
 * intent extra and fetches the order detail. The result fills mRequireData (the shipper's
 * requirement), mBidData (the carrier's bid) and tradeNum, which loadData renders. The bid's
 * orderState decides the action button's label, or hides it. The loadGoods and deliverGoods
 * requests report back through handler, using msgStr. The follow icon toggles mFollowStateFollowed
 * through a follow request, and a finished evaluation screen returns through onActivityResult,
 * which closes this screen.
 */
package raldano.freightcarrier.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;

import raldano.freightcarrier.Constants;
import raldano.freightcarrier.FreightCarrierApp;
import raldano.freightcarrier.MAct;
import raldano.freightcarrier.js.JSON;
import raldano.freightcarrier.js.LoadJSON;
import raldano.freightcarrier.sundry.CharacterCheck;
import raldano.freightcarrier.sundry.Code;
import raldano.freightcarrier.widgets.MPopup;

import org.json.JSONObject;

/**
 * 订单查看
 */
public class AOrderCheck extends MAct implements Constants, View.OnClickListener {
    /**
     * First child of the content frame. deliverGoods uses it as the anchor view for the
     * receipt-code popup.
     */
    View mParent;
    TextView _tv_ordernum;
    TextView _tv_sourcetype;
    TextView _tv_weight;
    TextView _tv_price;
    TextView _tv_vehicletype;
    TextView _tv_capacity;
    TextView _tv_loadaddress;
    TextView _tv_deliverytime;
    TextView _tv_unloadaddress;
    TextView _tv_arrivetimelimit;
    TextView _tv_needdriverunload;
    TextView _tv_needbill;
    TextView _tv_car_length;
    TextView _tv_tradeNum;
    TextView _tv_loadname;
    TextView _tv_loadtel;
    TextView _tv_unloadname;
    TextView _tv_unloadtel;
    TextView _tv_bidweight;
    TextView _tv_deliveryhost;
    TextView _tv_state;

    // 常用线路
    LinearLayout _li_frequentroute;
    TextView _tv_vehicletype_;
    TextView _tv_depature;
    TextView _tv_dest;
    TextView _tv_price_discusspersonally;
    View _li_price;

    // 运单
    TextView _tv_commonnum;
    TextView _tv_goodnum;
    TextView _tv_drivername;
    TextView _tv_drivingyears;
    TextView _tv_drivinglicensetype;
    TextView _tv_vehiclebrand;
    TextView _tv_type;
    TextView _tv_vehiclelength;
    TextView _tv_vehiclewidth;
    TextView _tv_vehicleheight;
    TextView _tv_vehiclecapacity;
    TextView _tv_containertype;

    TextView _tv_realweight;
    TextView _tv_realvolume;
    TextView _tv_describe;
    TextView _tv_affiliatedunit;
    TextView _tv_consignername;
    TextView _tv_consignerphone;
    TextView _tv_consigneename;
    TextView _tv_consigneephone;
    RatingBar _ra_comprehensiveevaluation;
    RatingBar _ra_responsecooperate;
    TextView _tv_level;
    TextView _tv_quality;
    TextView _tv_justsosonum;
    Button _bt_;
    ImageView _iv_follow;
    View fh_phone;
    View sh_phone;
    /**
     * Parsed from the "data" intent extra. Only its bidId is read here: for the detail request,
     * the order number label and the load/deliver requests.
     */
    JSON mOriginalData;
    /**
     * "requirementDetail" part of the detail response: addresses, contacts, shipper id (fbzId) and
     * required vehicle. It stays null until the detail request succeeds, so the phone and follow
     * clicks depend on that request having completed.
     */
    JSON mRequireData;
    /**
     * "bidDetail" part of the detail response: the carrier's own vehicle, bid weight, payTotal,
     * cyzId and orderState, which drives the action button.
     */
    JSON mBidData;
    /**
     * Shown with the suffix "单" (orders) in _tv_tradeNum.
     */
    String tradeNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The whole setup sits in a try block, so any exception here, such as a malformed
            // "data" extra, is only printed, and the screen stays with empty fields.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.act_ordercheck);
            // Holds on to the root of act_ordercheck, which is later passed to MPopup as the view
            // the popup attaches to.
            mParent = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            initActionBar();
            initRequireInfo();
            initMe();
            _bt_ = (Button) findViewById(R.id._bt_);
            _bt_.setOnClickListener(this);
            _iv_follow = (ImageView) findViewById(R.id._iv_follow);
            _iv_follow.setOnClickListener(this);
            // The caller must pass the order as a JSON string under "data". Every later request
            // keys off its bidId.
            mOriginalData = new JSON(getIntent().getStringExtra("data"));
            findViewById(R.id.fh_phone).setOnClickListener(this);
            findViewById(R.id.sh_phone).setOnClickListener(this);
            // A non-cancelable progress dialog blocks input until the detail request either
            // succeeds or fails. Both callbacks cancel it first.
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("正在获取数据");
            pDialog.setCancelable(false);
            pDialog.show();
            // The detail endpoint is queried by GET with the bid id in the query string, e.g.
            // "?bidId=123".
            String param = "?bidId=" + mOriginalData.getString("bidId");
            _jsonRequest(Request.Method.GET, Constants._DETAILS + param, null,
                    "OrderDetail", true, new RequestCallback() {

                @Override
                public void onRequestSuccess(Object result) {
                    pDialog.cancel();
                    JSON j = new JSON((JSONObject) result);
                    // The nested objects arrive as strings and are parsed again into separate JSON
                    // wrappers.
                    mRequireData = new JSON(j.getString("requirementDetail"));
                    mBidData = new JSON(j.getString("bidDetail"));
                    tradeNum = j.getString("tradeNum");
                    loadData();
                    // followState "0" means not followed. Any other value counts as followed and
                    // sets the filled icon. The flag set here decides which state the next follow
                    // click sends.
                    if (j.getString("followState").equals("0")) {
                        mFollowStateFollowed = false;
                        _iv_follow.setImageResource(R.drawable.img_unfollow);
                    } else {
                        mFollowStateFollowed = true;
                        _iv_follow.setImageResource(R.drawable.img_followed);
                    }
                    // orderState is first mapped to a button case: "1" (waiting to load) becomes 0
                    // and "2" (in transit) becomes 1. Every other state stays -1, and the button
                    // is hidden, so a paid-out, delivered or cancelled order offers no action.
                    int _state = -1;
                    switch (mBidData.getString("orderState")) {
                        case "1":
                            _state = 0;
                            break;
                        case "2":
                            _state = 1;
                            break;

                        default:
                            break;
                    }
                    switch (_state) {
                        case 0:
                            // mOrderState records the next step: 2 after loading, 3 after arrival.
                            mOrderState = 2;
                            _bt_.setText(R.string.sourceloaddone);
                            break;
                        case 1:
                            mOrderState = 3;
                            _bt_.setText(R.string.sourcearrivedconfirm);
                            break;

                        default:
                            _bt_.setVisibility(View.GONE);
                            break;
                    }
                }

                @Override
                public void onRequestFailed(int errorCode, String msg) {
                    pDialog.cancel();
                    // The error dialog is shown and the activity is finished right away. Without
                    // the detail data, the fields that the click handlers read would stay null.
                    new SweetAlertDialog(AOrderCheck.this, SweetAlertDialog.ERROR_TYPE).setTitleText(msg).show();
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Configures the shared title bar. The left item becomes a back button, handled as _li_left in
     * onClick, and the centre shows the order-detail title.
     */
    private void initActionBar() {
        View _li_left = findViewById(R.id._li_left);
        _li_left.setVisibility(View.VISIBLE);
        _li_left.setOnClickListener(this);
        ((ImageView) findViewById(R.id._iv_left)).setImageResource(R.drawable.img_back);
        TextView _tv_center = (TextView) findViewById(R.id._tv_center);
        _tv_center.setVisibility(View.VISIBLE);
        _tv_center.setText(R.string.orderdetail);
    }

    /**
     * Binds the requirement and bid labels. It must run before loadData, which writes into these
     * fields.
     */
    private void initRequireInfo() {
        _tv_ordernum = (TextView) findViewById(R.id._tv_ordernum);
        _tv_sourcetype = (TextView) findViewById(R.id._tv_sourcetype);

        _tv_weight = (TextView) findViewById(R.id._tv_weight);
        _tv_price = (TextView) findViewById(R.id._tv_price);

        _tv_vehicletype = (TextView) findViewById(R.id._tv_vehicletype);
        _tv_capacity = (TextView) findViewById(R.id._tv_capacity);

        _tv_loadaddress = (TextView) findViewById(R.id._tv_loadaddress);
        _tv_deliverytime = (TextView) findViewById(R.id._tv_deliverytime);

        _tv_unloadaddress = (TextView) findViewById(R.id._tv_unloadaddress);
        _tv_arrivetimelimit = (TextView) findViewById(R.id._tv_arrivetimelimit);

        _tv_needdriverunload = (TextView) findViewById(R.id._tv_needdriverunload);
        _tv_needbill = (TextView) findViewById(R.id._tv_needbill);
        _tv_car_length = (TextView) findViewById(R.id._tv_car_length);
        _tv_tradeNum = (TextView) findViewById(R.id._tv_tradeNum);
        _tv_loadname = (TextView) findViewById(R.id._tv_loadname);
        _tv_loadtel = (TextView) findViewById(R.id._tv_loadtel);
        _tv_unloadname = (TextView) findViewById(R.id._tv_unloadname);
        _tv_unloadtel = (TextView) findViewById(R.id._tv_unloadtel);
        _tv_bidweight = (TextView) findViewById(R.id._tv_bidweight);
        _tv_deliveryhost = (TextView) findViewById(R.id._tv_deliveryhost);
        _tv_state = (TextView) findViewById(R.id._tv_state);
    }

    /**
     * Binds only the carrier-vehicle labels that loadData fills. The other declared route and
     * waybill views are never looked up, so they stay null.
     */
    private void initMe() {
        _li_frequentroute = (LinearLayout) findViewById(R.id._li_frequentroute);

        _tv_type = (TextView) findViewById(R.id._tv_type);
        _tv_vehiclelength = (TextView) findViewById(R.id._tv_vehiclelength);
        _tv_vehiclewidth = (TextView) findViewById(R.id._tv_vehiclewidth);
        _tv_vehicleheight = (TextView) findViewById(R.id._tv_vehicleheight);
        _tv_realweight = (TextView) findViewById(R.id._tv_realweight);
        _tv_realvolume = (TextView) findViewById(R.id._tv_realvolume);
    }

    /**
     * Copies the fetched detail into the labels. It runs on the success path of the detail
     * request, once mRequireData, mBidData and tradeNum are set. Several lines parse server
     * strings, and a non-numeric value throws out of this method.
     */
    private void loadData() {
        _tv_ordernum.setText(mOriginalData.getString("bidId"));
        _tv_sourcetype.setText(mRequireData.getString("goodsName"));
        _tv_weight.setText(mBidData.getString("bidWeight"));

        // An empty payTotal is shown as "面议" (negotiable). Otherwise the currency suffix is
        // appended, e.g. "1500" becomes "1500元".
        String payTotal = mBidData.getString("payTotal");
        if (CharacterCheck.isNull(payTotal)) {
            _tv_price.setText("面议");
        } else {
            _tv_price.setText(payTotal + "元");
        }

        // carType is an index into the vehicletypes string array. An empty value falls back to
        // "0", the first entry. For example, "2" selects the third entry. A value that is
        // non-numeric or beyond the array's end throws.
        String cartype = mRequireData.getString("carType");
        if (CharacterCheck.isNull(cartype)) {
            cartype = "0";
        }
        _tv_vehicletype.setText(getResources().getStringArray(R.array.vehicletypes)[Integer.parseInt(cartype)]);
        _tv_car_length.setText(mRequireData.getString("carLength"));
        // An empty carLoad shows "载重不限" (no load limit). Otherwise tonnes are appended, e.g. "10"
        // becomes "10吨".
        String carLoad = mRequireData.getString("carLoad");
        if (!CharacterCheck.isNull(carLoad)) {
            _tv_capacity.setText(carLoad + "吨");
        } else {
            _tv_capacity.setText("载重不限");
        }
        // Maps the six known orderState codes, "0" through "5", to labels: awaiting payment,
        // waiting to load, in transit, delivered, completed and cancelled. Any other code shows
        // "未知状态" (unknown).
        String _state = mBidData.getString("orderState");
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
        _tv_state.setText(orderState);
        // The address is the region and the detail joined by a dot, e.g. "Shanghai" and "No. 5
        // Road" give "Shanghai.No. 5 Road".
        _tv_loadaddress
                .setText(mRequireData.getString("startAddress") + "." + mRequireData.getString("startAddressDetail"));

        // 只显示日期部分
        String time = mRequireData.getString("deliverTime");
        // Keeps the text before the first space, so "2020-01-02 08:00" becomes "2020-01-02". This
        // requires deliverTime to contain a space.
        time = time.substring(0, time.indexOf(' '));
        _tv_deliverytime.setText(time);
        // type "0" shows the shipper's business name and "1" the personal name. Any other type
        // leaves the label untouched.
        String type = mRequireData.getString("type");
        if (type.equals("0")) {
            _tv_deliveryhost.setText(mRequireData.getString("businessName"));
        } else if (type.equals("1")) {
            _tv_deliveryhost.setText(mRequireData.getString("name"));
        }

        _tv_unloadaddress
                .setText(mRequireData.getString("arriveAddress") + "." + mRequireData.getString("arriveAddressDetail"));
        _tv_arrivetimelimit.setText(mRequireData.getString("arriveLimit"));
        _tv_tradeNum.setText(tradeNum + "单");
        _tv_loadname.setText(mRequireData.getString("deliverUsername"));
        _tv_loadtel.setText(mRequireData.getString("deliverPhone"));
        _tv_unloadname.setText(mRequireData.getString("arriveUsername"));
        _tv_unloadtel.setText(mRequireData.getString("arrivePhone"));
        _tv_bidweight.setText(mBidData.getString("bidWeight"));

        // 运车信息
        String mycartype = mBidData.getString("carType");
        if (CharacterCheck.isNull(mycartype)) {
            mycartype = "0";
        }
        _tv_type.setText(getResources().getStringArray(R.array.vehicletypes)[Integer.parseInt(mycartype)]);
        _tv_vehiclelength.setText(mBidData.getString("vlength"));
        _tv_vehiclewidth.setText(mBidData.getString("vwidth"));
        _tv_vehicleheight.setText(mBidData.getString("vheight"));
        _tv_realweight.setText(mBidData.getString("carLoad"));
        // The volume is length × width × height parsed as doubles. For example, "4.2", "2" and "2"
        // give 16.8, shown through string concatenation as "16.8". All three values must parse as
        // numbers.
        double volume = Double.parseDouble(mBidData.getString("vlength"))
                * Double.parseDouble(mBidData.getString("vwidth")) * Double.parseDouble(mBidData.getString("vheight"));
        _tv_realvolume.setText(volume + "");
    }

    /**
     * Holds the current follow state. It is set from the detail response and flipped only when a
     * follow request returns state "0".
     */
    boolean mFollowStateFollowed = true;

    @Override
    public void onClick(final View v) {
        // A single listener serves the dial icons, the follow icon, the action button and the back
        // item, told apart by view id.
        switch (v.getId()) {
            case R.id.fh_phone:
                // ACTION_DIAL opens the dialer with the shipper-side loading phone filled in,
                // without placing the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mRequireData.getString("deliverPhone")));
                startActivity(intent);
                break;
            case R.id.sh_phone:
                Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mRequireData.getString("arrivePhone")));
                startActivity(intent1);
                break;
            case R.id._iv_follow:
                final String cyzId = mBidData.getString("cyzId");
                final String fbzId = mRequireData.getString("fbzId");
                // A null login id means no user is logged in. The user is sent to ALogin, and no
                // follow request is made.
                if (((FreightCarrierApp) getApplication()).getLoginId() == null) {
                    // 未登录，先登录
                    new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("请先登录")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            Intent intent = new Intent();
                            intent.setClass(AOrderCheck.this, ALogin.class);
                            AOrderCheck.this.startActivity(intent);
                            sweetAlertDialog.dismiss();
                        }
                    }).show();

                } else {
                    LoadJSON lj = new LoadJSON();
                    lj.put("followId", cyzId);
                    lj.put("followedId", fbzId);
                    String state;
                    // The request asks for the opposite of the current state: "0" to unfollow when
                    // followed, "1" to follow when not.
                    if (mFollowStateFollowed) {
                        // 取消关注
                        state = "0";
                    } else {
                        // 关注
                        state = "1";
                    }
                    lj.put("state", state);
                    _jsonRequest(Request.Method.POST, Constants._FOLLOW, lj.getJSON(), "follow", true,
                            new RequestCallback() {

                                @Override
                                public void onRequestSuccess(Object result) {
                                    JSON json = new JSON((JSONObject) result);
                                    String state = json.getString("state");
                                    // A response state "0" means the change took effect, so the
                                    // icon and flag flip together. Any other state leaves both
                                    // unchanged.
                                    if (state.equals("0")) {
                                        if (mFollowStateFollowed) {
                                            _iv_follow.setImageResource(R.drawable.img_unfollow);
                                            mFollowStateFollowed = false;
                                        } else {
                                            _iv_follow.setImageResource(R.drawable.img_followed);
                                            mFollowStateFollowed = true;
                                        }
                                    }

                                }

                                @Override
                                public void onRequestFailed(int errorCode, String msg) {
                                    new SweetAlertDialog(AOrderCheck.this, SweetAlertDialog.ERROR_TYPE).setTitleText(msg)
                                            .show();
                                }
                            });
                }
                break;
            case R.id._bt_:
                // Recomputes the same orderState mapping that onCreate used to label the button,
                // so the confirmed action always matches the label. Both actions ask for
                // confirmation before sending anything.
                int _state = -1;
                switch (mBidData.getString("orderState")) {
                    case "1":
                        _state = 0;
                        break;
                    case "2":
                        _state = 1;
                        break;

                    default:
                        break;
                }
                switch (_state) {
                    case 0:
                        // 装货完成
                        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("是否继续操作？")
                                .setConfirmText("确定").setCancelText("取消")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                // Loading done: the confirm button sends the load-complete
                                // request.
                                loadGoods();
                            }
                        }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        }).show();
                        break;
                    case 1:
                        // 到达目的地，确认收货
                        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("是否继续操作？")
                                .setConfirmText("确定").setCancelText("取消")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();

                                // Arrival: the confirm button goes on to ask for the receipt code
                                // before delivery is sent.
                                deliverGoods();
                            }
                        }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        }).show();
                        break;

                    default:
                        break;
                }

                break;
            case R.id._li_left:
                finish();
                break;
        }
    }

    /**
     * Only one progress dialog and one state dialog are tracked at a time. Each show call replaces
     * the previous reference.
     */
    SweetAlertDialog pProgressDialog = null;
    SweetAlertDialog pStateDialog = null;

    /**
     * Opens a non-cancelable progress dialog and keeps it in pProgressDialog, so
     * dismissProgressDialog can close it later.
     */
    private void showProgressDialog(String title) {
        pProgressDialog = new SweetAlertDialog(AOrderCheck.this, SweetAlertDialog.PROGRESS_TYPE);
        pProgressDialog.setCancelable(false);
        pProgressDialog.setTitleText(title);
        pProgressDialog.show();
    }

    /**
     * Safe to call when no progress dialog was ever shown, and safe to call more than once, as the
     * load and handler paths do.
     */
    private void dismissProgressDialog() {
        if (pProgressDialog != null) {
            pProgressDialog.cancel();
        }
    }

    /**
     * Shows a success or error dialog with the given title. When goback is true, confirming it
     * also finishes the activity. Both handler cases pass true.
     */
    private void showStateDialog(String title, boolean success, final boolean goback) {
        int dialogType = SweetAlertDialog.ERROR_TYPE;
        if (success) {
            dialogType = SweetAlertDialog.SUCCESS_TYPE;
        }
        pStateDialog = new SweetAlertDialog(AOrderCheck.this, dialogType);
        pStateDialog.setTitleText(title);
        pStateDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
                if (goback) {
                    finish();
                }
            }
        });
        pStateDialog.show();
    }

    /**
     * Posts the carrier id and bidId to the load-complete endpoint and reports the outcome through
     * handler. It does nothing when no user is logged in.
     */
    private void loadGoods() {
        LoadJSON lj = new LoadJSON();
        String cyzid = ((FreightCarrierApp) getApplication()).getLoginId();
        if (cyzid != null) {
            lj.put("cyzId", cyzid);
            lj.put("bidId", mOriginalData.getString("bidId"));
            showProgressDialog("正在提交...");
            _jsonRequest(Request.Method.POST, Constants._LOADING_GOODS, lj.getJSON(), "LoadGoods", true,
                    new RequestCallback() {

                        @Override
                        public void onRequestSuccess(Object result) {
                            JSON json;
                            json = new JSON((JSONObject) result);
                            // State "0" sends message 1, which shows the server's message as a
                            // success. Any other state sends message 2, a generic server-error
                            // dialog.
                            if (json.getString("state").equals("0")) {
                                Message m = handler.obtainMessage();
                                m.what = 1;
                                // msgStr is written before sendMessage, so the handler reads this
                                // response's message when it runs.
                                msgStr = json.getString("message");
                                handler.sendMessage(m);
                            } else {
                                // 操作失败
                                Message m = handler.obtainMessage();
                                msgStr = json.getString("message");
                                m.what = 2;
                                handler.sendMessage(m);
                            }
                            dismissProgressDialog();
                        }

                        @Override
                        public void onRequestFailed(int errorCode, String msg) {
                            dismissProgressDialog();
                            // A failed request sends message 2 without setting msgStr. The handler
                            // shows a fixed server-error text for that case.
                            Message m = handler.obtainMessage();
                            m.what = 2;
                            handler.sendMessage(m);
                        }
                    });
        }
    }

    /**
     * Created on the activity's thread, so results are shown on that thread. Message 1 shows
     * msgStr as success, and message 2 shows a generic error. Both close the screen once
     * confirmed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dismissProgressDialog();
                    showStateDialog(msgStr, true, true);
                    break;
                case 2:
                    dismissProgressDialog();
                    showStateDialog("服务器错误，请稍后再试", false, true);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Last server message from the load or deliver request, handed to handler through this field
     * rather than the Message.
     */
    String msgStr = "";
    /**
     * Set to 2 or 3 from orderState when the detail loads.
     */
    int mOrderState;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ADoEvaluate is started with this request code after a successful delivery. An OK result
        // means the evaluation is done, so this screen closes too.
        if (requestCode == Code.ACT_START_REQUESTCODE) {
            if (resultCode == Code.ACT_RETURECODE_OK) {
                finish();
            }
        }
    }

    /**
     * Asks for the numeric receipt code in a popup, then posts it with the carrier id and bidId to
     * the deliver endpoint. It does nothing when no user is logged in.
     */
    private void deliverGoods() {
        final LoadJSON lj = new LoadJSON();
        String cyzid = ((FreightCarrierApp) getApplication()).getLoginId();
        if (cyzid != null) {
            lj.put("cyzId", cyzid);
            lj.put("bidId", mOriginalData.getString("bidId"));
            // The numeric input type restricts the popup keyboard to digits. Its callback receives
            // the entered text.
            MPopup.showEditTextPopup(getApplicationContext(), mParent, MPopup.SET_NO_WINDOW_COORDINATE, -1, "请输入回执码",
                    InputType.TYPE_CLASS_NUMBER, new MPopup.EditTextPopupCallback() {

                        @Override
                        public void onTextInputed(String s) {
                            // An empty code only shows an error, and the popup's input is not
                            // sent. The lj payload is shared by the closure, so a later entry sets
                            // receiptCode again on the same object.
                            if (CharacterCheck.isNull(s)) {
                                new SweetAlertDialog(AOrderCheck.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("回执码不能为空").show();
                            } else {
                                // 交货
                                lj.put("receiptCode", s);
                                showProgressDialog("正在提交...");
                                _jsonRequest(Request.Method.POST, Constants._DELIVER_GOODS, lj.getJSON(),
                                        "DeliverGoods", true, new RequestCallback() {

                                            @Override
                                            public void onRequestSuccess(Object result) {
                                                JSON json = new JSON((JSONObject) result);
                                                msgStr = json.getString("message");
                                                // On success, the carrier is offered the evaluation
                                                // screen instead of going through handler. The
                                                // shipper id, carrier id and order id are passed so
                                                // ADoEvaluate can rate the other side.
                                                if (json.getString("state").equals("0")) {
                                                    // 交货成功
                                                    new SweetAlertDialog(AOrderCheck.this, SweetAlertDialog.WARNING_TYPE)
                                                            .setTitleText("交货成功是否继续操作？").setConfirmText("确定")
                                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                            sweetAlertDialog.dismiss();
                                                            Intent i = new Intent(getApplicationContext(), ADoEvaluate.class);
                                                            String fbzId = mRequireData.getString("fbzId");
                                                            String cyzId = mBidData.getString("cyzId");
                                                            String orderId = mOriginalData.getString("bidId");
                                                            i.putExtra("fbzId", fbzId);
                                                            i.putExtra("cyzId", cyzId);
                                                            i.putExtra("orderId", orderId);
                                                            // The request code makes onActivityResult close this
                                                            // screen when the evaluation returns OK.
                                                            startActivityForResult(i, Code.ACT_START_REQUESTCODE);
                                                        }
                                                    }).show();
                                                } else {
                                                    // 操作失败
                                                    Message m = handler.obtainMessage();
                                                    // Any non-"0" state is reported as the generic
                                                    // server error. The server message stored in msgStr
                                                    // is not shown in this case.
                                                    m.what = 2;
                                                    handler.sendMessage(m);
                                                }
                                                dismissProgressDialog();
                                            }

                                            @Override
                                            public void onRequestFailed(int errorCode, String msg) {
                                                dismissProgressDialog();
                                                // A network or request failure uses the same generic
                                                // error dialog, which then closes the screen.
                                                Message m = handler.obtainMessage();
                                                m.what = 2;
                                                handler.sendMessage(m);
                                            }
                                        });
                            }
                        }
                    });
        }
    }
}
