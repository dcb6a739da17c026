/*
 * Shows one evaluation passed from AEvaluate as JSON text in the "data" extra, filling order
 * fields, the comment text and star ratings. The "EvaluateToMe" extra picks one of two variants:
 * for received evaluations the third rating is labelled service attitude and read from
 * commentService, and the phone row shows and dials fbzTel; otherwise the third rating comes from
 * commentPay and the phone row shows a fixed customer-service number. init parses the extras and
 * runs initLayout before loadData, because loadData writes into the fields and views those steps
 * set.
 */
package raldano.freightcarrier.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import raldano.freightcarrier.Constants;
import raldano.freightcarrier.MAct;
import raldano.freightcarrier.js.JSON;
import raldano.freightcarrier.sundry.CharacterCheck;

/**
 * 评价管理-查看详情
 */
public class AEvaluateDetail extends MAct implements View.OnClickListener, Constants {
    /**
     * Parsed once in init and read by loadData and by the phone click handler.
     */
    JSON mOriginalData;

    /**
     * Defaults to false when the extra is absent, which is the case for records opened from the
     * given tab.
     */
    boolean mEvaluateToMe;

    TextView _tv_publisher;
    TextView _tv_ordernum;
    TextView _tv_depature;
    TextView _tv_deliverytime;
    TextView _tv_dest;
    TextView _tv_price;
    TextView _tv_orderWeight;
    TextView _tv_volume;

    TextView _tv_realweight;
    TextView _tv_realvolume;

    TextView _tv_vehiclecapacity;
    TextView _tv_vehiclelength;
    TextView _tv_vehiclewidth;
    TextView _tv_vehicleheight;

    TextView comp;
    TextView _tv_vehicletype_;
    TextView _tv_vehiclebrand;
    TextView tv_telphone;

    TextView _tv_weight;
    TextView _tv_containertype;
    TextView _tv_arrivetimelimit;
    TextView tv_id_tel;

    TextView _tv_sroucetype;
    TextView _tv_affiliatedunit;

    TextView _tv_evaluate;
    RatingBar _ra_comprehensiveevaluation;
    RatingBar _ra_describe;
    RatingBar _ra_responsecooperate;
    RatingBar _ra_speedpayment;
    TextView _tv_speedpayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_evaluate_detail);
        init();
    }

    private void init(){
        _initActionBar();
        mOriginalData = new JSON(getIntent().getStringExtra("data"));
        mEvaluateToMe = getIntent().getBooleanExtra("EvaluateToMe", false);
        _tv_speedpayment = (TextView)findViewById(R.id._tv_speedpayment);
        // Relabels the third rating row before data is loaded; for given evaluations the layout's
        // own label stays.
        if(mEvaluateToMe == true) _tv_speedpayment.setText("服务态度");

        initLayout();
        loadData();
    }

    private void initLayout(){
        comp = (TextView)findViewById(R.id.comp);
        _tv_publisher = (TextView)findViewById(R.id._tv_publisher);
        _tv_ordernum = (TextView)findViewById(R.id._tv_ordernum);
        _tv_depature = (TextView)findViewById(R.id._tv_depature);
        _tv_deliverytime = (TextView)findViewById(R.id._tv_deliverytime);
        _tv_dest = (TextView)findViewById(R.id._tv_dest);
        _tv_price = (TextView)findViewById(R.id._tv_price);
        _tv_orderWeight = (TextView)findViewById(R.id._tv_orderWeight);
        tv_telphone = (TextView)findViewById(R.id._tv_telphone);
        tv_id_tel = (TextView)findViewById(R.id.tv_id_tel);
        _tv_evaluate = (TextView)findViewById(R.id._tv_evaluate);
        _ra_describe = (RatingBar)findViewById(R.id._ra_describe);
        _ra_responsecooperate = (RatingBar)findViewById(R.id._ra_responsecooperate);
        _ra_speedpayment = (RatingBar)findViewById(R.id._ra_speedpayment);
        // Only the phone row and the back button reach onClick.
        tv_telphone.setOnClickListener(this);
    }

    private void loadData(){
        // An empty score falls back to "0"; the number is then used as an index into the comment
        // string array, e.g. "3" picks its fourth entry.
        String compStr = mOriginalData.getString("commentScore");
        if (CharacterCheck.isNull(compStr)) {
            compStr = "0";
        }
        comp.setText(getResources().getStringArray(R.array.comment)[Integer.parseInt(compStr)]);
        String fbzType = mOriginalData.getString("type");
        // The type decides which name is shown as the publisher: "0" uses businessName, "1" uses
        // fbzName, anything else leaves it blank.
        if ("0".equals(fbzType)) {
            _tv_publisher.setText(mOriginalData.getString("businessName"));
        } else if ("1".equals(fbzType)) {
            _tv_publisher.setText(mOriginalData.getString("fbzName"));
        } else {
            _tv_publisher.setText("");
        }
        _tv_ordernum.setText(mOriginalData.getString("orderId"));
        _tv_depature.setText(mOriginalData.getString("startAddress"));
        String time = mOriginalData.getString("deliverTime");
        // A value with no space is kept whole; otherwise only the part before the first space
        // stays, e.g. "day 12:30" becomes "day".
        time = time.contains(" ") ? time.substring(0, time.indexOf(' ')) : time;//截短时间
        _tv_deliverytime.setText(time);
        _tv_dest.setText(mOriginalData.getString("arriveAddress"));
        String price = mOriginalData.getString("orderPrice");
        if (CharacterCheck.isNull(price)) {
            _tv_price.setText("未知");
        } else {
            _tv_price.setText(String.format("%s 元", price));
        }
        // An empty weight shows the unknown label; otherwise a tonne suffix is added, e.g. "12"
        // shows as "12 吨".
        String weight = mOriginalData.getString("orderWeight");
        if (CharacterCheck.isNull(weight)) {
            _tv_orderWeight.setText("未知");
        } else {
            _tv_orderWeight.setText(String.format("%s 吨", weight));
        }
        // Received evaluations show the publisher's phone; given ones show a fixed service number
        // and relabel its caption.
        if (mEvaluateToMe == true) {
            tv_telphone.setText(mOriginalData.getString("fbzTel"));
        } else {
            tv_telphone.setText("400-000-0000");
            tv_id_tel.setText("客服电话");
        }
        _tv_evaluate.setText(mOriginalData.getString("commentContent"));

        // Each rating falls back to "0" when empty and is parsed as a float, so "4.5" fills four
        // and a half stars.
        String commentTruness = mOriginalData.getString("commentTrueness");
        if (CharacterCheck.isNull(commentTruness)) {
            commentTruness = "0";
        }
        _ra_describe.setRating(Float.parseFloat(commentTruness));
        String commentResponse = mOriginalData.getString("commentResponse");
        if (CharacterCheck.isNull(commentResponse)) {
            commentResponse = "0";
        }
        _ra_responsecooperate.setRating(Float.parseFloat(commentResponse));
        // One bar serves two fields, chosen by the same flag that relabelled it in init.
        if (mEvaluateToMe==true) {
            String commentService = mOriginalData.getString("commentService");
            if (CharacterCheck.isNull(commentService)) {
                commentService = "0";
            }
            _ra_speedpayment.setRating(Float.parseFloat(commentService));
        } else {
            String commentPay = mOriginalData.getString("commentPay");
            if (CharacterCheck.isNull(commentPay)) {
                commentPay = "0";
            }
            _ra_speedpayment.setRating(Float.parseFloat(commentPay));
        }


    }

    private void _initActionBar(){
        ImageView ivLeft = (ImageView)findViewById(R.id._iv_left);
        View liLeft = findViewById(R.id._li_left);
        ivLeft.setImageResource(R.drawable.img_cancel);
        liLeft.setVisibility(View.VISIBLE);
        liLeft.setOnClickListener(this);

        TextView _tv_center = (TextView)findViewById(R.id._tv_center);
        _tv_center.setVisibility(View.VISIBLE);
        _tv_center.setText(R.string.evaluate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id._li_left:
                finish();
                break;
            case R.id._tv_telphone:

                if (mEvaluateToMe == true) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call; this branch reads fbzTel from the record again rather than from
                    // the view.
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mOriginalData.getString("fbzTel")));
                    startActivity(intent);
                } else {
                    // Dials whatever the phone view shows, which loadData set to the fixed service
                    // number.
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + tv_telphone.getText()));
                    startActivity(intent);
                }
                break;

        }
    }
}
