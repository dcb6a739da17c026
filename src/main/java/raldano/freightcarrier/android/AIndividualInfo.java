/*
 * Shows and edits a carrier's personal details (name, bank account fields, two ID photos) and
 * vehicle details (plate, type, size, load, frequent route, four photos) on two tabs, gated by the
 * stored user state. onResume decides from that state whether the tabs appear, and the first time
 * they do, loadData fetches the base info and route list and fills both pages. Taps on fields open
 * MPopup pickers or text inputs that write into the TextViews, set that page's changed flag and
 * reveal its submit button. Submitting sends every text field of both pages in one POST through
 * saveTextChanges, and starts one PicUpload for each picture chosen through PicSelect.
 */
package raldano.freightcarrier.android;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;

import raldano.freightcarrier.Constants;
import raldano.freightcarrier.FreightCarrierApp;
import raldano.freightcarrier.MAct;
import raldano.freightcarrier.dao.FileUtils;
import raldano.freightcarrier.img.PicUpload;
import raldano.freightcarrier.js.JSON;
import raldano.freightcarrier.js.LoadJSON;
import raldano.freightcarrier.sundry.CharacterCheck;
import raldano.freightcarrier.sundry.Code;
import raldano.freightcarrier.widgets.MPopup;
import raldano.freightcarrier.widgets.picselect.PicSelect;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is itself the click listener for the action bar, the field rows, the pictures and
 * both submit buttons; tab clicks go through TabOnClickListener instead.
 */
public class AIndividualInfo extends MAct implements View.OnClickListener, Constants
{
	TextView _tv_right;
	TextView _tv_center;
	TextView _tv_validated;

	/**
	 * First child of the content frame, set in init; every MPopup call in onClick and the two
	 * pickers uses it as the parent view.
	 */
	View mParent;

	View _pv_page1;

	/** 主页面布局 */
	private ScrollView carInfoScroll;
	private LinearLayout individualLayout;

	/** 个人信息元素 */
	View _li_pictakeattention0;
	TextView _tv_name;
	TextView _tv_idpic_uploadfailed;
	TextView _tv_cardNum;
	TextView _tv_cardName;
	ImageView _iv_idpic;
	ImageView _iv_idpic_backside;
	Button _bt_submit0;
	TextView _tv_bankName;
	View _g_idpic_upload;

	/** 车辆信息元素 */
	View _li_pictakeattention1;
	View _li_licensenum0;
	View _li_licensenum1;
	View _li_vehicletype;
	View _li_vehiclelength;
	View _li_vehiclewidth;
	View _li_vehicleheight;
	View _li_capacity;
	View _li_frequentroute_depature;
	View _li_frequentroute_dest;

	TextView _tv_vehiclepicflank_uploadfailed;
	TextView _tv_vehiclepicfront_uploadfailed;
	TextView _tv_drivingpic_uploadfailed;
	TextView _tv_licensepic_uploadfailed;

	TextView _g_drivingpic_upload;
	TextView _g_licensepic_upload;
	TextView _g_vehiclepicflank_upload;
	TextView _g_vehiclepicfront_upload;

	TextView _tv_licensenum0;
	TextView _tv_licensenum1;
	TextView _tv_licensenum2;
	TextView _tv_vehicletype;
	TextView _tv_vehiclelength;
	TextView _tv_vehiclewidth;
	TextView _tv_vehicleheight;
	TextView _tv_capacity;
	TextView _tv_frequentroute_depature;
	TextView _tv_frequentroute_dest;
	ImageView _iv_licensepic;
	ImageView _iv_drivingpic;
	ImageView _iv_vehiclepicfront;
	ImageView _iv_vehiclepicflank;
	Button _bt_submit1;

	
	/**
	 * Shared, non-cancelable progress dialog for the vehicle picture batch; the two ID card
	 * uploads create their own dialogs instead.
	 */
	private SweetAlertDialog pDialog;
	private LinearLayout tab;
	/**
	 * Tab titles and tab rows, both stored in tab order, so index 0 is the personal page and index
	 * 1 the vehicle page, matching the values of mCurPage.
	 */
	private List<TextView> tabtvList = new ArrayList<TextView>();
	private List<View> tabVList = new ArrayList<View>();

	/**
	 * Text colors for the selected and unselected tab titles, read from resources in initTabs.
	 */
	private int tabcheckedtxcl;
	private int tabdefaulttxcl;
	/**
	 * mCurPage is the selected tab and mLastPage the one selected before it; both start at 0 and
	 * are updated by TabOnClickListener before tabChanged runs.
	 */
	private int mLastPage = 0;
	private int mCurPage = 0;

	/**
	 * Parsed cyzBaseInfo object; it stays null until the first successful loadData, and onResume
	 * tests it to decide whether to fetch.
	 */
	JSON mInfoData;

	/**
	 * Number of vehicle picture uploads not yet answered; savePage1Content adds one per chosen
	 * picture and each upload callback subtracts one under uploadLock, closing pDialog at zero.
	 */
	private int uploadCount = 0;
	/**
	 * Set when a text field of page 0 or page 1 changes; that page's submit sends the text POST
	 * only while its flag is set, and a successful POST clears both.
	 */
	boolean mPage0TextChanged = false;
	boolean mPage1TextChanged = false;

	/**
	 * The "line" array from the base info reply, or null when it is missing; element 0 supplies
	 * the route shown and the id sent back as lineId.
	 */
	JSONArray cpxl = null;
	Object uploadLock = new Object();
	int cnt = 0;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// The layout must be set before init, because init and the methods it calls look up every
		// view by id.
		setContentView( R.layout.act_individualinfo );

		tab = (LinearLayout) findViewById( R.id._li_tabs );

		init();
	}

	private String getUserState()
	{
		FileUtils fu = FileUtils.getInstance( this );
		return fu.getUserState();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The visible state is rebuilt on each resume: state "2" shows both tabs and loads data
		// once, "1" shows the waitvalidate note with all pages hidden, and any other value, null
		// included, shows validatenote plus the verify button in _tv_right.
		String validatState = getUserState();

		if ( validatState != null && validatState.equals( "2" ) )
		{
			_tv_validated.setVisibility( View.GONE );
			_tv_right.setVisibility( View.GONE );
			individualLayout.setVisibility( View.VISIBLE );
			carInfoScroll.setVisibility( View.VISIBLE );
			tab.setVisibility( View.VISIBLE );
			// On the first resume both page indexes are 0, so this highlights the personal tab and
			// hides the vehicle scroll that the lines above just made visible.
			tabChanged();
			if ( mInfoData == null ) // once loaded, edits and chosen pictures stay when the screen comes back
				loadData();
		}
		else if ( validatState != null && validatState.equals( "1" ) )
		{
			_tv_validated.setText( R.string.waitvalidate );
			_tv_right.setVisibility( View.GONE );
			individualLayout.setVisibility( View.GONE );
			carInfoScroll.setVisibility( View.GONE );
			tab.setVisibility( View.GONE );

		}
		else
		{
			individualLayout.setVisibility( View.GONE );
			carInfoScroll.setVisibility( View.GONE );
			tab.setVisibility( View.GONE );
			_tv_validated.setText( R.string.validatenote );
			_tv_validated.setVisibility( View.VISIBLE );
			_tv_right.setVisibility( View.VISIBLE );
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );

		// A successful return from AVerification hides the prompt and stores state "2" on the
		// application object; Android calls onResume after this method, and it decides what is
		// shown from getUserState.
		if ( resultCode == RESULT_OK && requestCode == Code.ACT_START_REQUESTCODE )
		{
			_tv_validated.setVisibility( View.GONE );
			( (FreightCarrierApp) getApplication() ).setUserState( "2" );
			_tv_right.setVisibility( View.GONE );

		}

		Bundle b;
		// Request codes 0 and 1 carry a city name in the "cityName" extra for departure and
		// destination; when no data Intent comes back both fields keep their text.
		switch ( requestCode )
		{
		case 0:
			if ( data != null )
			{
				b = data.getExtras();
				_tv_frequentroute_depature.setText( b.getString( "cityName" ) );
			}
			break;
		case 1:
			if ( data != null )
			{
				b = data.getExtras();
				_tv_frequentroute_dest.setText( b.getString( "cityName" ) );
			}
			break;
		}
	}

	private void init()
	{
		// Not cancelable, so the user cannot dismiss it while vehicle pictures upload; only the
		// upload callbacks close it.
		pDialog = new SweetAlertDialog( this, SweetAlertDialog.PROGRESS_TYPE );
		pDialog.setTitleText( "正在上传中,请稍后..." );
		pDialog.setCancelable( false );

		mParent = ( (ViewGroup) findViewById( android.R.id.content ) ).getChildAt( 0 );

		_tv_validated = (TextView) findViewById( R.id._tv_validated );

		// All four setup steps run inside onCreate, so every field that onResume and onClick read
		// is assigned before the first resume.
		_initActionBar();
		initPersonInfoLayout();
		initVehicleInfoLayout();
		initTabs();
	}

	private void _initActionBar()
	{
		ImageView ivLeft = (ImageView) findViewById( R.id._iv_left );
		View liLeft = findViewById( R.id._li_left );
		// The left action bar item shows a cancel icon and finishes the activity through onClick.
		ivLeft.setImageResource( R.drawable.img_cancel );
		liLeft.setVisibility( View.VISIBLE );
		liLeft.setOnClickListener( this );

		_tv_center = (TextView) findViewById( R.id._tv_center );
		_tv_center.setVisibility( View.VISIBLE );
		_tv_center.setText( R.string.individualinfo );

		_tv_right = (TextView) findViewById( R.id._tv_right );
		// Labelled infoverify; a tap starts AVerification for a result, and onResume shows this
		// item only when the state is neither "1" nor "2".
		_tv_right.setText( R.string.infoverify );
		_tv_right.setOnClickListener( this );
	}

	private void initTabs()
	{
		tabtvList.add( (TextView) findViewById( R.id.tab_0_tv ) );
		tabtvList.add( (TextView) findViewById( R.id.tab_1_tv ) );

		tabVList.add( findViewById( R.id.tab_0_li ) );
		tabVList.add( findViewById( R.id.tab_1_li ) );

		// Each listener keeps its own index, so the tab row at position i selects page i.
		for ( int i = 0; i < tabVList.size(); i++ )
		{
			tabVList.get( i ).setOnClickListener( new TabOnClickListener( i ) );
		}

		Resources res = getResources();
		tabdefaulttxcl = res.getColor( R.color.tvcl_content_color );
		tabcheckedtxcl = res.getColor( R.color.txcl_green );
	}

	private void initVehicleInfoLayout()
	{
		carInfoScroll = (ScrollView) findViewById( R.id.car_info_scroll );

		// The vehicle page starts hidden; onResume and tabChanged decide when it is shown.
		carInfoScroll.setVisibility( View.GONE );

		_li_pictakeattention1 = findViewById( R.id._li_pictakeattention1 );
		_li_licensenum0 = findViewById( R.id._li_licensenum0 );
		_li_licensenum1 = findViewById( R.id._li_licensenum1 );
		_li_vehicletype = findViewById( R.id._li_vehicletype );
		_li_vehiclelength = findViewById( R.id._li_vehiclelength );
		_li_vehiclewidth = findViewById( R.id._li_vehiclewidth );
		_li_vehicleheight = findViewById( R.id._li_vehicleheight );
		_li_capacity = findViewById( R.id._li_capacity );
		_li_frequentroute_depature = findViewById( R.id._li_frequentroute_depature );
		_li_frequentroute_dest = findViewById( R.id._li_frequentroute_dest );

		_tv_vehiclepicflank_uploadfailed = (TextView) findViewById( R.id._tv_vehiclepicflank_uploadfailed );
		_tv_vehiclepicfront_uploadfailed = (TextView) findViewById( R.id._tv_vehiclepicfront_uploadfailed );
		_tv_drivingpic_uploadfailed = (TextView) findViewById( R.id._tv_drivingpic_uploadfailed );
		_tv_licensepic_uploadfailed = (TextView) findViewById( R.id._tv_licensepic_uploadfailed );

		_tv_licensenum0 = (TextView) findViewById( R.id._tv_licensenum0 );
		_tv_vehicletype = (TextView) findViewById( R.id._tv_vehicletype );
		_tv_vehiclelength = (TextView) findViewById( R.id._tv_vehiclelength );
		_tv_vehiclewidth = (TextView) findViewById( R.id._tv_vehiclewidth );
		_tv_vehicleheight = (TextView) findViewById( R.id._tv_vehicleheight );
		_tv_capacity = (TextView) findViewById( R.id._tv_capacity );
		_tv_frequentroute_depature = (TextView) findViewById( R.id._tv_frequentroute_depature );
		_tv_frequentroute_dest = (TextView) findViewById( R.id._tv_frequentroute_dest );
		_tv_licensenum1 = (TextView) findViewById( R.id._tv_licensenum1 );
		_tv_licensenum2 = (TextView) findViewById( R.id._tv_licensenum2 );

		_iv_licensepic = (ImageView) findViewById( R.id._iv_licensepic );
		_iv_drivingpic = (ImageView) findViewById( R.id._iv_drivingpic );
		_iv_vehiclepicfront = (ImageView) findViewById( R.id._iv_vehiclepicfront );
		_iv_vehiclepicflank = (ImageView) findViewById( R.id._iv_vehiclepicflank );

		_bt_submit1 = (Button) findViewById( R.id._bt_submit1 );

		// The plate number part is typed, so its TextView gets the listener, while the first two
		// plate parts are picked from grids through their rows.
		_tv_licensenum2.setOnClickListener( this );
		_li_licensenum0.setOnClickListener( this );
		_li_licensenum1.setOnClickListener( this );
		_li_vehicletype.setOnClickListener( this );
		_li_vehiclelength.setOnClickListener( this );
		_li_vehiclewidth.setOnClickListener( this );
		_li_vehicleheight.setOnClickListener( this );
		_li_capacity.setOnClickListener( this );
		_li_frequentroute_depature.setOnClickListener( this );
		_li_frequentroute_dest.setOnClickListener( this );
		_iv_licensepic.setOnClickListener( this );
		_iv_drivingpic.setOnClickListener( this );
		_iv_vehiclepicfront.setOnClickListener( this );
		_iv_vehiclepicflank.setOnClickListener( this );
		_bt_submit1.setOnClickListener( this );

		_tv_vehiclepicflank_uploadfailed.setOnClickListener( this );
		_tv_vehiclepicfront_uploadfailed.setOnClickListener( this );
		_tv_drivingpic_uploadfailed.setOnClickListener( this );
		_tv_licensepic_uploadfailed.setOnClickListener( this );
	}

	private void initPersonInfoLayout()
	{
		individualLayout = (LinearLayout) findViewById( R.id.individualinfo_layout );

		_li_pictakeattention0 = findViewById( R.id._li_pictakeattention0 );

		_tv_idpic_uploadfailed = (TextView) findViewById( R.id._tv_idpic_uploadfailed );
		_tv_name = (TextView) findViewById( R.id._tv_name );
		_tv_cardNum = (TextView) findViewById( R.id._tv_cardNum );
		_tv_cardName = (TextView) findViewById( R.id._tv_cardName );
		_tv_bankName = (TextView) findViewById( R.id._tv_bankName );
		_iv_idpic = (ImageView) findViewById( R.id._iv_idpic );
		_iv_idpic_backside = (ImageView) findViewById( R.id._iv_idpic_backside );

		_bt_submit0 = (Button) findViewById( R.id._bt_submit0 );

		// Every personal field and picture routes to onClick, which opens a text popup or
		// PicSelect depending on the view id.
		_tv_idpic_uploadfailed.setOnClickListener( this );
		_tv_name.setOnClickListener( this );
		_iv_idpic.setOnClickListener( this );
		_iv_idpic_backside.setOnClickListener( this );
		_bt_submit0.setOnClickListener( this );
		_tv_cardNum.setOnClickListener( this );
		_tv_cardName.setOnClickListener( this );
		_tv_bankName.setOnClickListener( this );
	}

	private void loadData()
	{
		String id = ( (FreightCarrierApp) getApplication() ).getLoginId();
		if ( id == null )
		{
			// Without a login id nothing is requested and mInfoData stays null, so the next
			// onResume in state "2" tries again; confirming the dialog opens ALogin.
			new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("请先登录").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
			{
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog)
				{
					Intent intent = new Intent();
					intent.setClass(AIndividualInfo.this, ALogin.class);
					startActivity(intent);
					sweetAlertDialog.dismiss();
				}
			}).show();
			return;
		}

		// The login id goes as the cyzId query parameter of a GET to the base info endpoint, e.g.
		// id 42 gives "?cyzId=42" appended to _VIEW_BASEINFO.
		String param = "?cyzId=" + id;
		_jsonRequest( Request.Method.GET, Constants._VIEW_BASEINFO + param, null, "data", true, new RequestCallback() {

	        @Override
	        public void onRequestSuccess(Object result)
	        {	
				JSON json = new JSON( (JSONObject) result );
				// The base info arrives as the string field "cyzBaseInfo" and is parsed into its
				// own JSON, while "line" is read straight from the outer object.
				mInfoData = new JSON( json.getString( "cyzBaseInfo" ) );

				try
				{
					// A missing or non-array "line" leaves cpxl null, and loadVehicleInfoData then
					// takes its branch for no route.
					cpxl = ( (JSONObject) result ).getJSONArray( "line" );
				}
				catch ( JSONException e )
				{
					e.printStackTrace();
					cpxl = null;
				}
				
			    if ( mInfoData != null )
				{
			    	// The personal page is filled first; the vehicle fill ends by starting its
			    	// four picture requests.
			    	loadPersonInfoData();
				    loadVehicleInfoData();
				}
	        }
	        
	        @Override
	        public void onRequestFailed(int errorCode, String msg)
	        {
				new SweetAlertDialog( AIndividualInfo.this, SweetAlertDialog.ERROR_TYPE ).setTitleText( "服务器错误" ).show();
	        }
	        
		});
	}

	private void loadPersonInfoData()
	{
		// The name is set even when empty, while the three bank fields are set only when
		// non-empty, so the layout's own text stays for fields the server left blank.
		_tv_name.setText( mInfoData.getString( "name" ) );

		if ( !CharacterCheck.isNull( mInfoData.getString( "accountId" ) ) )
			_tv_cardNum.setText( mInfoData.getString( "accountId" ) );

		if ( !CharacterCheck.isNull( mInfoData.getString( "accountName" ) ) )
			_tv_cardName.setText( mInfoData.getString( "accountName" ) );

		if ( !CharacterCheck.isNull( mInfoData.getString( "bankName" ) ) )
			_tv_bankName.setText( mInfoData.getString( "bankName" ) );

		String url = mInfoData.getString( "idImg" );
		if ( !CharacterCheck.isNull( url ) )
			_imgRequest( url, "idpic", false, _iv_idpic, new RequestCallback() {

		        @Override
		        public void onRequestSuccess(Object result)
		        {
		        }
		        
		        @Override
		        public void onRequestFailed(int errorCode, String msg)
		        {
		        }
				
			} );
		
		// Same handling as the front picture, keyed by idImgBackside and tagged idbacksidepic.
		String pic_url = mInfoData.getString( "idImgBackside" );
		if ( !CharacterCheck.isNull( pic_url ) )
			_imgRequest( pic_url, "idbacksidepic", false, _iv_idpic_backside, new RequestCallback() {

		        @Override
		        public void onRequestSuccess(Object result)
		        {
		        }
		        
		        @Override
		        public void onRequestFailed(int errorCode, String msg)
		        {
		        }
				
			} );
	}

	private void loadVehicleInfoData()
	{
		// ------begin init license---------------------------
		String license = mInfoData.getString( "license" );
		// The plate is split into its first character, second character and the rest, e.g.
		// "XY1234" gives "X", "Y" and "1234"; a one-character plate "X" gives "X", "" and "".
		String l0 = license.length() > 0 ? "" + license.charAt( 0 ) : "";
		String l1 = license.length() > 1 ? "" + license.charAt( 1 ) : "";
		String l2 = license.length() > 2 ? license.substring( 2 ) : "";

		_tv_licensenum0.setText( l0 );
		_tv_licensenum1.setText( l1 );
		_tv_licensenum2.setText( l2 );

		// ------begin init cartype--------------------------
		String cartype = mInfoData.getString( "carType" );
		// An empty carType falls back to "0", the first entry of vehicletypes; a value of "2"
		// shows the entry at index 2, and saveTextChanges maps the text back to that index.
		if ( CharacterCheck.isNull( cartype ) )
			cartype = "0";

		String[] cartypearray = getResources().getStringArray( R.array.vehicletypes );
		String cartypestr = cartypearray[Integer.parseInt( cartype )];

		_tv_vehicletype.setText( cartypestr );
		// ------end init cartype------------------------------

		_tv_vehiclelength.setText( mInfoData.getString( "vlength" ) );
		_tv_vehiclewidth.setText( mInfoData.getString( "vwidth" ) );
		_tv_vehicleheight.setText( mInfoData.getString( "vheight" ) );
		_tv_capacity.setText( mInfoData.getString( "carLoad" ) );

		// ------------begin init cpxl----------------------------------
		if ( cpxl != null && cpxl.length() != 0 )
		{
			try
			{
				JSONObject obj = new JSONObject( cpxl.get( 0 ).toString() );
				_tv_frequentroute_depature.setText( obj.getString( "startAddress" ) );
				_tv_frequentroute_dest.setText( obj.getString( "arriveAddress" ) );
			}
			catch ( JSONException e )
			{
				e.printStackTrace();
			}
		}
		else
		{
			_tv_frequentroute_depature.setText( mInfoData.getString( "" ) );
			_tv_frequentroute_dest.setText( mInfoData.getString( "" ) );
		}
		// ------------end init cpxl-----------------------------------
		
		page1IVRequest();
	}

	private void page1IVRequest()
	{
		// The "car" prefix builds the keys carLicenseImg, carFrontImg and carSideImg; the driving
		// licence key is written out whole.
		final String carprefix = "car";

		String url0 = mInfoData.getString( carprefix + "LicenseImg" );
		// Each of the four pictures is requested only when its URL is non-empty, with a tag naming
		// the picture and empty callbacks.
		if ( !CharacterCheck.isNull( url0 ) )
			_imgRequest( url0, "licensepic", false, _iv_licensepic, new RequestCallback() {

		        @Override
		        public void onRequestSuccess(Object result)
		        {
		        }
		        
		        @Override
		        public void onRequestFailed(int errorCode, String msg)
		        {
		        }
				
			} );

		String url1 = mInfoData.getString( "driverLicenseImg" );
		if ( !CharacterCheck.isNull( url1 ) )
			_imgRequest( url1, "drivingpic", false, _iv_drivingpic, new RequestCallback()
			{

				@Override
		        public void onRequestSuccess(Object result)
		        {
		        }
		        
		        @Override
		        public void onRequestFailed(int errorCode, String msg)
		        {
		        }
				
			} );

		String url2 = mInfoData.getString( carprefix + "FrontImg" );
		if ( !CharacterCheck.isNull( url2 ) )
			_imgRequest( url2, "vehiclepicfront", false, _iv_vehiclepicfront, new RequestCallback()
			{

				@Override
		        public void onRequestSuccess(Object result)
		        {
		        }
		        
		        @Override
		        public void onRequestFailed(int errorCode, String msg)
		        {
		        }
				
			} );

		String url3 = mInfoData.getString( carprefix + "SideImg" );
		if ( !CharacterCheck.isNull( url3 ) )
			_imgRequest( url3, "vehiclepicflank", false, _iv_vehiclepicflank, new RequestCallback()
			{

				@Override
		        public void onRequestSuccess(Object result)
		        {
		        }
		        
		        @Override
		        public void onRequestFailed(int errorCode, String msg)
		        {
		        }
				
			} );
	}

	private void tabChanged()
	{
		// The old tab is reset before the new one is colored, so tapping the already selected tab
		// (last equals current) still ends with it highlighted.
		tabtvList.get( mLastPage ).setTextColor( tabdefaulttxcl );
		tabtvList.get( mCurPage ).setTextColor( tabcheckedtxcl );

		switch ( mCurPage )
		{
		case 0:
			carInfoScroll.setVisibility( View.GONE );
			individualLayout.setVisibility( View.VISIBLE );
			// Page 0 shows the personal layout, marks its bottom bar green and its tab row with
			// the selected background, and greys the vehicle side; case 1 mirrors this.
			AIndividualInfo.this.findViewById( R.id.car_bottom ).setBackgroundColor(
					AIndividualInfo.this.getResources().getColor( R.color.bg_gray ) );
			AIndividualInfo.this.findViewById( R.id.info_bottom ).setBackgroundColor(
					AIndividualInfo.this.getResources().getColor( R.color.bg_green ) );

			AIndividualInfo.this.findViewById( R.id.tab_0_li ).setBackgroundColor(
					AIndividualInfo.this.getResources().getColor( R.color.bg_green_sel ) );
			AIndividualInfo.this.findViewById( R.id.tab_1_li ).setBackgroundColor(
					AIndividualInfo.this.getResources().getColor( R.color.bg_white ) );

			break;
		case 1:
			carInfoScroll.setVisibility( View.VISIBLE );
			individualLayout.setVisibility( View.GONE );
			AIndividualInfo.this.findViewById( R.id.info_bottom ).setBackgroundColor(
					AIndividualInfo.this.getResources().getColor( R.color.bg_gray ) );
			AIndividualInfo.this.findViewById( R.id.car_bottom ).setBackgroundColor(
					AIndividualInfo.this.getResources().getColor( R.color.bg_green ) );

			AIndividualInfo.this.findViewById( R.id.tab_0_li ).setBackgroundColor(
					AIndividualInfo.this.getResources().getColor( R.color.bg_white ) );
			AIndividualInfo.this.findViewById( R.id.tab_1_li ).setBackgroundColor(
					AIndividualInfo.this.getResources().getColor( R.color.bg_green_sel ) );
			break;
		}
	}

	private class TabOnClickListener implements View.OnClickListener
	{
		private int index;

		public TabOnClickListener( int index )
		{
			this.index = index;
		}

		@Override
		public void onClick( View v )
		{
			// The current page becomes the last one before the tapped index is stored, so
			// tabChanged can reset the old title color.
			mLastPage = mCurPage;
			mCurPage = index;

			tabChanged();
		}
	}

	private void savePage0Content() 
	{
		// The text POST is started first when page 0 changed, then one upload per ID picture with
		// a chosen path; these requests run independently and none waits for another.
		if (mPage0TextChanged)
		{
			saveTextChanges();
		}
		
		// A non-empty path from PicSelect.getPath for the ImageView marks a picture the user
		// picked and not yet sent.
		if ( !CharacterCheck.isNull( PicSelect.getPath( _iv_idpic ) ) )
		{
			idpicUpload();
		}

		if ( !CharacterCheck.isNull( PicSelect.getPath( _iv_idpic_backside ) ) )
		{
			idBacksidePicUpload();
		}
	}

	private void saveTextChanges()
	{
		// Reads the fields of both pages, so a submit on either tab sends the full record,
		// including unchanged values.
		String name = _tv_name.getText().toString();
		String cardNum = _tv_cardNum.getText().toString();
		String cardName = _tv_cardName.getText().toString();
		String bankName = _tv_bankName.getText().toString();
		int cartype = 0;
		String cartypestr = _tv_vehicletype.getText().toString();
		String[] cartypearray = getResources().getStringArray( R.array.vehicletypes );
		// Reverse of the lookup in loadVehicleInfoData: text equal to vehicletypes[2] gives 2, and
		// text found in no entry leaves cartype at 0.
		for ( int i = 0; i < cartypearray.length; i++ )
		{
			if ( cartypestr.equals( cartypearray[i] ) )
			{
				cartype = i;
				break;
			}
		}
		String licensenum0 = _tv_licensenum0.getText().toString();
		String licensenum1 = _tv_licensenum1.getText().toString();
		String licensenum2 = _tv_licensenum2.getText().toString();
		String vehiclelength = _tv_vehiclelength.getText().toString();
		String vehiclewidth = _tv_vehiclewidth.getText().toString();
		String vehicleheight = _tv_vehicleheight.getText().toString();
		String capacity = _tv_capacity.getText().toString();

		LoadJSON lj = new LoadJSON();
		// The three plate parts are joined back, e.g. "X" + "Y" + "1234" gives "XY1234".
		String licesenum = licensenum0 + licensenum1 + licensenum2;
		String id = ( (FreightCarrierApp) getApplication() ).getLoginId();
		if ( id != null )
		{

			// The two route addresses are put before cpxl is read, so they are sent even when
			// reading the route id throws.
			try
			{
				String depature = _tv_frequentroute_depature.getText().toString();
				String dest = _tv_frequentroute_dest.getText().toString();
				lj.put( "startAddressLine", depature );
				lj.put( "arriveAddressLine", dest );

				JSONObject obj = new JSONObject( cpxl.get( 0 ).toString() ); // no route yet: it goes without an id
				lj.put( "lineId", obj.getString( "id" ) );
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}

			lj.put( "cyzId", id );
			lj.put( "name", name );
			lj.put( "license", licesenum );
			lj.put( "vlength", vehiclelength );// 车长
			lj.put( "vwidth", vehiclewidth );// 车宽
			lj.put( "vheight", vehicleheight );// 车高
			lj.put( "carLoad", capacity );// 载重
			// The type index is sent as a decimal string, e.g. 2 becomes "2".
			lj.put( "carType", String.format( "%d", cartype ) );
			lj.put( "accountId", cardNum );
			lj.put( "accountName", cardName );
			lj.put( "bankName", bankName );

			// The body built in lj is POSTed to _MODIFY_BASEINFO; the callbacks run the dialogs
			// and flag updates below.
			_jsonRequest( Request.Method.POST, Constants._MODIFY_BASEINFO, lj.getJSON(), "textchange", true, new RequestCallback() {
				
		        @Override
		        public void onRequestSuccess(Object result)
		        {
					( (FreightCarrierApp) getApplication() ).setUserState( "2" );
					new SweetAlertDialog(AIndividualInfo.this).setTitleText("修改成功").show();

					if ( mPage0TextChanged )
						mPage0TextChanged = false;

					if ( mPage1TextChanged )
						mPage1TextChanged = false;
		        }
		        
		        @Override
		        public void onRequestFailed(int errorCode, String msg)
		        {
					new SweetAlertDialog( AIndividualInfo.this, SweetAlertDialog.ERROR_TYPE ).setTitleText( "服务器错误" ).show();
		        }
				
			} );
		}
		else
		{
			// Without a login id no request is made and the changed flags stay set, so a later
			// submit sends the edits again; confirming opens ALogin.
			new SweetAlertDialog( AIndividualInfo.this, SweetAlertDialog.WARNING_TYPE ).setTitleText( "请先登录" ).setConfirmClickListener( new SweetAlertDialog.OnSweetClickListener()
			{
				@Override
				public void onClick( SweetAlertDialog sweetAlertDialog )
				{
					Intent intent = new Intent();
					intent.setClass( AIndividualInfo.this, ALogin.class );
					startActivity( intent );
					sweetAlertDialog.dismiss();
				}
			} ).show();
		}
	}
	
	private void savePage1Content() 
	{
		if (mPage1TextChanged)
		{
			saveTextChanges();
		}
		
		// All chosen pictures are counted before any upload starts, so a quick callback cannot
		// bring uploadCount to zero and close pDialog while later uploads have not begun; three
		// chosen pictures give 3, and the dialog closes after the third reply.
		boolean license = false, driving = false, vehiclefront = false, vehicleflank = false;

		if ( !CharacterCheck.isNull( PicSelect.getPath( _iv_licensepic ) ) )
		{
			license = true;
			uploadCount++;
		}

		if ( !CharacterCheck.isNull( PicSelect.getPath( _iv_drivingpic ) ) )
		{
			driving = true;
			uploadCount++;
		}

		if ( !CharacterCheck.isNull( PicSelect.getPath( _iv_vehiclepicfront ) ) )
		{
			vehiclefront = true;
			uploadCount++;
		}

		if ( !CharacterCheck.isNull( PicSelect.getPath( _iv_vehiclepicflank ) ) )
		{
			vehicleflank = true;
			uploadCount++;
		}

		// The progress dialog appears only when at least one picture is to be sent.
		if ( uploadCount > 0 )
			pDialog.show();

		if ( license )
			licensepicUpload();

		if ( driving )
			drivingpicUpload();

		if ( vehiclefront )
			vehiclepicfrontUpload();

		if ( vehicleflank )
			vehiclepicflankUpload();
	}

	/**
	 * Builds a list popup of content under v, as wide as v and as tall as the screen width times
	 * GOLDEN_RATIO; a picked item is written into tv and marks the vehicle page changed.
	 */
	private void showLicenseSelect( final View v, final TextView tv, String title, final String[] content )
	{
		BaseAdapter adapter = new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return content.length;
			}

			@Override
			public Object getItem( int position )
			{
				return content[position];
			}

			@Override
			public long getItemId( int position )
			{
				return position;
			}

			@Override
			public View getView( int position, View convertView, ViewGroup parent )
			{
				// A recycled row view is reused, and only new rows are inflated.
				if ( convertView == null )
					convertView = LayoutInflater.from( getApplicationContext() ).inflate( R.layout.il_popup_adapterview, null );

				( (TextView) convertView.findViewById( R.id._tv ) ).setText( content[position] );

				return convertView;
			}
		};

		View layout = LayoutInflater.from( this ).inflate( R.layout.popup_adapterview, null );
		// The list variant hides the popup's title text and shows its ListView.
		layout.findViewById( R.id._tv ).setVisibility( View.GONE );

		final ListView _lv = (ListView) layout.findViewById( R.id._lv );
		_lv.setVisibility( View.VISIBLE );
		_lv.setAdapter( adapter );

		int[] coordinate = new int[2];
		v.getLocationInWindow( coordinate );
		// The popup opens just below the tapped row: window y 300, height 80 and an m_4 of 8 px
		// give y = 388.
		float y = coordinate[1] + v.getMeasuredHeight() + getResources().getDimensionPixelSize( R.dimen.m_4 );
		float x = coordinate[0];

		MPopup.showAdapterViewPopup( this, mParent, layout, v.getMeasuredWidth(), (int)(getResources().getDisplayMetrics().widthPixels * Constants.GOLDEN_RATIO), x, y,
		        new MPopup.AdapterViewCallback()
		        {
			        @Override
			        public AdapterView<?> getAdapterView()
			        {
				        return _lv;
			        }

			        @Override
			        public void onItemClicked( View v, int position )
			        {
				        String s = content[position];
				        String originalText = tv.getText().toString();
				        // An empty entry or the text already shown changes nothing, so neither the
				        // flag nor the submit button is touched.
				        if ( CharacterCheck.isNull( s ) || originalText.equals( s ) )
					        return;

				        tv.setText( s );

				        mPage1TextChanged = true;
						_bt_submit1.setVisibility( View.VISIBLE );
			        }
		        } );
	}

	/**
	 * Same picker as showLicenseSelect but as a titled three-column grid placed at x 0, passing -1
	 * where the list version passes the row width.
	 */
	private void showVehicleRequireSelect( final View v, final TextView tv, String title, final String[] content )
	{
		BaseAdapter adapter = new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return content.length;
			}

			@Override
			public Object getItem( int position )
			{
				return content[position];
			}

			@Override
			public long getItemId( int position )
			{
				return position;
			}

			@Override
			public View getView( int position, View convertView, ViewGroup parent )
			{
				if ( convertView == null )
					convertView = LayoutInflater.from( getApplicationContext() ).inflate( R.layout.ig_popup_adapterview, null );

				( (TextView) convertView.findViewById( R.id._tv ) ).setText( content[position] );

				return convertView;
			}
		};

		View layout = LayoutInflater.from( this ).inflate( R.layout.popup_adapterview, null );
		( (TextView) layout.findViewById( R.id._tv ) ).setText( title );

		final GridView _gv = (GridView) layout.findViewById( R.id._gv );
		_gv.setVisibility( View.VISIBLE );
		_gv.setNumColumns( 3 );
		_gv.setAdapter( adapter );

		int[] coordinate = new int[2];
		v.getLocationInWindow( coordinate );
		float y = coordinate[1] + v.getMeasuredHeight() + getResources().getDimensionPixelSize( R.dimen.m_4 );

		MPopup.showAdapterViewPopup( this, mParent, layout, -1, (int)(getResources().getDisplayMetrics().widthPixels * Constants.GOLDEN_RATIO), 0, y, new MPopup.AdapterViewCallback()
		        {
			        @Override
			        public AdapterView<?> getAdapterView()
			        {
				        return _gv;
			        }

			        @Override
			        public void onItemClicked( View v, int position )
			        {
				        String s = content[position];
				        String originalText = tv.getText().toString();
				        if ( CharacterCheck.isNull( s ) || originalText.equals( s ) )
					        return;

				        tv.setText( s );

				        // Every caller of this picker edits a vehicle page field, so it marks page
				        // 1 changed and reveals its submit button.
				        mPage1TextChanged = true;
						_bt_submit1.setVisibility( View.VISIBLE );
			        }
		        } );
	}
	
	@Override
	public void onClick( final View v )
	{
		// ！！！！！！！！！
		// 修改内容需要调用saveTextChanges()
		// ！！！！！！！！！

		switch ( v.getId() )
		{
		// The left action item finishes the activity without saving edits that have not been
		// submitted.
		case R.id._li_left:
			finish();
			break;
		case R.id._tv_right:
			// The result of AVerification is handled in onActivityResult under
			// Code.ACT_START_REQUESTCODE.
			startActivityForResult( new Intent( getApplicationContext(), AVerification.class ), Code.ACT_START_REQUESTCODE );
			break;

		/** 个人信息元素 */
		case R.id._tv_name:
		{
			int[] coordinate = new int[2];
			v.getLocationInWindow( coordinate );
			// Popup y is computed as in the pickers: the row's window y plus its height plus m_4.
			float y = coordinate[1] + v.getMeasuredHeight() + getResources().getDimensionPixelSize( R.dimen.m_4 );

			MPopup.showEditTextPopup( getApplicationContext(), mParent, y, R.drawable.i_modify, getResources().getString( R.string._hintname ), 1, new MPopup.EditTextPopupCallback()
			{
				@Override
				public void onTextInputed( String s )
				{
					String orginalText = ((TextView) v).getText().toString();
			        // Empty input or the text already shown is ignored, so an unchanged name
			        // neither reveals submit nor sets the flag.
			        if (CharacterCheck.isNull(s) || orginalText.equals(s))
				        return;

			        ( (TextView) v ).setText( s );
			        _bt_submit0.setVisibility( View.VISIBLE );
			        
					mPage0TextChanged = true;
				}
			} );
		}
			break;
		case R.id._tv_cardNum:
		{
			int[] cardNumCoordinate = new int[2];
			v.getLocationInWindow( cardNumCoordinate );
			// Same edit flow as the name field, for the bank card number.
			float cardNumY = cardNumCoordinate[1] + v.getMeasuredHeight() + getResources().getDimensionPixelSize( R.dimen.m_4 );

			MPopup.showEditTextPopup( getApplicationContext(), mParent, cardNumY, R.drawable.i_modify, getResources().getString( R.string._hintcardNum ), 1, new MPopup.EditTextPopupCallback()
			{
				@Override
				public void onTextInputed( String s )
				{
					String cardNum = ((TextView) v).getText().toString();
			        if (CharacterCheck.isNull(s) || cardNum.equals(s))
				        return;

			        ( (TextView) v ).setText( s );
			        _bt_submit0.setVisibility( View.VISIBLE );
			        
					mPage0TextChanged = true;
				}
			} );
		}
			break;
		case R.id._tv_cardName:
		{
			int[] cardNameCoordinate = new int[2];
			v.getLocationInWindow( cardNameCoordinate );
			// Same edit flow as the name field, for the card holder name.
			float cardNameY = cardNameCoordinate[1] + v.getMeasuredHeight() + getResources().getDimensionPixelSize( R.dimen.m_4 );

			MPopup.showEditTextPopup( getApplicationContext(), mParent, cardNameY, R.drawable.i_modify, getResources().getString( R.string._hintcardName ), 1, new MPopup.EditTextPopupCallback()
			{
				@Override
				public void onTextInputed( String s )
				{
					String cardName = ((TextView) v).getText().toString();
			        if (CharacterCheck.isNull(s) || cardName.equals(s))
				        return;

			        ( (TextView) v ).setText( s );
			        _bt_submit0.setVisibility( View.VISIBLE );
			        
					mPage0TextChanged = true;
				}
			} );
		}
			break;
		case R.id._tv_bankName:
		{
			int[] bankNameCoordinate = new int[2];
			v.getLocationInWindow( bankNameCoordinate );
			// Unlike the other rows, 100 px are subtracted here, so the bank name popup opens
			// higher than the row's bottom edge.
			float bankNameY = bankNameCoordinate[1] + v.getMeasuredHeight() + getResources().getDimensionPixelSize( R.dimen.m_4 ) - 100;
			
			MPopup.showEditTextPopup( getApplicationContext(), mParent, bankNameY, R.drawable.i_modify, getResources().getString( R.string._hintcardName ), 1, new MPopup.EditTextPopupCallback()
			{
				@Override
				public void onTextInputed( String s )
				{
					String bankName = ((TextView) v).getText().toString();
			        if (CharacterCheck.isNull(s) || bankName.equals(s))
				        return;

			        ( (TextView) v ).setText( s );
			        _bt_submit0.setVisibility( View.VISIBLE );
			        
					mPage0TextChanged = true;
				}
			} );
		}
			break;
		case R.id._iv_idpic:
			// The submit button appears as soon as a picture is tapped, before a picture is
			// picked; PicSelect ties the picked file to this ImageView, which getPath reads later.
			_bt_submit0.setVisibility( View.VISIBLE );
			PicSelect.execute( AIndividualInfo.this.getApplicationContext(), (ImageView) v );
			break;
		case R.id._iv_idpic_backside:
			_bt_submit0.setVisibility( View.VISIBLE );
			PicSelect.execute( AIndividualInfo.this.getApplicationContext(), (ImageView) v );
			break;
		case R.id._bt_submit0:
			// The button hides as soon as the POST and uploads are started, not when they finish.
			savePage0Content();
			_bt_submit0.setVisibility( View.GONE );
			break;

		/** 车辆信息元素 */
		case R.id._li_licensenum0:
			// The plate region and letter come from grids of the capitalabbre and alphabet arrays.
			showVehicleRequireSelect( v, _tv_licensenum0, "请选择车牌归属地", getResources().getStringArray( R.array.capitalabbre ) );
			break;
		case R.id._li_licensenum1:
			showVehicleRequireSelect( v, _tv_licensenum1, "请选择车牌代码", getResources().getStringArray( R.array.alphabet ) );
			break;
		case R.id._tv_licensenum2:
			{
				int[] coordinate = new int[2];
				v.getLocationInWindow( coordinate );
				float y = coordinate[1] + v.getMeasuredHeight() + getResources().getDimensionPixelSize( R.dimen.m_4 );

				MPopup.showEditTextPopup( getApplicationContext(), mParent, y, R.drawable.i_modify, "输入车牌号", 1, new MPopup.EditTextPopupCallback()
				{
					@Override
					public void onTextInputed( String s )
					{
						String orginalText = ((TextView) v).getText().toString();
						// Input is upper-cased before the comparison, e.g. "ab12" becomes "AB12",
						// and if the field already shows "AB12" nothing changes.
						String plate = s.toUpperCase();
				        if (CharacterCheck.isNull(plate) || orginalText.equals(plate))
					        return;

						( (TextView) v ).setText( plate );
				        _bt_submit1.setVisibility(View.VISIBLE);
				        
						mPage1TextChanged = true;
					}

				} );
			}
			break;
		case R.id._li_vehicletype:
			// Vehicle type, length, width, height, load and route cities all use the grid picker
			// with the matching string array.
			showVehicleRequireSelect( v, _tv_vehicletype, "请选择车型", getResources().getStringArray( R.array.vehicletypes ) );
			break;
		case R.id._li_vehiclelength:
			showVehicleRequireSelect( v, _tv_vehiclelength, "请选择车长", getResources().getStringArray( R.array.vehiclelength ) );
			break;
		case R.id._li_vehiclewidth:
			showVehicleRequireSelect( v, _tv_vehiclewidth, "请选择车宽", getResources().getStringArray( R.array.vehiclewidth ) );
			break;
		case R.id._li_vehicleheight:
			showVehicleRequireSelect( v, _tv_vehicleheight, "请选择车高", getResources().getStringArray( R.array.vehicleheight ) );
			break;
		case R.id._li_capacity:
			showVehicleRequireSelect( v, _tv_capacity, "请选择载重", getResources().getStringArray( R.array.capacitys ) );
			break;
		case R.id._li_frequentroute_depature:
			showVehicleRequireSelect( v, _tv_frequentroute_depature, "请选择出发地", getResources().getStringArray( R.array.cities ) );
			break;
		case R.id._li_frequentroute_dest:
			showVehicleRequireSelect( v, _tv_frequentroute_dest, "请选择到达地", getResources().getStringArray( R.array.cities ) );
			break;
		case R.id._iv_licensepic:
			// Same as the ID pictures, but for the vehicle page and its submit button.
			_bt_submit1.setVisibility( View.VISIBLE );
			PicSelect.execute( AIndividualInfo.this.getApplicationContext(), (ImageView) v );
			break;
		case R.id._iv_drivingpic:
			_bt_submit1.setVisibility( View.VISIBLE );
			PicSelect.execute( AIndividualInfo.this.getApplicationContext(), (ImageView) v );
			break;
		case R.id._iv_vehiclepicfront:
			_bt_submit1.setVisibility( View.VISIBLE );
			PicSelect.execute( AIndividualInfo.this.getApplicationContext(), (ImageView) v );
			break;
		case R.id._iv_vehiclepicflank:
			_bt_submit1.setVisibility( View.VISIBLE );
			PicSelect.execute( AIndividualInfo.this.getApplicationContext(), (ImageView) v );
			break;
		case R.id._bt_submit1:
			// The vehicle submit button is left visible after the uploads start.
			savePage1Content();
			break;
		}
	}

	private void licensepicUpload()
	{
		String licensepic = PicSelect.getPath( _iv_licensepic );
		// The upload form carries the picture kind in "flag" and the login id in "cyzId"; the
		// other vehicle uploads differ only in flag and source ImageView.
		ContentValues cv = new ContentValues();
		cv.put( "flag", "carLicense" );
		cv.put( "cyzId", ( (FreightCarrierApp) getApplication() ).getLoginId() );
		PicUpload.execute( Constants._UPLOAD_PIC, cv, licensepic, new PicUpload.OnProcessListener()
		{
			@Override
			public void msg( int tag, String message )
			{
				// The count changes under uploadLock because each reply arrives through its own
				// callback; the dialog is closed through runOnUiThread because the callback is not
				// assumed to be on the UI thread.
				synchronized ( uploadLock )
				{
					uploadCount--;
					if ( uploadCount == 0 )
						runOnUiThread( new Runnable() { public void run() { pDialog.cancel(); } } );
				}

				// On UPLOAD_SUCCESS the reply is parsed as JSON and its "state" is read.
				switch ( tag )
				{
				case PicUpload.OnProcessListener.UPLOAD_SUCCESS:
					JSON json = new JSON( message );
					String state = json.getString( "state" );
					if ( state.equals( "0" ) )
					{

					}

					break;
				}
			}
		} );
	}

	private void drivingpicUpload()
	{
		// Sends the driving licence picture with flag "driverLicense", with the same counting as
		// licensepicUpload.
		String drivingpic = PicSelect.getPath( _iv_drivingpic );
		ContentValues cv = new ContentValues();
		cv.put( "flag", "driverLicense" );
		cv.put( "cyzId", ( (FreightCarrierApp) getApplication() ).getLoginId() );
		PicUpload.execute( Constants._UPLOAD_PIC, cv, drivingpic, new PicUpload.OnProcessListener()
		{
			@Override
			public void msg( int tag, String message )
			{
				synchronized ( uploadLock )
				{
					uploadCount--;
					if ( uploadCount == 0 )
						runOnUiThread( new Runnable() { public void run() { pDialog.cancel(); } } );
				}

				switch ( tag )
				{
				case PicUpload.OnProcessListener.UPLOAD_SUCCESS:
					JSON json = new JSON( message );
					String state = json.getString( "state" );
					if ( state.equals( "0" ) )
					{

					}
					break;
				}
			}
		} );
	}

	private void vehiclepicfrontUpload()
	{
		// Sends the vehicle front picture with flag "carFront", with the same counting as
		// licensepicUpload.
		String vehiclepicfront = PicSelect.getPath( _iv_vehiclepicfront );
		ContentValues cv = new ContentValues();
		cv.put( "flag", "carFront" );
		cv.put( "cyzId", ( (FreightCarrierApp) getApplication() ).getLoginId() );
		PicUpload.execute( Constants._UPLOAD_PIC, cv, vehiclepicfront, new PicUpload.OnProcessListener()
		{
			@Override
			public void msg( int tag, String message )
			{
				synchronized ( uploadLock )
				{
					uploadCount--;
					if ( uploadCount == 0 )
						runOnUiThread( new Runnable() { public void run() { pDialog.cancel(); } } );
				}

				switch ( tag )
				{
				case PicUpload.OnProcessListener.UPLOAD_SUCCESS:
					JSON json = new JSON( message );
					String state = json.getString( "state" );
					if ( state.equals( "0" ) )
					{

					}

					break;
				}
			}
		} );
	}

	private void vehiclepicflankUpload()
	{
		// Sends the vehicle side picture with flag "carSide", with the same counting as
		// licensepicUpload.
		String vehiclepicflank = PicSelect.getPath( _iv_vehiclepicflank );
		ContentValues cv = new ContentValues();
		cv.put( "flag", "carSide" );
		cv.put( "cyzId", ( (FreightCarrierApp) getApplication() ).getLoginId() );
		PicUpload.execute( Constants._UPLOAD_PIC, cv, vehiclepicflank, new PicUpload.OnProcessListener()
		{
			@Override
			public void msg( int tag, String message )
			{
				synchronized ( uploadLock )
				{
					uploadCount--;
					if ( uploadCount == 0 )
						runOnUiThread( new Runnable() { public void run() { pDialog.cancel(); } } );
				}

				switch ( tag )
				{
				case PicUpload.OnProcessListener.UPLOAD_SUCCESS:
					JSON json = new JSON( message );
					String state = json.getString( "state" );
					if ( state.equals( "0" ) )
					{

					}

					break;
				}
			}
		} );
	}

	/**
	 * Sends the ID front picture with flag "identityCard"; it is not counted in uploadCount and
	 * shows its own progress dialog instead of pDialog.
	 */
	private void idpicUpload()
	{
		String idpic = PicSelect.getPath( _iv_idpic );
		ContentValues cv = new ContentValues();
		cv.put( "flag", "identityCard" );
		cv.put( "cyzId", ( (FreightCarrierApp) getApplication() ).getLoginId() );
		final SweetAlertDialog _pDialog = new SweetAlertDialog( this, SweetAlertDialog.PROGRESS_TYPE );
		_pDialog.setTitleText( "正在上传..." );
		_pDialog.setCancelable( false );
		_pDialog.show();

		PicUpload.execute( Constants._UPLOAD_PIC, cv, idpic, new PicUpload.OnProcessListener()
		{
			@Override
			public void msg( final int tag, final String message )
			{
				// The whole reply handling runs on the UI thread because it closes and opens
				// dialogs; the raw reply is shown first, then on success a second dialog reports
				// success for state "0" and failure for any other state.
				runOnUiThread( new Runnable() { public void run() {
				_pDialog.cancel();
				new SweetAlertDialog( AIndividualInfo.this ).setTitleText( message ).show();

				switch ( tag )
				{
				case PicUpload.OnProcessListener.UPLOAD_SUCCESS:
					JSON json = new JSON( message );
					String state = json.getString( "state" );
					if ( state.equals( "0" ) )
					{
						new SweetAlertDialog( AIndividualInfo.this ).setTitleText( "上传成功" ).show();
					}
					else
					{
						new SweetAlertDialog( AIndividualInfo.this ).setTitleText( "上传失败" ).show();
					}
					break;
				}
				} } );
			}
		} );
	}

	private void idBacksidePicUpload()
	{
		String idpic = PicSelect.getPath( _iv_idpic_backside );
		// Sends the ID back picture with flag "identityCardBackside"; an empty path starts
		// nothing, not even the dialog.
		if ( !CharacterCheck.isNull( idpic ) )
		{
			ContentValues cv = new ContentValues();
			cv.put( "flag", "identityCardBackside" );
			cv.put( "cyzId", ( (FreightCarrierApp) getApplication() ).getLoginId() );
			final SweetAlertDialog _pDialog = new SweetAlertDialog( this, SweetAlertDialog.PROGRESS_TYPE );
			_pDialog.setTitleText( "正在上传..." );
			_pDialog.setCancelable( false );
			_pDialog.show();

			PicUpload.execute( Constants._UPLOAD_PIC, cv, idpic, new PicUpload.OnProcessListener()
			{
				@Override
				public void msg( final int tag, final String message )
				{
					// Unlike the front picture, only the success or failure dialog is shown here,
					// chosen by "state" equal to "0".
					runOnUiThread( new Runnable() { public void run() {
					_pDialog.cancel();
					switch ( tag )
					{
					case PicUpload.OnProcessListener.UPLOAD_SUCCESS:
						JSON json = new JSON( message );
						String state = json.getString( "state" );
						if ( state.equals( "0" ) )
						{
							new SweetAlertDialog( AIndividualInfo.this ).setTitleText( "上传成功" ).show();
						}
						else
						{
							new SweetAlertDialog( AIndividualInfo.this ).setTitleText( "上传失败" ).show();
						}
						break;
					}
					} } );
				}
			} );

		}
	}
}
