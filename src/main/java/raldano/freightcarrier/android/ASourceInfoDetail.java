/*
 * Shows the detail of one freight source whose id arrives in the launching intent, and lets the
 * logged-in carrier call the shipper, take part of the load, share the listing, or follow or
 * unfollow the shipper. onCreate fires the GET request and then binds the views; the response
 * replaces mRequestedData, and loadRequestData fills the text views and starts the picture
 * download. Every click handler reads mRequestedData, so its actions only have real values once
 * the response has arrived. The bid result travels from the request callback through handler
 * messages 1 and 2 to a state dialog, which sets a result code and closes the screen. Downloaded
 * pictures go into a gallery whose two dot views track the selected picture.
 */
package raldano.freightcarrier.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;

import raldano.freightcarrier.Constants;
import raldano.freightcarrier.FreightCarrierApp;
import raldano.freightcarrier.MAct;
import raldano.freightcarrier.android.adapter.ImageAdapter;
import raldano.freightcarrier.android.util.GetNetWorkImage;
import raldano.freightcarrier.js.JSON;
import raldano.freightcarrier.js.LoadJSON;
import raldano.freightcarrier.sundry.CharacterCheck;
import raldano.freightcarrier.sundry.EncUtil;
import raldano.freightcarrier.widgets.gallery.UGallery;

import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 货源信息详情
 */
public class ASourceInfoDetail extends MAct implements View.OnClickListener, Constants {
    /**
     * Shared by all click handlers and the gallery click listener; only the detail request's
     * success callback replaces it, and it replaces it as a whole.
     */
    private JSON mRequestedData = new JSON(new JSONObject()); // empty until the detail is in
    TextView _tv_tradeNum, _tv_sroucetype, _tv_price, _tv_deliverytime, _tv_deliveryaddress, _tv_freightrequire, _tv_fbzName;
    TextView _tv_deliveryhost, _tv_recevive_contact, _tv_deliveryphone, _tv_arrivephone, _tv_arrivetimelimit, _tv_unloadaddress;
    TextView _tv_goodnum, _tv_justsosonum, _tv_commonnum, _tv_weight, _tv_volume_capacity, _tv_car_length, _tv_weight_capacity;
    View _li_followstate, _li_price;
    ImageView _iv_followstate;
    TextView _tv_price_discusspersonally;
    RatingBar _ra_describe, _ra_responsecooperate, _ra_speedpayment;
    /**
     * Holds the server message from the latest bid response, which handler case 2 shows; a failed
     * request leaves whatever value an earlier response stored, or null.
     */
    String messageStr = null;
    private ProgressBar pb;
    // 图片显示
    private Bitmap mImageBitmap[];
    private ImageView imageView;
    private UGallery mGallery;
    private ImageView[] mImageViewIds;
    /**
     * Fixed at 2 to match the two dot views bound in findViews; onItemSelected reduces gallery
     * positions modulo this count.
     */
    private static final int IMAGE_COUNT = 2;
    private ImageView sourceInfoPic;
    /**
     * Mirrors the follow icon: loadRequestData sets it from followState, and it flips only when a
     * follow request returns state "0". It decides which state the next follow click sends.
     */
    boolean mFollowStateFollowed = false;
    /**
     * Written by task as the selected gallery position plus one, then read by handler case 3 to
     * move the gallery.
     */
    private int index = 0; //选择图片位置
    int flag = 1;
    /**
     * dismissProgressDialog cancels this dialog only when it is non-null.
     */
    SweetAlertDialog pProgressDialog = null;
    SweetAlertDialog pStateDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The request is issued before init binds the text views, so loadRequestData, which writes
        // to those fields, must not run before init has assigned them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sourceinfo_detail);
        Intent i = getIntent();
        String reqId = i.getStringExtra("reqId");
        request(reqId);
        init();
    }

    /**
     * Hides the image wrapper when both URLs are missing, where missing means null, empty, or the
     * text "null" in any case. Otherwise it requests both images under separate tags with empty
     * callbacks. The literal-first equalsIgnoreCase call returns false for null rather than
     * throwing, so the trailing null test is still reached safely.
     */
    private void initImageView(ImageView imageView, ImageView imageViewBack, String frontImgUrl, String backImgUrl, ProgressBar _pb) {
        if (("null".equalsIgnoreCase(frontImgUrl) || "".equals(frontImgUrl) || frontImgUrl == null) && ("null".equalsIgnoreCase(backImgUrl) || "".equals(backImgUrl) || backImgUrl == null)) {
            findViewById(R.id.imageViewWrap).setVisibility(View.GONE);
        } else {
            _imgRequest(frontImgUrl, "fbzloadImg", false, imageView, new RequestCallback() {
                @Override
                public void onRequestSuccess(Object result) {

                }

                @Override
                public void onRequestFailed(int errorCode, String msg) {
                }
            });
            _imgRequest(backImgUrl, "fbzloadImg1", false, imageViewBack, new RequestCallback() {
                @Override
                public void onRequestSuccess(Object result) {

                }

                @Override
                public void onRequestFailed(int errorCode, String msg) {
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returning activity that used request code -1 closes this screen as well.
        if (requestCode == -1) {
            finish();
        }
    }

    private void init() {
        pb = (ProgressBar) findViewById(R.id.progressBar);
        _initActionBar();
        initTabs();
        initContent();
    }

    private void request(String reqId) {
        // The progress dialog cannot be cancelled by the user, and both callbacks close it, so it
        // stays up exactly until the request finishes.
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("正在获取数据");
        pDialog.setCancelable(false);
        pDialog.show();
        // For example, reqId "12" with login id "5" gives "?id=12&cyzId=5"; a null login id is
        // concatenated as the text "null".
        String param = "?id=" + reqId + "&cyzId=" + ((FreightCarrierApp) getApplication()).getLoginId();
        _jsonRequest(Request.Method.GET, Constants._SOURCEINFODETAIL + param, null, "SourceInfoDetail", true, new RequestCallback() {
            @Override
            public void onRequestSuccess(Object result) {
                // The data is stored before loadRequestData runs because that method reads
                // everything from mRequestedData.
                mRequestedData = new JSON((JSONObject) result);
                pDialog.cancel();
                loadRequestData();
            }

            @Override
            public void onRequestFailed(int errorCode, String msg) {
                pDialog.cancel();
                // On failure mRequestedData stays empty, so a later call click finds no fbzTel and
                // shows the still-loading warning.
                new SweetAlertDialog(ASourceInfoDetail.this,SweetAlertDialog.ERROR_TYPE).setTitleText(msg).show();
            }
        });
    }

    private void _initActionBar() {
        View _li_left = findViewById(R.id._li_left);
        _li_left.setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id._iv_left)).setImageResource(R.drawable.img_back);
        _li_left.setOnClickListener(this);
        TextView _tv_center = (TextView) findViewById(R.id._tv_center);
        _tv_center.setVisibility(View.VISIBLE);
        _tv_center.setText(R.string.sourceinfodetail);
    }

    private void initTabs() {
        findViewById(R.id.tab_0_li).setOnClickListener(this);
        findViewById(R.id.tab_1_li).setOnClickListener(this);
        findViewById(R.id.tab_2_li).setOnClickListener(this);
    }

    private void loadRequestData() {
        String filePath1 = mRequestedData.getString("goodsImg");
        String filePath2 = mRequestedData.getString("goodsImg2");
        // Both URLs are built up front by prefixing HOST to the decoded path, but only those whose
        // raw field passes CharacterCheck.isNull are handed to the downloader.
        String fUrl = Constants.HOST + EncUtil.decodeBase64(filePath1);
        String bUrl = Constants.HOST + EncUtil.decodeBase64(filePath2);
        try {
            // Four cases: both paths present fetches two bitmaps, one path present fetches just
            // that one, and no path hides the picture area.
            if (!CharacterCheck.isNull(filePath1) && !CharacterCheck.isNull(filePath2)) {
                new ShownImages().execute(fUrl, bUrl);
            } else if (!CharacterCheck.isNull(filePath1) && CharacterCheck.isNull(filePath2)) {
                new ShownImages().execute(fUrl);
            } else if (CharacterCheck.isNull(filePath1) && !CharacterCheck.isNull(filePath2)) {
                new ShownImages().execute(bUrl);
            } else {
                findViewById(R.id.imageViewWrap).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A failure while starting the image download is only printed, so the text fields
            // below are still filled.
            e.printStackTrace();
        }
        try {
            String cartype = mRequestedData.getString("carType");
            // A missing car type falls back to index 0 of the vehicletypes array; a value of "3"
            // shows the array's fourth entry.
            if (CharacterCheck.isNull(cartype))
                cartype = "0";
            _tv_freightrequire.setText(getResources().getStringArray(R.array.vehicletypes)[Integer.parseInt(cartype)]);

            // finishWeight stays null when the field is missing, while weight is parsed
            // unconditionally.
            Double finishWeight = CharacterCheck.isNull(mRequestedData.getString("finishWeight")) ? null : new Double(mRequestedData.getString("finishWeight"));
            Double weight = new Double(mRequestedData.getString("weight"));

            // With weight "30" and finishWeight "12.5" this shows "余17.5吨"; with no finishWeight
            // it shows the whole weight as a Double, such as "余30.0吨".
            if (!CharacterCheck.isNull(mRequestedData.getString("finishWeight")) && !CharacterCheck.isNull(mRequestedData.getString("weight")))
                _tv_weight.setText("余" + (weight - finishWeight) + "吨");
            else
                _tv_weight.setText("余" + weight + "吨");

            String carLoad = mRequestedData.getString("carLoad");
            if (!CharacterCheck.isNull(carLoad))
                _tv_weight_capacity.setText(carLoad + "吨");
            else
                _tv_weight_capacity.setText("载重不限");

            _tv_sroucetype.setText(mRequestedData.getString("goodsName"));
            String price = mRequestedData.getString("price");
            // A missing price, or a price that is exactly "0", is shown as negotiable; "0.0" does
            // not match and is shown as "0.0元".
            if (CharacterCheck.isNull(price) || price.equals("0"))
                _tv_price.setText("面议");
            else
                _tv_price.setText(price + "元");
            String date = mRequestedData.getString("deliverTime");
            _tv_deliverytime.setText(date);
            // The area and the detailed address are joined with a dot; the unload address below is
            // built the same way.
            _tv_deliveryaddress.setText(mRequestedData.getString("startAddress") + "." + mRequestedData.getString("startAddressDetail"));

            _tv_unloadaddress.setText(mRequestedData.getString("arriveAddress") + "." + mRequestedData.getString("arriveAddressDetail"));

            String type = mRequestedData.getString("type");
            // Type "0" shows businessName and type "1" shows fbzName; any other value leaves the
            // view's layout text unchanged.
            if (type.equals("0")) {
                _tv_fbzName.setText(mRequestedData.getString("businessName"));
            } else if (type.equals("1")) {
                _tv_fbzName.setText(mRequestedData.getString("fbzName"));
            }

            _tv_deliveryhost.setText(mRequestedData.getString("deliverUsername"));
            _tv_car_length.setText(mRequestedData.getString("carLength"));

            _tv_recevive_contact.setText(mRequestedData.getString("arriveUsername"));
            _tv_deliveryphone.setText(mRequestedData.getString("deliverPhone"));
            _tv_arrivephone.setText(mRequestedData.getString("arrivePhone"));
            String arrivetimelimit = mRequestedData.getString("arriveLimit");
            if (CharacterCheck.isNull(arrivetimelimit))
                arrivetimelimit = "0";
            _tv_arrivetimelimit.setText(arrivetimelimit);

            // Any followState other than "0" counts as followed.
            if (mRequestedData.getString("followState").equals("0")) {
                _iv_followstate.setImageResource(R.drawable.img_unfollow);
                mFollowStateFollowed = false;
            } else {
                _iv_followstate.setImageResource(R.drawable.img_followed);
                mFollowStateFollowed = true;
            }

            _tv_tradeNum.setText(mRequestedData.getString("tradeNum"));
            _tv_goodnum.setText(mRequestedData.getString("goodNum"));
            _tv_justsosonum.setText(mRequestedData.getString("justsoNum"));
            _tv_commonnum.setText(mRequestedData.getString("commNum"));
        } catch (NullPointerException e) {
            // Both catch blocks show the same server-error dialog. A parse failure partway
            // through, such as a non-numeric weight or a car type outside the array, leaves the
            // fields already set in place and the rest unfilled.
            new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE).setTitleText("服务器错误！").show();
            e.printStackTrace();
        } catch (Exception e) {
            new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE).setTitleText("服务器错误！").show();
            e.printStackTrace();
        }
    }

    private void initContent() {
        _tv_sroucetype = (TextView) findViewById(R.id._tv_sroucetype);
        _tv_price = (TextView) findViewById(R.id._tv_price);
        _tv_weight = (TextView) findViewById(R.id._tv_weight);
        _tv_car_length = (TextView) findViewById(R.id._tv_car_length);
        _tv_freightrequire = (TextView) findViewById(R.id._tv_freightrequire);
        _tv_weight_capacity = (TextView) findViewById(R.id._tv_weight_capacity);

        _tv_deliverytime = (TextView) findViewById(R.id._tv_deliverytime);
        _tv_deliveryaddress = (TextView) findViewById(R.id._tv_deliveryaddress);

        _tv_deliveryhost = (TextView) findViewById(R.id._tv_deliveryhost);
        _tv_recevive_contact = (TextView) findViewById(R.id._tv_recevive_contact);
        _tv_deliveryphone = (TextView) findViewById(R.id._tv_deliveryphone);
        _tv_arrivephone = (TextView) findViewById(R.id._tv_arrivephone);
        _tv_arrivetimelimit = (TextView) findViewById(R.id._tv_arrivetimelimit);
        _tv_unloadaddress = (TextView) findViewById(R.id._tv_unloadaddress);

        _tv_goodnum = (TextView) findViewById(R.id._tv_goodnum);
        _tv_justsosonum = (TextView) findViewById(R.id._tv_justsosonum);
        _tv_commonnum = (TextView) findViewById(R.id._tv_commonnum);
        _tv_tradeNum = (TextView) findViewById(R.id._tv_tradeNum);

        _li_followstate = findViewById(R.id._li_followstate);
        _li_followstate.setOnClickListener(this);
        _iv_followstate = (ImageView) findViewById(R.id._iv_followstate);
        _ra_describe = (RatingBar) findViewById(R.id._ra_describe);
        _ra_responsecooperate = (RatingBar) findViewById(R.id._ra_responsecooperate);
        _ra_speedpayment = (RatingBar) findViewById(R.id._ra_speedpayment);
        _tv_fbzName = (TextView) findViewById(R.id._tv_fbzName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The dialer is only opened for a logged-in user; an empty fbzTel is taken to mean the
            // detail has not loaded yet.
            case R.id.tab_0_li:
                if (((FreightCarrierApp) getApplication()).getLoginId() != null) {
                    String tel = mRequestedData.getString("fbzTel");
                    if (CharacterCheck.isNull(tel)) {
                        new SweetAlertDialog(ASourceInfoDetail.this, SweetAlertDialog.WARNING_TYPE).setTitleText("数据正在加载请稍后再试！").show();
                        return;
                    }
                    // ACTION_DIAL opens the dialer with the number filled in; the user still has
                    // to place the call.
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + tel));
                    startActivity(intent);
                } else {
                    // Without a login, a warning dialog is shown, and confirming it opens ALogin.
                    new SweetAlertDialog(ASourceInfoDetail.this, SweetAlertDialog.WARNING_TYPE).setTitleText("请先登录").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            Intent intent = new Intent();
                            intent.setClass(ASourceInfoDetail.this, ALogin.class);
                            ASourceInfoDetail.this.startActivity(intent);
                            sweetAlertDialog.dismiss();
                        }
                    }).show();
                }
                break;
            case R.id.tab_1_li:
                // Taking the load requires both a login and a user state of "2"; each failed check
                // shows its own dialog and stops.
                if (((FreightCarrierApp) getApplication()).getLoginId() == null) {
                    new SweetAlertDialog(ASourceInfoDetail.this, SweetAlertDialog.WARNING_TYPE).setTitleText("请先登录").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            Intent intent = new Intent();
                            intent.setClass(ASourceInfoDetail.this, ALogin.class);
                            ASourceInfoDetail.this.startActivity(intent);
                            sweetAlertDialog.dismiss();
                        }
                    }).show();
                    return;
                }
                String validateState = ((FreightCarrierApp) getApplication()).getUserState();
                if (!"2".equals(validateState)) {
                    new SweetAlertDialog(ASourceInfoDetail.this,SweetAlertDialog.ERROR_TYPE).setTitleText("请先认证").show();
                    return;
                }
                //车主车辆载重
                double CYZcarLoad = 0;
                //需求货源货量
                double weight = 0;
                //需求货源完成货量
                double finishWeight = 0;
                //竞标货量
                double bidWeight;
                if (!CharacterCheck.isNull(mRequestedData.getString("weight"))) {
                    weight = new Double(mRequestedData.getString("weight"));
                }
                if (!CharacterCheck.isNull(mRequestedData.getString("finishWeight"))) {
                    finishWeight = new Double(mRequestedData.getString("finishWeight"));
                }
                if (!CharacterCheck.isNull(mRequestedData.getString("cyzCarLoad"))) {
                    CYZcarLoad = new Double(mRequestedData.getString("cyzCarLoad"));
                }
                // The bid is the smaller of the carrier's load capacity and the remaining weight.
                // For example, weight 30 with 12 finished leaves 18: a capacity of 20 bids 18, and
                // a capacity of 10 bids 10. A missing cyzCarLoad leaves the capacity at 0, which
                // produces a bid of 0.
                if (CYZcarLoad <= weight - finishWeight)
                    bidWeight = CYZcarLoad;
                else
                    bidWeight = weight - finishWeight;
                new SweetAlertDialog(ASourceInfoDetail.this, SweetAlertDialog.WARNING_TYPE).setTitleText("是否确定接单" + bidWeight + "吨").setConfirmText("确定").setCancelText("取消").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The bid is sent only after the user confirms the amount in the dialog.
                        submit(bidWeight);
                        sweetAlertDialog.dismiss();
                    }
                }).show();
                break;
            case R.id.tab_2_li:
                // Shares plain text containing the goods name and weight through a chooser titled
                // with this activity's title.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(Intent.EXTRA_TEXT, "我在沙师弟货车导航里发现货源： "
                        + mRequestedData.getString("goodsName") + " "
                        + mRequestedData.getString("weight") + "吨，下载APP "
                        + "http://downloads.example/%E6%B2%99%E5%B8%88%E5%BC%9F%E8%B4%A7%E8%BD%A6%E5%AF%BC%E8%88%AA_V1.0.apk" + "查看货物详情。");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, getTitle()));
                break;
            case R.id._li_followstate:
                // The follow toggle needs a login, like the other actions.
                if (((FreightCarrierApp) getApplication()).getLoginId() == null) {
                    new SweetAlertDialog(ASourceInfoDetail.this, SweetAlertDialog.WARNING_TYPE).setTitleText("请先登录").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            Intent intent = new Intent();
                            intent.setClass(ASourceInfoDetail.this, ALogin.class);
                            ASourceInfoDetail.this.startActivity(intent);
                            sweetAlertDialog.dismiss();
                        }
                    }).show();
                    return;
                }
                LoadJSON lj = new LoadJSON();
                lj.put("followId", ((FreightCarrierApp) getApplication()).getLoginId());
                lj.put("followedId", mRequestedData.getString("fbzId"));
                String followState;
                // Sends state "1" to follow when not yet followed, and "0" to unfollow.
                if (!mFollowStateFollowed)
                    followState = "1";
                else
                    followState = "0";
                lj.put("state", followState);
                _jsonRequest(Request.Method.POST, Constants._FOLLOW, lj.getJSON(), "follow", true, new RequestCallback() {
                    @Override
                    public void onRequestSuccess(Object result) {
                        JSON j = new JSON((JSONObject) result);
                        // The icon and flag flip only on response state "0"; any other state
                        // leaves both unchanged without telling the user.
                        if (j.getString("state").equals("0")) {
                            if (mFollowStateFollowed) {
                                _iv_followstate.setImageResource(R.drawable.img_unfollow);
                                mFollowStateFollowed = false;
                            } else {
                                _iv_followstate.setImageResource(R.drawable.img_followed);
                                mFollowStateFollowed = true;
                            }
                        }
                    }
                    @Override
                    public void onRequestFailed(int errorCode, String msg) {
                        // A failed follow request shows the message from the failure callback.
                        new SweetAlertDialog(ASourceInfoDetail.this, SweetAlertDialog.ERROR_TYPE).setTitleText(msg).show();
                    }
                });
                break;
            case R.id._li_left:
                finish();
                break;
        }
    }

    private void dismissProgressDialog() {
        if (pProgressDialog != null)
            pProgressDialog.cancel();
    }

    /**
     * Uses a success-type dialog for success and a warning-type dialog otherwise. When goback is
     * set, confirming the dialog sets result 17 on success or -17 on failure and then finishes,
     * which hands the outcome to the calling activity.
     */
    private void showStateDialog(String title, boolean success, final boolean goback) {
        int dialogType;
        if (success) {
            dialogType = SweetAlertDialog.SUCCESS_TYPE;
        } else {
            dialogType = SweetAlertDialog.WARNING_TYPE;
        }
        pStateDialog = new SweetAlertDialog(ASourceInfoDetail.this, dialogType);
        pStateDialog.setTitleText(title);
        pStateDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
                if (goback) {
                    if (success) {
                        ASourceInfoDetail.this.setResult(17);
                    } else {
                        ASourceInfoDetail.this.setResult(-17);
                    }
                    finish();
                }
            }
        });
        pStateDialog.show();
    }

    /**
     * Carries results from the request callbacks into dialogs: message 1 shows bid success,
     * message 2 shows bid failure with messageStr, and message 3 moves the gallery to index.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dismissProgressDialog();
                    showStateDialog("接单成功", true, true);
                    break;

                case 2:
                    dismissProgressDialog();
                    showStateDialog(messageStr, false, true);
                    break;
                case 3:
                    mGallery.setSelection(index);//设置转动的位置
                    break;
            }
        }
    };

    /**
     * Advances the gallery by one: if the current selection is 0, it stores index 1 and posts
     * message 3 so the handler applies it.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 3;
            index = mGallery.getSelectedItemPosition();
            index++;
            handler.sendMessage(message);
        }
    };

    /**
     * Posts the requirement id, the bid as a string (18.0 becomes "18.0") and the raw price as
     * payTotal. The request is sent only when a login id exists; otherwise the method does
     * nothing.
     */
    private void submit(double bidWeight) {
        LoadJSON lj = new LoadJSON();
        lj.put("requirementId", mRequestedData.getString("id"));
        lj.put("bidWeight", String.valueOf(bidWeight));
        lj.put("payTotal", mRequestedData.getString("price"));
        String id = ((FreightCarrierApp) getApplication()).getLoginId();
        if (id != null) {
            lj.put("cyzId", id);
            _jsonRequest(Request.Method.POST, Constants._DOBID, lj.getJSON(), "ABid", true, new RequestCallback() {
                @Override
                public void onRequestSuccess(Object result) {
                    JSON j = new JSON((JSONObject) result);
                    messageStr = j.getString("message");
                    // State "0" counts as success, and any other state goes to the failure dialog
                    // with the server message.
                    if (j.getString("state").equals("0")) {
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        handler.sendMessage(message);
                    } else {
                        Message message = handler.obtainMessage();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }
                @Override
                public void onRequestFailed(int errorCode, String msg) {
                    // A transport failure also posts message 2 but does not update messageStr, so
                    // the dialog shows whatever text is already stored there.
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            });
        }
    }

    /** Fetches the goods pictures off the main thread and shows them when they are in. */
    private class ShownImages extends GetNetWorkImage {
        /**
         * A null result shows nothing, and the picture area stays visible.
         */
        @Override
        protected void onPostExecute(Bitmap[] images) {
            if (images != null)
                showImage(images);
        }
    }

    /**
     * Binds the gallery and its dots, copies the bitmaps into mImageBitmap, and passes the
     * original array to the adapter. The listeners are attached last so that selection and click
     * events refer to the bound views.
     */
    public void showImage(Bitmap[] mImages) {
        findViews();
        // The first dot starts out normal; the selection listener then marks whichever dot is
        // current as focused.
        mImageViewIds[0].setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.ic_dot_normal));
        int length = mImages.length;
        mImageBitmap = new Bitmap[length];
        System.arraycopy(mImages, 0, mImageBitmap, 0, length);
        ImageAdapter adapter = new ImageAdapter(this, mImages);
        mGallery.setAdapter(adapter);
        mGallery.setOnItemSelectedListener(onItemSelectedListener);
        mGallery.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Exactly two dot views are bound, matching IMAGE_COUNT.
     */
    private void findViews() {
        mGallery = (UGallery) findViewById(R.id.gallery);
        mImageViewIds = new ImageView[]{
                (ImageView) findViewById(R.id.dot_1),
                (ImageView) findViewById(R.id.dot_2),};
    }

    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // Position 5 gives pos 1: dot 1 becomes focused and dot 0 normal. Position 4 gives pos
            // 0: dot 0 becomes focused, and dot 1 is reset both by the pos + 1 branch and by the
            // wrap-around branch, because with two dots both branches target the same view.
            int pos = position % IMAGE_COUNT;
            mImageViewIds[pos].setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.ic_dot_focused));
            if (pos > 0) {
                mImageViewIds[pos - 1].setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.ic_dot_normal));
            }
            if (pos < IMAGE_COUNT - 1) {
                mImageViewIds[pos + 1].setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.ic_dot_normal));
            }
            if (pos == 0) {
                mImageViewIds[IMAGE_COUNT - 1].setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.ic_dot_normal));
            }
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores which picture was clicked and passes both undecoded path fields, exactly as
            // the response stored them, to ViewSourceInfoPic.
            String filePath1 = mRequestedData.getString("goodsImg");
            String filePath2 = mRequestedData.getString("goodsImg2");
            Intent intent = new Intent(ASourceInfoDetail.this, ViewSourceInfoPic.class);
            intent.putExtra("goodsImg", filePath1);
            intent.putExtra("goodsImg2", filePath2);
            startActivity(intent);
        }
    };
}
