/*
 * Runs a two-page driver verification screen. Page one collects a name, a plate number in three
 * parts, vehicle type and size, load and a usual route, mostly through popup pickers filled from
 * string arrays, and posts them as JSON; only when that request succeeds does the screen swap to
 * page two. Page two needs six photos picked through PicSelect, starts all six uploads together,
 * and counts their callbacks down on the shared cnt under uploadLock. The last callback posts to
 * handler, which either closes the screen with RESULT_OK or resets the count and lets the user
 * submit again.
 */
package raldano.freightcarrier.android;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;

import raldano.freightcarrier.Constants;
import raldano.freightcarrier.FreightCarrierApp;
import raldano.freightcarrier.MAct;
import raldano.freightcarrier.img.PicUpload;
import raldano.freightcarrier.js.LoadJSON;
import raldano.freightcarrier.sundry.CharacterCheck;
import raldano.freightcarrier.widgets.MPopup;
import raldano.freightcarrier.widgets.picselect.PicSelect;

/**
 * Implementing Constants lets the code use its values unqualified; one onClick serves every
 * listener registered in the init methods and dispatches on the view id.
 */
public class AVerification extends MAct implements View.OnClickListener,Constants{
    /**
     * First child of the content frame; passed to MPopup as the parent every picker popup is shown
     * over.
     */
    View mParent;
    private int mCurPage = 0;
    /**
     * Becomes true only when the page-one request succeeds, so the cancel button can still report
     * RESULT_OK if the user leaves before the photos are sent.
     */
    private boolean mVerified = false;
    Button _bt_submit0;
    Button _bt_submit1;
    TextView _tv_center;
    TextView _tv_licensenum0;
    TextView _tv_licensenum1;
    TextView _tv_vehicletype;
    TextView _tv_vehiclelength;
    TextView _tv_vehiclewidth;
    TextView _tv_vehicleheight;
    TextView _tv_capacity;
    TextView _tv_frequentroute_depature;
    TextView _tv_frequentroute_dest;
    EditText _et_name;
    EditText _et_licensenum2;
    View _li_licensenum0;
    View _li_licensenum1;
    View _li_vehicletype;
    View _li_vehiclelength;
    View _li_vehiclewidth;
    View _li_vehicleheight;
    View _li_capacity;
    View _li_frequentroute_depature;
    View _li_frequentroute_dest;
    View _pv_page0;
    View _pv_page1;
    ImageView _iv_licensepic;
    ImageView _iv_drivingpic;
    ImageView _iv_vehiclepicfront;
    ImageView _iv_vehiclepicflank;
    ImageView _iv_idpic;
    ImageView _iv_idpic_backside;
    View _tv_idpic_uploadfailed;
    View _tv_vehiclepicflank_uploadfailed;
    View _tv_vehiclepicfront_uploadfailed;
    View _tv_drivingpic_uploadfailed;
    View _tv_licensepic_uploadfailed;
    View _g_idpic_upload;
    View _g_vehiclepicflank_upload;
    View _g_vehiclepicfront_upload;
    View _g_drivingpic_upload;
    View _g_licensepic_upload;
    /**
     * These two scroll views hold page one and page two; only one is visible at a time.
     */
    private ScrollView headScrollView;
    private ScrollView tailScrollView;
    /**
     * One progress dialog, created once and reused by every batch submit on page two; handler
     * cancels it on both success and failure.
     */
    SweetAlertDialog pDialog;
    /**
     * Guards cnt and uploadFailed, which every upload callback changes.
     */
    Object uploadLock;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_verification);
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        uploadLock = new Object();
        // init must run after setContentView, since everything it looks up lives in
        // act_verification.
        init();
    }
    private void init(){
        // Reaches the root of the inflated layout without needing an id on it.
        mParent = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        _initActionBar();
        initPage0Layout();
        initPage1Layout();
        headScrollView = (ScrollView) findViewById(R.id.head_info);
        tailScrollView = (ScrollView) findViewById(R.id.tail_info);
        // The screen starts on page one; onRequestSuccess in submitPage0 hides the head view and
        // shows this one.
        tailScrollView.setVisibility(View.GONE);
    }
    private void _initActionBar(){
        ImageView ivLeft = (ImageView)findViewById(R.id._iv_left);
        View liLeft = findViewById(R.id._li_left);
        // The left action-bar button acts as cancel; onClick handles it under _li_left.
        ivLeft.setImageResource(R.drawable.img_cancel);
        liLeft.setVisibility(View.VISIBLE);
        liLeft.setOnClickListener(this);

        _tv_center = (TextView)findViewById(R.id._tv_center);
        _tv_center.setVisibility(View.VISIBLE);
        _tv_center.setText(R.string.personinfoverify);
    }
    private void initPage1Layout(){
        _iv_licensepic = (ImageView)findViewById(R.id._iv_licensepic);
        _iv_drivingpic = (ImageView)findViewById(R.id._iv_drivingpic);
        _iv_vehiclepicfront = (ImageView)findViewById(R.id._iv_vehiclepicfront);
        _iv_vehiclepicflank = (ImageView)findViewById(R.id._iv_vehiclepicflank);

        _iv_idpic = (ImageView)findViewById(R.id._iv_idpic);
        _iv_idpic_backside = (ImageView)findViewById(R.id._iv_idpic_backside);
        _tv_idpic_uploadfailed = findViewById(R.id._tv_idpic_uploadfailed);
        _tv_vehiclepicflank_uploadfailed = findViewById(R.id._tv_vehiclepicflank_uploadfailed);
        _tv_vehiclepicfront_uploadfailed = findViewById(R.id._tv_vehiclepicfront_uploadfailed);
        _tv_drivingpic_uploadfailed = findViewById(R.id._tv_drivingpic_uploadfailed);
        _tv_licensepic_uploadfailed = findViewById(R.id._tv_licensepic_uploadfailed);

        _bt_submit1 = (Button)findViewById(R.id._bt_submit1);

        // Tapping a picture starts PicSelect for that ImageView; the upload methods later read the
        // chosen file back with PicSelect.getPath.
        _iv_idpic.setOnClickListener(this);
        _iv_idpic_backside.setOnClickListener(this);
        _iv_licensepic.setOnClickListener(this);
        _iv_drivingpic.setOnClickListener(this);
        _iv_vehiclepicfront.setOnClickListener(this);
        _iv_vehiclepicflank.setOnClickListener(this);

        _bt_submit1.setOnClickListener(this);

        // The upload-failed views act as retry buttons, each calling the matching single-picture
        // upload, which also counts down the shared cnt.
        _tv_idpic_uploadfailed.setOnClickListener(this);
        _tv_vehiclepicflank_uploadfailed.setOnClickListener(this);
        _tv_vehiclepicfront_uploadfailed.setOnClickListener(this);
        _tv_drivingpic_uploadfailed.setOnClickListener(this);
        _tv_licensepic_uploadfailed.setOnClickListener(this);


    }
    private void initPage0Layout(){
        _li_licensenum0 = findViewById(R.id._li_licensenum0);
        _li_licensenum1 = findViewById(R.id._li_licensenum1);
        _li_vehicletype = findViewById(R.id._li_vehicletype);
        _li_vehiclelength = findViewById(R.id._li_vehiclelength);
        _li_vehiclewidth = findViewById(R.id._li_vehiclewidth);
        _li_vehicleheight = findViewById(R.id._li_vehicleheight);
        _li_capacity = findViewById(R.id._li_capacity);
        _li_frequentroute_depature = findViewById(R.id._li_frequentroute_depature);
        _li_frequentroute_dest = findViewById(R.id._li_frequentroute_dest);

        _et_name = (EditText)findViewById(R.id._et_name);
        _et_licensenum2 = (EditText)findViewById(R.id._et_licensenum2);

        _tv_licensenum0 = (TextView)findViewById(R.id._tv_licensenum0);
        _tv_licensenum1 = (TextView)findViewById(R.id._tv_licensenum1);
        _tv_vehicletype = (TextView)findViewById(R.id._tv_vehicletype);
        _tv_vehiclelength = (TextView)findViewById(R.id._tv_vehiclelength);
        _tv_vehiclewidth = (TextView)findViewById(R.id._tv_vehiclewidth);
        _tv_vehicleheight = (TextView)findViewById(R.id._tv_vehicleheight);
        _tv_capacity = (TextView)findViewById(R.id._tv_capacity);
        _tv_frequentroute_depature = (TextView)findViewById(R.id._tv_frequentroute_depature);
        _tv_frequentroute_dest = (TextView)findViewById(R.id._tv_frequentroute_dest);

        _et_licensenum2 = (EditText)findViewById(R.id._et_licensenum2);
        _bt_submit0 = (Button)findViewById(R.id._bt_submit0);

        _bt_submit0.setOnClickListener(this);

        _li_licensenum0.setOnClickListener(this);
        _li_licensenum1.setOnClickListener(this);
        _li_vehicletype.setOnClickListener(this);
        _li_vehiclelength.setOnClickListener(this);
        _li_vehiclewidth.setOnClickListener(this);
        _li_vehicleheight.setOnClickListener(this);
        _li_capacity.setOnClickListener(this);
        _li_frequentroute_depature.setOnClickListener(this);
        _li_frequentroute_dest.setOnClickListener(this);
    }
    /**
     * Builds a one-column list of content under the tapped row v; choosing an entry only copies
     * its text into tv, and checking happens later in submitPage0.
     */
    private void showLicenseSelect(View v,final TextView tv,String title,final String[] content){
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
                // Inflates a row only when the list has none to recycle; a recycled row just gets
                // its text replaced.
                if(convertView == null)
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.il_popup_adapterview, null);
                ((TextView)convertView.findViewById(R.id._tv)).setText(content[position]);
                return convertView;
            }
        };
        View layout = LayoutInflater.from(this).inflate(R.layout.popup_adapterview, null);
        // The list variant hides the popup's heading text, so title is not displayed here.
        layout.findViewById(R.id._tv).setVisibility(View.GONE);
        final ListView _lv = (ListView)layout.findViewById(R.id._lv);
        _lv.setVisibility(View.VISIBLE);
        _lv.setAdapter(adapter);
        // getLocationInWindow fills the array with x then y of v's top-left corner in window
        // pixels.
        int[] coordinate = new int[2];
        v.getLocationInWindow(coordinate);
        // Places the popup just under the row: with the row top at 300 px, a measured height of
        // 120 and m_4 at 8 px, y is 300 + 120 + 8 = 428.
        float y = coordinate[1] + v.getMeasuredHeight()+getResources().getDimensionPixelSize(R.dimen.m_4);
        float x = coordinate[0];
        // Passes the row's own measured width, plus a second size taken as screen width times
        // GOLDEN_RATIO and cut to int.
        MPopup.showAdapterViewPopup(this, mParent, layout, v.getMeasuredWidth(), (int)(getResources().getDisplayMetrics().widthPixels*Constants.GOLDEN_RATIO), x, y, new MPopup.AdapterViewCallback() {
            @Override
            public AdapterView getAdapterView() {
                return _lv;
            }

            @Override
            public void onItemClicked(View v, int position) {
                // Positions index content directly, since getItemId returns the position itself.
                final String s = content[position];
                tv.setText(s);
            }
        });
    }
    /**
     * Grid variant of the picker: three columns with title shown as a heading, used for vehicle
     * data and the route cities.
     */
    private void showVehicleRequireSelect(View v, final TextView tv,String title, final String[] content){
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
                if(convertView == null)
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ig_popup_adapterview, null);
                ((TextView)convertView.findViewById(R.id._tv)).setText(content[position]);
                return convertView;
            }
        };
        View layout = LayoutInflater.from(this).inflate(R.layout.popup_adapterview, null);
        ((TextView)layout.findViewById(R.id._tv)).setText(title);
        final GridView _gv = (GridView)layout.findViewById(R.id._gv);
        _gv.setVisibility(View.VISIBLE);
        _gv.setNumColumns(3);
        _gv.setAdapter(adapter);
        int[] coordinate = new int[2];
        v.getLocationInWindow(coordinate);
        float y = coordinate[1]+v.getMeasuredHeight()+getResources().getDimensionPixelSize(R.dimen.m_4);
        // Anchored at x 0 with -1 in place of the row width, and a second size 1.2 times the list
        // picker's, so for a 1080 px wide screen it is 1080 × GOLDEN_RATIO × 1.2, cut to int.
        MPopup.showAdapterViewPopup(this, mParent, layout, -1, (int)(getResources().getDisplayMetrics().widthPixels*Constants.GOLDEN_RATIO*1.2),0, y,new MPopup.AdapterViewCallback() {
            @Override
            public AdapterView getAdapterView() {
                return _gv;
            }
            @Override
            public void onItemClicked(View v, int position) {
                final String s = content[position];
                tv.setText(s);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id._iv_idpic:
                PicSelect.execute(getApplicationContext(), (ImageView) v);
                break;
            case R.id._tv_idpic_uploadfailed:
                idpicUpload();
                break;
            case R.id._iv_idpic_backside:
                PicSelect.execute(getApplicationContext(),(ImageView)v);
                break;
            case R.id._bt_submit0:
                submitPage0();
                break;
            case R.id._li_licensenum0:
                // Plate prefix and letter come from fixed arrays, so only the last part of the
                // plate is typed by the user.
                showLicenseSelect(v, _tv_licensenum0, "请选择车牌归属地", getResources().getStringArray(R.array.capitalabbre));
                break;
            case R.id._li_licensenum1:
                showLicenseSelect(v, _tv_licensenum1, "请选择车牌代码", getResources().getStringArray(R.array.alphabet));
                break;
            case R.id._li_vehicletype:
                showVehicleRequireSelect(v, _tv_vehicletype, "请选择车型", getResources().getStringArray(R.array.vehicletypes));
                break;
            case R.id._li_vehiclelength:
                showVehicleRequireSelect(v, _tv_vehiclelength, "请选择车长", getResources().getStringArray(R.array.vehiclelength));
                break;
            case R.id._li_vehiclewidth:
                showVehicleRequireSelect(v, _tv_vehiclewidth,"请选择车宽",getResources().getStringArray(R.array.vehiclewidth));
                break;
            case R.id._li_vehicleheight:
                showVehicleRequireSelect(v,_tv_vehicleheight,"请选择车高", getResources().getStringArray(R.array.vehicleheight));
                break;
            case R.id._li_capacity:
                showVehicleRequireSelect(v, _tv_capacity,"请选择载重", getResources().getStringArray(R.array.capacitys));
                break;
            case R.id._li_frequentroute_depature:
                // Departure and destination share the same cities array but write into different
                // text views.
                showVehicleRequireSelect(v, _tv_frequentroute_depature,"请选择出发地", getResources().getStringArray(R.array.cities));
                break;
            case R.id._li_frequentroute_dest:
                showVehicleRequireSelect(v, _tv_frequentroute_dest,"请选择到达地", getResources().getStringArray(R.array.cities));
                break;
            case R.id._iv_licensepic:
                PicSelect.execute(getApplicationContext(),(ImageView)v);
                break;
            case R.id._tv_licensepic_uploadfailed:
                licensepicUpload();
                break;
            case R.id._iv_drivingpic:
                PicSelect.execute(getApplicationContext(),(ImageView)v);
                break;
            case R.id._tv_drivingpic_uploadfailed:
                drivingpicUpload();
                break;
            case R.id._iv_vehiclepicfront:
                PicSelect.execute(getApplicationContext(),(ImageView)v);
                break;
            case R.id._tv_vehiclepicfront_uploadfailed:
                vehiclepicfrontUpload();
                break;
            case R.id._iv_vehiclepicflank:
                PicSelect.execute(getApplicationContext(),(ImageView)v);
                break;
            case R.id._tv_vehiclepicflank_uploadfailed:
                vehiclepicflankUpload();
                break;
            case R.id._bt_submit1:
                submitPage1();
                break;
            case R.id._li_left:
                // RESULT_OK is set only after page one was accepted; otherwise the activity closes
                // without setting a result.
                if(mVerified){
                    setResult(RESULT_OK);
                }
                finish();
                break;
        }
    }
    /**
     * Uploads the picture chosen for _iv_licensepic; flag tells the server which of the
     * verification pictures this is, and cyzId ties it to the logged-in user.
     */
    private void licensepicUpload(){
        //上传资质认证图片
        String licensepic = PicSelect.getPath(_iv_licensepic);
        ContentValues cv = new ContentValues();
        cv.put("flag","carLicense");
        cv.put("cyzId",((FreightCarrierApp)getApplication()).getLoginId());
        // The callback is not taken to run on the UI thread, so it only changes shared counters
        // under the lock and hands the result to handler.
        PicUpload.execute(Constants._UPLOAD_PIC, cv, licensepic, new PicUpload.OnProcessListener() {
            @Override
            public void msg(int responseCode, String message) {
                synchronized (uploadLock) {
                    // With cnt at 6, five callbacks take it to 1 and the sixth to 0; only that
                    // last one sends a message, what 1 if all succeeded and 2 if any failed.
                    cnt--;
                    // The |= keeps a failure once seen: one failed response among six successes
                    // still ends the batch with what 2.
                    uploadFailed |= responseCode != PicUpload.OnProcessListener.UPLOAD_SUCCESS;
                    if (cnt == 0) {
                        Message m = handler.obtainMessage();
                        m.what = uploadFailed ? 2 : 1;
                        handler.sendMessage(m);
                    }
                }
            }
        });
    }
    /**
     * Same upload and countdown as licensepicUpload, for the _iv_drivingpic picture with flag
     * driverLicense.
     */
    private void drivingpicUpload(){
        //上传资质认证图片
        String drivingpic = PicSelect.getPath(_iv_drivingpic);
        ContentValues cv = new ContentValues();
        cv.put("flag","driverLicense");
        cv.put("cyzId",((FreightCarrierApp)getApplication()).getLoginId());
        PicUpload.execute(Constants._UPLOAD_PIC, cv, drivingpic, new PicUpload.OnProcessListener() {
            @Override
            public void msg(int responseCode, String message) {
                synchronized (uploadLock) {
                    cnt--;
                    uploadFailed |= responseCode != PicUpload.OnProcessListener.UPLOAD_SUCCESS;
                    if (cnt == 0) {
                        Message m = handler.obtainMessage();
                        m.what = uploadFailed ? 2 : 1;
                        handler.sendMessage(m);
                    }
                }
            }
        });
    }
    /**
     * Same upload and countdown as licensepicUpload, for the front vehicle picture with flag
     * carFront.
     */
    private void vehiclepicfrontUpload(){
        //上传资质认证图片
        String vehiclepicfront = PicSelect.getPath(_iv_vehiclepicfront);
        ContentValues cv = new ContentValues();
        cv.put("flag","carFront");
        cv.put("cyzId",((FreightCarrierApp)getApplication()).getLoginId());
        PicUpload.execute(Constants._UPLOAD_PIC, cv, vehiclepicfront, new PicUpload.OnProcessListener() {
            @Override
            public void msg(int responseCode, String message) {
                synchronized (uploadLock) {
                    cnt--;
                    uploadFailed |= responseCode != PicUpload.OnProcessListener.UPLOAD_SUCCESS;
                    if (cnt == 0) {
                        Message m = handler.obtainMessage();
                        m.what = uploadFailed ? 2 : 1;
                        handler.sendMessage(m);
                    }
                }
            }
        });
    }
    /**
     * Same upload and countdown as licensepicUpload, for the side vehicle picture with flag
     * carSide.
     */
    private void vehiclepicflankUpload(){
        //上传资质认证图片
        String vehiclepicflank = PicSelect.getPath(_iv_vehiclepicflank);
        ContentValues cv = new ContentValues();
        cv.put("flag","carSide");
        cv.put("cyzId",((FreightCarrierApp)getApplication()).getLoginId());
        PicUpload.execute(Constants._UPLOAD_PIC, cv, vehiclepicflank, new PicUpload.OnProcessListener() {
            @Override
            public void msg(int responseCode, String message) {
                synchronized (uploadLock) {
                    cnt--;
                    uploadFailed |= responseCode != PicUpload.OnProcessListener.UPLOAD_SUCCESS;
                    if (cnt == 0) {
                        Message m = handler.obtainMessage();
                        m.what = uploadFailed ? 2 : 1;
                        handler.sendMessage(m);
                    }
                }
            }
        });
    }
    /**
     * Same upload and countdown as licensepicUpload, for the front of the identity card with flag
     * identityCard.
     */
    private void idpicUpload(){
        //上传资质认证图片
        String idpic = PicSelect.getPath(_iv_idpic);
        ContentValues cv = new ContentValues();
        cv.put("flag","identityCard");
        cv.put("cyzId",((FreightCarrierApp)getApplication()).getLoginId());
        PicUpload.execute(Constants._UPLOAD_PIC, cv, idpic, new PicUpload.OnProcessListener() {
            @Override
            public void msg(int responseCode, String message) {
                synchronized (uploadLock) {
                    cnt--;
                    uploadFailed |= responseCode != PicUpload.OnProcessListener.UPLOAD_SUCCESS;
                    if (cnt == 0) {
                        Message m = handler.obtainMessage();
                        m.what = uploadFailed ? 2 : 1;
                        handler.sendMessage(m);
                    }
                }
            }
        });
    }

    /**
     * Uploads the back of the identity card; unlike the others it starts only when a path was
     * chosen, and it shows its own progress dialog.
     */
    private void idBacksidePicUpload(){
        //上传资质认证图片
        String idpic = PicSelect.getPath(_iv_idpic_backside);
        // With no path nothing is sent and cnt is not counted down; submitPage1 checks all six
        // paths first, so inside a batch this branch always runs.
        if(!CharacterCheck.isNull(idpic)){
            ContentValues cv = new ContentValues();
            cv.put("flag","identityCardBackside");
            cv.put("cyzId",((FreightCarrierApp)getApplication()).getLoginId());
            // This dialog is separate from pDialog and cannot be cancelled by the user; only the
            // upload callback closes it.
            final SweetAlertDialog _pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            _pDialog.setTitleText("正在上传...");
            _pDialog.setCancelable(false);
            _pDialog.show();
            PicUpload.execute(Constants._UPLOAD_PIC, cv, idpic, new PicUpload.OnProcessListener() {
                @Override
                public void msg(int responseCode, String message) {
                    // Dialogs must be touched on the UI thread, so the cancel is posted there
                    // before the count is changed.
                    runOnUiThread(new Runnable() { public void run() { _pDialog.cancel(); } });
                    synchronized (uploadLock) {
                        cnt--;
                        uploadFailed |= responseCode != PicUpload.OnProcessListener.UPLOAD_SUCCESS;
                        if (cnt == 0) {
                            Message m = handler.obtainMessage();
                            m.what = uploadFailed ? 2 : 1;
                            handler.sendMessage(m);
                        }
                    }
                }
            });
        }
    }
    /**
     * Starts the page-two batch only when every one of the six pictures has a chosen path; the
     * returned flag tells whether uploading began.
     */
    private boolean submitPage1(){
        boolean b = true;
        // One missing picture is enough to block the whole batch; the user sees a single error
        // dialog and nothing is uploaded.
        if(CharacterCheck.isNull(PicSelect.getPath(_iv_licensepic))||CharacterCheck.isNull(PicSelect.getPath(_iv_drivingpic))
                ||CharacterCheck.isNull(PicSelect.getPath(_iv_vehiclepicfront))||CharacterCheck.isNull(PicSelect.getPath(_iv_vehiclepicflank))
                ||CharacterCheck.isNull(PicSelect.getPath(_iv_idpic_backside))||CharacterCheck.isNull(PicSelect.getPath(_iv_idpic))){
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("请上传所有图片信息")
                    .show();
            b = false;
        }else {
            // pDialog cannot be cancelled by the user, so it stays up until handler receives the
            // batch result.
            pDialog.setTitleText("正在上传中,请稍后...");
            pDialog.setCancelable(false);
            pDialog.show();
            // All six uploads start here without waiting for one another, and cnt counts the six
            // callbacks.
            idpicUpload();
            idBacksidePicUpload();
            licensepicUpload();
            drivingpicUpload();
            vehiclepicfrontUpload();
            vehiclepicflankUpload();
            // Blocks a second submit while uploads run; only the failure path in handler makes the
            // button clickable again.
            _bt_submit1.setClickable(false);
        }
        return b;
    }
    // counts down with each finished upload; at zero the page closes, or asks again if one failed
    int cnt = 6;
    boolean uploadFailed = false;
    /**
     * Built during activity construction, which happens on the UI thread, so handleMessage runs
     * there and may touch views and dialogs.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Every upload succeeded: close the progress dialog and return RESULT_OK to the
                // caller.
                case 1:
                    pDialog.cancel();
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 2: // a picture did not arrive: all six go again with the next submit
                    pDialog.cancel();
                    cnt = 6;
                    uploadFailed = false;
                    _bt_submit1.setClickable(true);
                    new SweetAlertDialog(AVerification.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("图片上传失败，请重试")
                            .show();
                    break;
            }
        }
    };
    /**
     * Checks page one's inputs in order and, if all are set and a login id exists, posts them to
     * _MODIFY_BASEINFO; the returned flag is false on any check that fails, and true once the
     * request has been sent.
     */
    private boolean submitPage0(){
        String name = _et_name.getText().toString();
        String licensenum0 = _tv_licensenum0.getText().toString();
        String licensenum1 = _tv_licensenum1.getText().toString();
        // The typed part of the plate is upper-cased and written back, so the field shows exactly
        // what will be sent.
        String licensenum2 = _et_licensenum2.getText().toString().toUpperCase();
        _et_licensenum2.setText(licensenum2);
        String vehiclelength = _tv_vehiclelength.getText().toString();
        String vehiclewidth = _tv_vehiclewidth.getText().toString();
        String vehicleheight = _tv_vehicleheight.getText().toString();
        String capacity = _tv_capacity.getText().toString();
        String depature = _tv_frequentroute_depature.getText().toString();
        String dest = _tv_frequentroute_dest.getText().toString();
        String cartypestr = _tv_vehicletype.getText().toString();
        // Turns the chosen vehicle type text into its index in vehicletypes: the third entry gives
        // cartype 2. Text that matches no entry leaves 0, the same as the first entry.
        String[] cartypearray = getResources().getStringArray(R.array.vehicletypes);
        int cartype = 0;
        for(int i=0;i<cartypearray.length;i++){
            if(cartypestr.equals(cartypearray[i])){
                cartype = i;
                break;
            }
        }
        boolean b = true;
        // Checks run from name to route, and only the first missing group is reported, so the user
        // fixes one thing per tap.
        if(CharacterCheck.isNull(name)){
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("请填写真实姓名")
                    .show();
            b = false;
        }else if((CharacterCheck.isNull(licensenum0))||(CharacterCheck.isNull(licensenum1))||(CharacterCheck.isNull(licensenum2))){
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("请填写车牌号")
                    .show();
            b=false;
        }else if(CharacterCheck.isNull(cartypestr)||CharacterCheck.isNull(vehiclelength)||CharacterCheck.isNull(vehiclewidth)||
                CharacterCheck.isNull(vehicleheight)||CharacterCheck.isNull(capacity)){
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("请填写车辆的基本信息")
                    .show();
            b = false;
        }else if(CharacterCheck.isNull(depature)||CharacterCheck.isNull(dest)){
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("请填写常跑路线")
                    .show();
            b = false;
        }else {
            LoadJSON lj = new LoadJSON();
            // The three plate parts are joined with nothing between them: X, Y and 12345 become
            // XY12345.
            String licesenum = licensenum0+licensenum1+licensenum2;
            String id = ((FreightCarrierApp)getApplication()).getLoginId();
            // Without a login id nothing is sent; the warning's confirm button opens ALogin, and
            // this screen stays open underneath.
            if(id == null){
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("请先登录")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                Intent intent = new Intent();
                                intent.setClass(AVerification.this,ALogin.class);
                                startActivity(intent);
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .show();
                b = false;
            }else {
                lj.put("cyzId",id);
                lj.put("name",name);
                lj.put("license",licesenum);
                lj.put("vlength", vehiclelength);
                lj.put("vwidth", vehiclewidth);
                lj.put("vheight", vehicleheight);
                lj.put("carLoad", capacity);
                // The server gets the vehicle type as a decimal index string, such as "2", and not
                // as the text that was shown.
                lj.put("carType", String.format("%d", cartype));
                lj.put("startAddressLine", depature);
                lj.put("arriveAddressLine", dest);
                final SweetAlertDialog _pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                _pDialog.setTitleText("提交中,请稍后...");
                _pDialog.setCancelable(false);
                _pDialog.show();
                // The submit button is disabled only after this call returns; the success callback
                // leaves it disabled because page one is hidden, and the failure callback enables
                // it again.
                this._jsonRequest(Request.Method.POST, Constants._MODIFY_BASEINFO, lj.getJSON(), "verificationText", true, new RequestCallback() {
                    @Override
                    public void onRequestSuccess(Object result) {
                        // Marks page one as accepted, so the cancel button will now return
                        // RESULT_OK, and changes the title to the vehicle-info heading.
                        mCurPage = 1;
                        mVerified = true;
                        _tv_center.setText(R.string.vehicleinfoverify);
                        _pDialog.cancel();
                        new SweetAlertDialog(AVerification.this)
                                .setTitleText("个人信息提交成功！")
                                .show();
                                // The page swap happens only here, so page two cannot be reached
                                // before the server accepts page one.
                                headScrollView.setVisibility(View.GONE);
                                tailScrollView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onRequestFailed(int errorCode, String msg) {
                        // Lets the user send again after a failure, and shows the message passed
                        // to the failure callback as the error title.
                        _bt_submit0.setClickable(true);
                        _pDialog.cancel();
                        new SweetAlertDialog(AVerification.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(msg)
                                .show();
                    }
                });
                _bt_submit0.setClickable(false);
            }
        }
        return b;
    }
}
