/*
 * Shows the details of one bid or order and lets the user dial contacts, rate a finished order and
 * follow the publisher. onCreate binds the views, parses the "data" extra and requests the details
 * by bidId. When that request succeeds, loadData fills the views from the requirementDetail and
 * bidDetail objects and the follow star is set. Clicks dial a phone, open ADoEvaluate for a
 * result, post a follow toggle, or close the screen. mRequireData and mBidData stay null until the
 * detail request succeeds.
 */
package raldano.freightcarrier.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.json.JSONObject;

public class AOrderDetail extends MAct implements Constants, View.OnClickListener {
	TextView _tv_realvolume;
	TextView _tv_ordernum;
	TextView _tv_sourcetype;
	TextView _tv_weight;
	TextView _tv_price;
	TextView _tv_vehicletype;
	TextView _tv_capacity;
	TextView _tv_volume;
	TextView _tv_loadaddress;
	TextView _tv_depature;
	TextView _tv_deliverytime;
	TextView _tv_deliveryhost;
	TextView _tv_unloadaddress;
	TextView _tv_dest;
	TextView _tv_arrivetimelimit;
	TextView _tv_needdriverunload;
	TextView _tv_needbill;
	TextView _tv_describe;
	TextView _tv_loadname;
	TextView _tv_loadtel;
	TextView _tv_unloadname;
	TextView _tv_unloadtel;
	TextView _tv_state;
	TextView _tv_tradeNum;
	
	TextView _tv_type;
	TextView _tv_realweight;
	
	TextView _tv_car_length;

	View fh_phone ;
	View sh_phone ;

	String tradeNum;
	Button _bt_evaluate;
	ImageView _iv_follow;
	/**
	 * Parsed from the "data" intent extra. Supplies bidId, orderState and isComment.
	 */
	JSON mOringinalData;
	JSON mRequireData; //需求单信息
	/**
	 * Set from "bidDetail" in the detail response; null until then.
	 */
	JSON mBidData;
	LinearLayout _li_frequentroute;
	View _li_price;
	TextView _tv_price_discusspersonally;
	/**
	 * Starts from the server's followState and changes only after a follow POST reports state "0".
	 */
	boolean mFollowStateFollowed;//是否是关注状态
	boolean calledbyRequirment = true;//是从需求单被调用的
	/**
	 * From the "orderType" extra. loadData maps "0" to bid states and "1" to order states; any
	 * other value leaves _tv_state unchanged.
	 */
	String orderType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is only printed, so the activity stays open with whatever was
		// bound before the failure.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.act_orderdetail);
			initActionBar();
			initOrderInfo();
			initBiderInfo();
			
			
			findViewById(R.id.fh_phone).setOnClickListener(this);
			findViewById(R.id.sh_phone).setOnClickListener(this);
			
			// The listener is attached here, and the button is hidden below unless the order may
			// be rated.
			_bt_evaluate = (Button)findViewById(R.id._bt_evaluate);
			_bt_evaluate.setOnClickListener(this);
			_iv_follow =(ImageView)findViewById(R.id._iv_follow);
			_iv_follow.setOnClickListener(this);
			
			mOringinalData = new JSON(getIntent().getStringExtra("data"));
			
			
			String mOrderState = mOringinalData.getString("orderState");
			String isComment = mOringinalData.getString("isComment");
			// Rating is offered only when orderState is "4" and isComment is "0". For example, "4"
			// with "1" hides the button.
			if(mOrderState.equals("4")&&isComment.equals("0")){//已完成的才能点评
				_bt_evaluate.setOnClickListener(this);
			}else{
				_bt_evaluate.setVisibility(View.GONE);
			}
			
			// The dialog cannot be cancelled by the user; each request callback closes it.
			final SweetAlertDialog pDialog = new SweetAlertDialog(this,
					SweetAlertDialog.PROGRESS_TYPE);
			pDialog.setTitleText("正在获取数据");
			pDialog.setCancelable(false);
			pDialog.show();
			
			// These extras are read before the request is sent, so orderType is set by the time
			// loadData runs in the callback.
			calledbyRequirment = getIntent().getBooleanExtra("calledbyRequirement", true);
			orderType = getIntent().getStringExtra("orderType");
			
			mOringinalData = new JSON(getIntent().getStringExtra("data"));
			String url = Constants._DETAILS;
	          // Builds a URL such as _DETAILS + "?bidId=123", using the bidId from the original
	          // data.
	          String content = "?bidId="+mOringinalData.getString("bidId");
	          url += content;
	          // The three JSON fields and tradeNum are assigned before loadData, because loadData
	          // reads all of them.
	          _jsonRequest(Request.Method.GET, url, null, "OrderConfirm", true, new RequestCallback() {
				public void onRequestSuccess(Object result) {
					pDialog.cancel();
					JSON j = new JSON((JSONObject)result);
					mRequireData = new JSON(j.getString("requirementDetail"));
					mBidData = new JSON(j.getString("bidDetail"));
					tradeNum = j.getString("tradeNum");
					loadData();
					
					// A followState of "0" means not followed; any other value is treated as
					// followed.
					if(j.getString("followState").equals("0")){
						//初始没有关注,显示未关注的小星星
						mFollowStateFollowed = false;
						_iv_follow.setImageResource(R.drawable.img_unfollow);
					}else{
						//已经关注了
						mFollowStateFollowed = true;
						_iv_follow.setImageResource(R.drawable.img_followed);
					}
				}
				// On failure the server message is shown and mRequireData stays null, so the
				// evaluate button shows the loading warning.
				public void onRequestFailed(int errorCode, String msg) {
					pDialog.cancel();
					new SweetAlertDialog(AOrderDetail.this, SweetAlertDialog.ERROR_TYPE).setTitleText(msg).show();
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	//接收评价窗口返回的结果
	@Override
	protected void onActivityResult(int requestCode,  int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen when ADoEvaluate returns OK for the request code used when it was
		// started from the evaluate button.
		if(requestCode == Code.ACT_START_REQUESTCODE && resultCode == Code.ACT_RETURECODE_OK){//评价成功
			finish();
		}
	}

	private void initActionBar() {
		View _li_left = findViewById(R.id._li_left);
		_li_left.setVisibility(View.VISIBLE);
		_li_left.setOnClickListener(this);
		ImageView _iv_left = (ImageView) findViewById(R.id._iv_left);
		_iv_left.setImageResource(R.drawable.img_back);
		TextView _tv_center = (TextView) findViewById(R.id._tv_center);
		_tv_center.setVisibility(View.VISIBLE);
		_tv_center.setText(R.string.orderdetail);
	}
	/**
	 * Only looks up views, so it must run after setContentView.
	 */
	private void initOrderInfo(){
		_tv_ordernum = (TextView)findViewById(R.id._tv_ordernum);
		_tv_sourcetype = (TextView)findViewById(R.id._tv_sourcetype);
		_tv_weight = (TextView)findViewById(R.id._tv_weight);
		_tv_price = (TextView)findViewById(R.id._tv_price);
		_tv_vehicletype = (TextView)findViewById(R.id._tv_vehicletype);
		_tv_capacity = (TextView)findViewById(R.id._tv_capacity);
		_tv_volume = (TextView)findViewById(R.id._tv_volume);
		_tv_loadaddress = (TextView)findViewById(R.id._tv_loadaddress);
		_tv_deliverytime = (TextView)findViewById(R.id._tv_deliverytime);
		_tv_deliveryhost = (TextView)findViewById(R.id._tv_deliveryhost);
		_tv_unloadaddress = (TextView)findViewById(R.id._tv_unloadaddress);
		_tv_arrivetimelimit = (TextView)findViewById(R.id._tv_arrivetimelimit);
		_tv_needdriverunload = (TextView)findViewById(R.id._tv_needdriverunload);
		_tv_needbill = (TextView)findViewById(R.id._tv_needbill);
		_tv_describe = (TextView)findViewById(R.id._tv_describe);
		_tv_state = (TextView)findViewById(R.id._tv_state);
		
		//contacts
		_tv_loadname = (TextView)findViewById(R.id._tv_loadname);
		_tv_loadtel = (TextView)findViewById(R.id._tv_loadtel);
		_tv_unloadname = (TextView)findViewById(R.id._tv_unloadname);
		_tv_unloadtel = (TextView)findViewById(R.id._tv_unloadtel);
		_tv_tradeNum = (TextView)findViewById(R.id._tv_tradeNum);
	}
	
	private void initBiderInfo(){
		_tv_type = (TextView)findViewById(R.id._tv_type);
		_tv_realweight = (TextView)findViewById(R.id._tv_realweight);
		
		_tv_car_length = (TextView)findViewById(R.id._tv_car_length);
	}
	/**
	 * Needs mOringinalData, mRequireData, mBidData, tradeNum and orderType to be set first, which
	 * the detail request callback ensures.
	 */
	private void loadData(){
		_tv_ordernum.setText(mOringinalData.getString("bidId")); // 订单号
		_tv_sourcetype.setText(mRequireData.getString("goodsName")); // 货物品名
		_tv_weight.setText(mBidData.getString("bidWeight")); // 真实重量
		String price = mBidData.getString("payTotal");
		// An empty payTotal shows 面议; otherwise 元 is appended, so "1500" becomes "1500元".
		if (CharacterCheck.isNull(price)) {
		  _tv_price.setText("面议");
		  } else { _tv_price.setText(price+"元"); }

		String cartype;
		cartype = mRequireData.getString("carType"); // 车辆类型
		// An empty carType falls back to "0" and is used as an index into the vehicletypes array,
		// so "2" picks the third entry.
		if (CharacterCheck.isNull(cartype)) {
			cartype = "0";
		}
		_tv_vehicletype.setText(getResources().getStringArray(R.array.vehicletypes)[Integer
				.parseInt(cartype)]);
		String carLoad = mRequireData.getString("carLoad");
		// "10" becomes "10吨"; an empty carLoad shows 载重不限.
		if (!CharacterCheck.isNull(carLoad)) {
			_tv_capacity.setText(carLoad+"吨"); // 载重
		} else {
			_tv_capacity.setText("载重不限");
		}

		// 根据不用的订单状态设置状态显示文字
		if (orderType.equals("0")) {//投标单
			String _state = mBidData.getString("state");
			String orderState = "未知";
			// Bid states: "0", "1" and "2" have labels; anything else stays 未知.
			if ("0".equals(_state)) {
				orderState = "确定中";
			} else if ("1".equals(_state)) {
				orderState = "已确定";
			} else if ("2".equals(_state)) {
				orderState = "已取消";
			}
			_tv_state.setText(orderState);
		} else if (orderType.equals("1")) {//订单
			// 0:待支付,1:等待装货,2:运输中,3:已交货,4:已完成,5:已取消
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
		}
		
		// The region and the detailed address are joined with ".", so "A" and "B" give "A.B".
		_tv_loadaddress.setText(mRequireData.getString("startAddress") + "."
				+ mRequireData.getString("startAddressDetail")); // 发货地
		_tv_car_length.setText(mRequireData.getString("carLength"));
		
		
		
		String time = mRequireData.getString("deliverTime");
		// Keeps the text before the first space, so a value like "yyyy-MM-dd HH:mm" shows only the
		// date part. The value needs a space for this to work.
		time = time.substring(0, time.indexOf(' '));
		_tv_deliverytime.setText(time); // 发货时间
		String type = mRequireData.getString("type");
		// Type "0" shows businessName and type "1" shows name; any other type leaves the view's
		// previous text.
		if (type.equals("0")) {
			_tv_deliveryhost.setText(mRequireData.getString("businessName")); // 发货联系人
		} else if (type.equals("1")) {
			_tv_deliveryhost.setText(mRequireData.getString("name")); // 发货联系人
		}
		_tv_unloadaddress.setText(mRequireData.getString("arriveAddress")
				+ "." + mRequireData.getString("arriveAddressDetail")); // 到货地
		String arriveLimit = mRequireData.getString("arriveLimit");
		// An empty arriveLimit is shown as "0".
		if (CharacterCheck.isNull(arriveLimit)) {
			arriveLimit = "0";
		}
		_tv_arrivetimelimit.setText(arriveLimit); // 到货时间限制
		mRequireData.getString("goodsRemark"); // 货物描述
		// Overwrites the vehicle type set earlier from the requirement, so the bid's carType is
		// what ends up displayed.
		cartype = mBidData.getString("carType");
		if (CharacterCheck.isNull(cartype)) {
			cartype = "0";
		}
		_tv_vehicletype.setText(getResources().getStringArray(R.array.vehicletypes)[Integer.parseInt(cartype)]);// 车辆类型

		
		_tv_loadname.setText(mRequireData.getString("deliverUsername"));
		_tv_loadtel.setText(mRequireData.getString("deliverPhone"));
		_tv_unloadname.setText(mRequireData.getString("arriveUsername"));
		_tv_unloadtel.setText(mRequireData.getString("arrivePhone"));

		// Shows the trade count followed by 单.
		_tv_tradeNum.setText(tradeNum+"单");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh_phone: {
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Intent intent = new Intent(
					Intent.ACTION_DIAL,
					Uri.parse("tel:"
							+ mRequireData
									.getString("deliverPhone")));
			startActivity(intent);
		}
			break;
		case R.id.sh_phone: {
			Intent intent = new Intent(
					Intent.ACTION_DIAL,
					Uri.parse("tel:"
							+ mRequireData
									.getString("arrivePhone")));
			startActivity(intent);
		}
			break;
		case R.id._bt_evaluate:{//点击评分
			// mRequireData is null until the detail request succeeds, so an early tap gets a
			// warning instead of opening the rating screen.
			if(mRequireData!=null){
				String fbzId = mRequireData.getString("fbzId");//发布者iD
				String cyzId = mBidData.getString("cyzId");//承运者iD
				String orderId = mOringinalData.getString("bidId");
				// All three ids must be non-empty before ADoEvaluate is started.
				if(!CharacterCheck.isNull(fbzId)&&!CharacterCheck.isNull(cyzId)&&!CharacterCheck.isNull(orderId)){
					Intent i = new Intent(getApplicationContext(),ADoEvaluate.class);
					i.putExtra("fbzId", fbzId);
					i.putExtra("cyzId", cyzId);
					i.putExtra("orderId", orderId);
					// The request code ties this launch to the check in onActivityResult.
					startActivityForResult(i,Code.ACT_START_REQUESTCODE);
				}else{
					new SweetAlertDialog(this,
							SweetAlertDialog.WARNING_TYPE).setTitleText(
							"数据正在加载中请稍后再试！").show();
				}
			}else{
				new SweetAlertDialog(this,
						SweetAlertDialog.WARNING_TYPE).setTitleText(
						"数据正在加载中请稍后再试！").show();
			}
		}
			break;
		case R.id._iv_follow:{//点击星星图标
			String cyzId = mBidData.getString("cyzId");
			String fbzId = mRequireData.getString("fbzId");
			//判断用户是否登录
			if(((FreightCarrierApp) getApplication()).getLoginId()==null){
				//用户没有登陆,提示登陆
				new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("请先登录")
				.setConfirmClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							public void onClick(
									SweetAlertDialog sweetAlertDialog) {
								Intent intent = new Intent();
								intent.setClass(
										AOrderDetail.this,
										ALogin.class);
								startActivity(intent);
								sweetAlertDialog
										.dismiss();
							}
						}).show();
				return;
			}
			// The body sends the carrier id as followId, the publisher id as followedId, and a
			// state that is the opposite of the current flag (1 to follow, 0 to unfollow).
			LoadJSON lj = new LoadJSON();
			lj.put("followId", cyzId);
			lj.put("followedId", fbzId);
			String followState;
			if(mFollowStateFollowed){
				//已经关注了,点击以后取消关注
				followState = "0";
			}else{
				//没有关注,点击以后关注
				followState = "1";
			}
			lj.put("state", followState);//1--关注,0--取消关注
			_jsonRequest(Request.Method.POST, Constants._FOLLOW, lj.getJSON(), "follow", true, new RequestCallback() {

				@Override
				public void onRequestSuccess(Object result) {
					JSON json = new JSON((JSONObject)result);
					String state = json.getString("state");
					// Only a response state of "0" flips the icon and the flag. Any other state
					// leaves both unchanged and shows nothing.
					if(state.equals("0")){
						//成功
						if(mFollowStateFollowed){
							//原来是关注状态,要变为不关注,显示空星星
							_iv_follow.setImageResource(R.drawable.img_unfollow);
							mFollowStateFollowed = false;
						}else{
							//原来是不关注状态,要变为关注,显示满星星
							_iv_follow.setImageResource(R.drawable.img_followed);
							mFollowStateFollowed = true;
						}
					}
				}

				@Override
				public void onRequestFailed(int errorCode, String msg) {
					new SweetAlertDialog(AOrderDetail.this, SweetAlertDialog.ERROR_TYPE)
					.setTitleText(msg)
					.show();
				}
			});
		}
			break;
		// The back arrow in the action bar, wired in initActionBar, closes the screen.
		case R.id._li_left:{
			finish();
			break;
		}
		}
	}
	
}
