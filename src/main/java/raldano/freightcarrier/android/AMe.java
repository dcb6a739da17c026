/*
 * Profile menu screen that opens one activity per menu row and shows a red dot while the server
 * reports unread messages. The unread count is fetched on create and again on every resume, so
 * coming back from another screen refreshes the dot, and each count received is also saved on the
 * application object. Every click, including both action-bar items, goes to the single onClick,
 * which dispatches by view id.
 */
package raldano.freightcarrier.android;

import com.android.volley.Request;

import raldano.freightcarrier.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import raldano.freightcarrier.FreightCarrierApp;
import raldano.freightcarrier.MAct;
import raldano.freightcarrier.js.JSON;
import raldano.freightcarrier.js.LoadJSON;
import raldano.freightcarrier.sundry.CharacterCheck;

import org.json.JSONObject;

public class AMe extends MAct implements View.OnClickListener {

    /**
     * Reused for each launch; it only holds the last intent started.
     */
    private Intent mIntent;
    ImageView _iv_me_reddot;
    private TextView _tv_unlogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_me);
        // Bound before showReddot runs, because the request's success handler changes its
        // visibility.
        _iv_me_reddot = (ImageView) findViewById(R.id._iv_me_reddot);
        _initActionBar();
        initLayout();
        showReddot();
    }

    /**
     * Both side items use this activity as listener, so onClick handles them: left goes back,
     * right opens settings.
     */
    private void _initActionBar() {
        TextView _tv_center = (TextView) this.findViewById(R.id._tv_center);
        _tv_center.setVisibility(View.VISIBLE);
        _tv_center.setText(R.string.me);
        View _li_left = this.findViewById(R.id._li_left);
        _li_left.setVisibility(View.VISIBLE);
        _li_left.setOnClickListener(this);
        ImageView _iv_left = (ImageView) this.findViewById(R.id._iv_left);
        _iv_left.setImageResource(R.drawable.img_back);
        View _li_right = this.findViewById(R.id._li_right);
        _li_right.setVisibility(View.VISIBLE);
        _li_right.setOnClickListener(this);
        ImageView _iv_right = (ImageView) this.findViewById(R.id._iv_right);
        _iv_right.setImageResource(R.drawable.me_setting_icon);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showReddot();
    }

    private void initLayout() {
        findViewById(R.id._li_individualinfo).setOnClickListener(this);
        findViewById(R.id._li_infocenter).setOnClickListener(this);
        findViewById(R.id._li_myorder).setOnClickListener(this);
        findViewById(R.id._li_myaccount).setOnClickListener(this);
        findViewById(R.id._li_myfollow).setOnClickListener(this);
        findViewById(R.id._li_evaluatemanage).setOnClickListener(this);
        findViewById(R.id._li_aboutus).setOnClickListener(this);
    }

    /**
     * Posts userType "0" and the login id held by the application. On success the count is stored
     * in the application even when it is "0"; the dot is hidden for "0" or for a value
     * CharacterCheck treats as null, and shown for any other value. A failed request leaves the
     * dot as it was.
     */
    private void showReddot() {
        final String cyzId = ((FreightCarrierApp) getApplication()).getLoginId();

        LoadJSON lj = new LoadJSON();
        lj.put("userType", "0");
        lj.put("id", cyzId);

        _jsonRequest(Request.Method.POST,
                Constants.GETUNREADMSGCNT, lj.getJSON(),
                "isShowReddot",
                true,
                new RequestCallback() {

                    @Override
                    public void onRequestSuccess(Object result) {
                        FreightCarrierApp app = (FreightCarrierApp) getApplication();
                        JSON temp = new JSON((JSONObject) result);
                        String msgCnt = temp.getString("unReadMsgCnt");
                        app.setUnreadMsgCnt(msgCnt);
                        if ("0".equals(msgCnt)
                                || CharacterCheck.isNull(msgCnt)) {
                            _iv_me_reddot.setVisibility(View.INVISIBLE);
                        } else {
                            _iv_me_reddot.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onRequestFailed(int errorCode, String msg) {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Each menu row starts its screen without expecting a result; ids not listed here do
        // nothing.
        switch (v.getId()) {
            case R.id._li_individualinfo:
                mIntent = new Intent(this, AIndividualInfo.class);
                this.startActivity(mIntent);
                break;
            case R.id._li_myorder:
                mIntent = new Intent(this, AMyOrder.class);
                this.startActivity(mIntent);
                break;
            case R.id._li_evaluatemanage:
                mIntent = new Intent(this, AEvaluate.class);
                this.startActivity(mIntent);
                break;
            case R.id._li_myaccount:
                mIntent = new Intent(this, AMyAccount.class);
                this.startActivity(mIntent);
                break;
            case R.id._li_myfollow:
                mIntent = new Intent(this, AMyFollow.class);
                this.startActivity(mIntent);
                break;
            case R.id._li_infocenter:
                mIntent = new Intent(this, AInfoCenter.class);
                this.startActivity(mIntent);
                break;
            case R.id._li_aboutus:
                mIntent = new Intent(this, AAbout.class);
                this.startActivity(mIntent);
                break;
            case R.id._li_left:
                finish();
                break;
            case R.id._li_right:
                mIntent = new Intent(this, ASettings.class);
                this.startActivity(mIntent);
                break;
            default:
                break;
        }
    }
}
