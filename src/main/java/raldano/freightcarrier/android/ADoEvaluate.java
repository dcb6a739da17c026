/*
 * Activity for rating a counterpart after an order. It takes fbzId, cyzId and orderId from the
 * intent, lets the user pick a comment level from a popup list and set three ratings, then posts
 * them all to Constants._COMMENT. The popup's chosen index is stored in score, and submit sends
 * only when all three ratings are above zero; otherwise it shows a warning. On a server reply the
 * activity finishes and sets Code.ACT_RETURECODE_OK only when state is "0". A request failure
 * shows the error and keeps the form open.
 */
package raldano.freightcarrier.android;

import raldano.freightcarrier.Constants;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;

import cn.pedant.SweetAlert.SweetAlertDialog;

import raldano.freightcarrier.MAct;
import raldano.freightcarrier.R;
import raldano.freightcarrier.js.JSON;
import raldano.freightcarrier.js.LoadJSON;
import raldano.freightcarrier.sundry.CharacterCheck;
import raldano.freightcarrier.sundry.Code;
import raldano.freightcarrier.widgets.MPopup;

import org.json.JSONObject;

public class ADoEvaluate extends MAct implements View.OnClickListener{
    /**
     * First child of the content view, used as the anchor for the popup.
     */
    View mParent;
	TextView _tv_comment;
	View _li_commentcontain;
	EditText _et_comment;
	RatingBar _ra_describe, _ra_payspeed, _ra_responsecooperate;
    Button _bt_submit;

    /**
     * Index of the item picked in the comment list; it stays 0 if nothing is picked.
     */
    int score = 0;

    String fbzId, cyzId, orderId;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_doevaluate);
        fbzId = getIntent().getStringExtra("fbzId");
        cyzId = getIntent().getStringExtra("cyzId");
        orderId = getIntent().getStringExtra("orderId");
		init();
	}

	private void init() {
        // Takes the layout root inflated by setContentView, which is passed to MPopup as the
        // parent.
        mParent = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
        _initActionBar();

        _li_commentcontain = findViewById(R.id._li_commentcontain);
        _tv_comment = (TextView) findViewById(R.id._tv_comment);
        _ra_describe = (RatingBar) findViewById(R.id._ra_describe);
        _ra_responsecooperate = (RatingBar) findViewById(R.id._ra_responsecooperate);
        _ra_payspeed = (RatingBar) findViewById(R.id._ra_payspeed);
        _et_comment = (EditText) findViewById(R.id._et_comment);
        _bt_submit = (Button) findViewById(R.id._bt_submit);

        _bt_submit.setOnClickListener(this);
        _li_commentcontain.setOnClickListener(this);
	}

	private void _initActionBar() {
		ImageView ivLeft = (ImageView) findViewById(R.id._iv_left);
		View liLeft = findViewById(R.id._li_left);
		ivLeft.setImageResource(R.drawable.img_cancel);
		liLeft.setVisibility(View.VISIBLE);
		liLeft.setOnClickListener(this);

		TextView _tv_center = (TextView) findViewById(R.id._tv_center);
		_tv_center.setVisibility(View.VISIBLE);
		_tv_center.setText(R.string.evaluate);
    }
    
    private void submit() {
		String content = _et_comment.getText().toString();

        // An empty or null comment is sent as an empty string.
        if (CharacterCheck.isNull(content))
            content = "";

        float describe = _ra_describe.getRating();
        float pay = _ra_payspeed.getRating();
        float response = _ra_responsecooperate.getRating();

        LoadJSON lj = new LoadJSON();
        _tv_comment.getText().toString();

        lj.put("fbzId", fbzId);
        lj.put("cyzId", cyzId);
        lj.put("orderId", orderId);
        lj.put("score", "" + score);
        // Ratings are floats, so they are sent as text such as "4.0" or "3.5".
        lj.put("trueness", "" + describe);
        lj.put("pay", "" + pay);
        lj.put("response", "" + response);
        lj.put("content", content);

        // A RatingBar returns 0 when untouched, so this rejects a form with any rating left blank;
        // score is not checked and falls back to 0.
        if (describe != 0 && pay != 0 && response != 0) {
            doRequest(lj.getJSON());
        } else {
            SweetAlertDialog sad = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("评分项不能为空");
            sad.show();
        }
    }

    private void doRequest(JSONObject data) {
        _jsonRequest(
                Request.Method.POST,
                Constants._COMMENT,
                data,
                "evaluate",
                true,
                new RequestCallback() {
                    @Override
                    public void onRequestSuccess(Object result) {
                        JSON j = new JSON((JSONObject)result);
                        // A success and a server rejection both end with finish; only a success
                        // sets the OK result code for the caller.
                        if (j.getString("state").equals("0")) {
                            SweetAlertDialog sad = new SweetAlertDialog(ADoEvaluate.this).setTitleText("评价提交成功");
                            sad.show();
                            setResult(Code.ACT_RETURECODE_OK);
                        } else {
                            SweetAlertDialog sad = new SweetAlertDialog(ADoEvaluate.this, SweetAlertDialog.ERROR_TYPE).setTitleText("服务器错误，请稍后再试");
                            sad.show();
                        }
                        ADoEvaluate.this.finish();
                    }

                    @Override
                    public void onRequestFailed(int errorCode, String msg) {
                        // The activity stays open after a failed request, so the user can submit
                        // again.
                        SweetAlertDialog sad = new SweetAlertDialog(ADoEvaluate.this, SweetAlertDialog.ERROR_TYPE).setTitleText(msg);
                        sad.show();
                    }
                }
        );
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id._li_commentcontain:
			// Opens the comment-level list under the row; the picked text goes into _tv_comment
			// and its index into score.
			showLicenseSelect(v, _tv_comment, "请选择评分", getResources().getStringArray(R.array.comment));
			break;
		case R.id._bt_submit:
			submit();
			break;
		case R.id._li_left:
			finish();
			break;
		}
	}
    
    private void showLicenseSelect(View v, final TextView tv, String title, final String[] content) {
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
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are inflated only when no recycled view is given; recycled rows just get
				// new text.
				if (convertView == null)
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.il_popup_adapterview, null);

				((TextView)convertView.findViewById(R.id._tv)).setText(content[position]);
				return convertView;
			}
		};

		View layout = LayoutInflater.from(this).inflate(R.layout.popup_adapterview, null);
		((TextView) layout.findViewById(R.id._tv)).setVisibility(View.GONE);
        final ListView _lv = (ListView) layout.findViewById(R.id._lv);
        _lv.setVisibility(View.VISIBLE);
        _lv.setAdapter(adapter);

        int[] coordinate = new int[2];
        v.getLocationInWindow(coordinate);

        // Places the popup just under the clicked view, at its window x and at its top plus its
        // height plus the m_4 spacing; a row at y 500 with height 120 gives 620 plus that spacing.
        float y = coordinate[1] + v.getMeasuredHeight() + getResources().getDimensionPixelSize(R.dimen.m_4);
        float x = coordinate[0];
		MPopup.showAdapterViewPopup(
				this,
				mParent,
				layout,
				100,
				300,
				x,
				y,
				new MPopup.AdapterViewCallback() {
                    @Override
                    public AdapterView getAdapterView() {
                        return _lv;
                    }

                    @Override
                    public void onItemClicked(View v, int position) {
                        // position is a 0-based index into the comment array, so the first entry
                        // gives score 0, the same as when nothing is picked.
                        String s = content[position];
                        tv.setText(s);
                        score = position;
                    }
		});
	}
}
