/*
 * Main screen of the app. It hosts one fragment in fragment_container and toggles between the
 * map-style FNavigation and the FSourceInfo list. It wires the toolbar (city picker, more button,
 * login hint and "me" button) and three bottom tabs to onClick. On create and on every resume it
 * makes sure ProcessGuidanceService is running. It also runs the self-update path: an AsyncTask
 * fetches the server version, a dialog offers the update, and a worker thread downloads the APK.
 * The APK's signature is then compared with this app's before the system installer is opened.
 */
package raldano.freightcarrier.android;

import raldano.freightcarrier.Constants;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import raldano.freightcarrier.FreightCarrierApp;
import raldano.freightcarrier.MFraAct;
import raldano.freightcarrier.android.autoUpdate.UpdateHelper;
import raldano.freightcarrier.android.service.ProcessGuidanceService;
import raldano.freightcarrier.android.sortlistview.CitySelectActivity;
import raldano.freightcarrier.android.util.G;
import raldano.freightcarrier.js.JSON;
import raldano.freightcarrier.net.SingletonRequestQueue;
import raldano.freightcarrier.sundry.CharacterCheck;
import raldano.freightcarrier.sundry.Code;
import raldano.freightcarrier.widgets.MPopup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * The current fragment is held in fragment and its kind is mirrored in mapVisible. Every swap must
 * also update cityLayout visibility and the _iv_more icon, because onClick, onActivityResult and
 * the city popup all branch on this state.
 */
public class FAMain extends MFraAct implements View.OnClickListener {
    // 货车专用导航模块
    static final ComponentName NAVIGATION_MODULE = new ComponentName("com.shabro.android.activity", "com.brivario.android.MainActivity");

    private View _tb;
    private ImageView _iv_more;
    private TextView _tv_city;
    private TextView _tv_unlogin;
    private ImageView _tv_img_city;
    private LinearLayout cityLayout;
    private RelativeLayout _fr_me;
    private FragmentManager fragmentManager;

    private boolean switchTemp = true;
    /**
     * Filled by initTab in tab order 0, 1, 2, so the index equals the tab number; the same holds
     * for tabivList.
     */
    private List<TextView> tabtvList = new ArrayList<TextView>();
    private List<ImageView> tabivList = new ArrayList<ImageView>();
    /**
     * Starts as an FNavigation added in onCreate. Callers compare its exact class with ==, so a
     * subclass of FNavigation would not match.
     */
    Fragment fragment = null;
    /**
     * True while FNavigation is shown. City selection from the toolbar is only allowed in this
     * state.
     */
    boolean mapVisible = true;

    /**
     * Last chosen city name. It is seeded from app.city in onCreate and written back to the label
     * on each onResume.
     */
    public String selectedCity = "";

    /**
     * _tv_city is assigned in init(), so this must not run before onCreate has called init().
     */
    public void setCity(String city) {
        selectedCity = city;
        _tv_city.setText(city);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful login hides the "not logged in" hint; any other result leaves it as it is.
        if (requestCode == Code.ACT_REQUESTCODE_LOGIN) {
            if (resultCode == RESULT_OK) {
                _tv_unlogin.setVisibility(View.INVISIBLE);
            }
        }

        switch (requestCode) {
            // Request code 0 is the CitySelectActivity launch in onClick, which returns the name
            // under "cityName". The result code is not checked, so only null data is skipped.
            case 0:
                if (data != null) {
                    Bundle b = data.getExtras();
                    _tv_city.setText(b.getString("cityName"));

                    // Only the map fragment is asked to search the city; with FSourceInfo shown,
                    // just the label and selectedCity change.
                    if (fragment.getClass() == FNavigation.class) {
                        ((FNavigation) fragment).searchCity(b.getString("cityName"));
                    }
                    selectedCity = b.getString("cityName");
                }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing, so this activity and
        // its fragment survive. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkProcessServiceIsWork();
        FreightCarrierApp app = (FreightCarrierApp) getApplication();
        String temp = app.getUnreadMsgCnt();
        showMsgSign(temp);
        if (app.getLoginId() == null) {
            _tv_unlogin.setVisibility(View.VISIBLE);
        } else {
            _tv_unlogin.setVisibility(View.INVISIBLE);
        }
        // Re-applies the remembered city to the label; on first start this shows the app.city
        // value that onCreate copied in.
        setCity(selectedCity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fract_main);
        init();
        fragmentManager = getSupportFragmentManager();
        fragment = new FNavigation();
        // add rather than replace, since the container starts empty; later swaps in onClick use
        // replace.
        fragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit();

        FreightCarrierApp app = (FreightCarrierApp) getApplication();
        selectedCity = app.city;

        //检查更新版本
        initUpdateVariable();
        new checkNewestVersionAsyncTask().execute();
        //启动后台服务
        checkProcessServiceIsWork();
    }

    /**
     * 绑定并启动ProcessGuidanceService
     */
    private void startService() {
        // The service is both bound with BIND_AUTO_CREATE and started. A started service keeps
        // running after its clients unbind. The connection callbacks only log, and the binder is
        // not kept.
        Intent serviceIntent = new Intent(getApplicationContext(), ProcessGuidanceService.class);
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i("Service", "onServiceDisconnected===");
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i("Service", "onServiceConnected===");

            }
        };
        bindService(serviceIntent, conn, BIND_AUTO_CREATE);
        startService(serviceIntent);
    }

    /**
     * 检测ProcessGuidanceService是否工作,如果没有工作则启动之
     */
    private void checkProcessServiceIsWork() {
        // Only when this returns false is startService run. It is called from onCreate and from
        // every onResume.
        boolean isRunning = G.isServiceWork(getApplicationContext(), Constants.PROCESSGUIDANCESERVICE);
        if (!isRunning) {
            this.startService();
        }
    }


    /**
     * temp is the unread-message count as text. The red dot shows only for a positive count: "3"
     * shows it; "0", null or empty (per CharacterCheck.isNull) hide it.
     */
    private void showMsgSign(String temp) {
        ImageView imageView = (ImageView) findViewById(R.id._iv_me_red);
        if (!CharacterCheck.isNull(temp)) {
            int unReadMsgCount = Integer.parseInt(temp);
            if (unReadMsgCount > 0)
                imageView.setVisibility(View.VISIBLE);
            else
                imageView.setVisibility(View.INVISIBLE);
        } else
            imageView.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onClick(View v) {
        FreightCarrierApp app;
        switch (v.getId()) {
            case R.id.tab_0_li:
                // Switches to FSourceInfo only if it is not already shown, applying the same state
                // changes as the _iv_more branch below.
                if (fragment.getClass() != FSourceInfo.class) {
                    fragment = new FSourceInfo();
                    fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();
                    mapVisible = false;
                    cityLayout.setVisibility(View.INVISIBLE);
                    _iv_more.setImageDrawable(getResources().getDrawable(R.drawable.img_switch_def));
                }
                break;
            case R.id.tab_1_fr:
                // Navigation requires a login. When logged in, the external module is launched. If
                // starting it throws, a warning dialog offers AStart.installApp. When not logged
                // in, a dialog leads to ALogin without a result code.
                app = (FreightCarrierApp) getApplication();
                if (app.getLoginId() != null) {
                    try {
                        Intent intent = new Intent();
                        intent.setComponent(NAVIGATION_MODULE);
                        this.startActivity(intent);
                    } catch (Exception e) {
                        // 弹出是否需要安装的对话框
                        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("请安装货车专用导航模块！")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        AStart.installApp(getApplicationContext());
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .show();
                    }
                } else {
                    // 弹出未登录对话框，让用户登录
                    new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("请先登录")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    Intent intent = new Intent();
                                    intent.setClass(FAMain.this, ALogin.class);
                                    startActivity(intent);
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .show();
                }

                break;
            case R.id.tab_2_li:
                // The driver assistant opens without any login check.
                Intent intent = new Intent(this, DriverAssistant.class);
                this.startActivity(intent);
                break;
            case R.id.btn_me:
                app = (FreightCarrierApp) getApplication();
                // When not logged in, ALogin is started for a result so onActivityResult can hide
                // the hint on success. When logged in, AMe opens instead.
                if (app.getLoginId() == null) {
                    Intent loginIntent = new Intent(this, ALogin.class);
                    startActivityForResult(loginIntent, Code.ACT_REQUESTCODE_LOGIN);
                } else {
                    Intent meIntent = new Intent(this, AMe.class);
                    this.startActivity(meIntent);
                }
                break;
            case R.id.city_layout:
            case R.id._tv_city:
            case R.id._tv_img_city:
                // City picking is ignored while the source list is shown. Request code 0 must
                // match the case in onActivityResult.
                if (mapVisible) {
                    Intent mIntent = new Intent(this, CitySelectActivity.class);
                    mIntent.putExtra("flag", true);
                    startActivityForResult(mIntent, 0);
                }

                break;
            case R.id._iv_more:
                // Each toggle builds a new fragment instance, so the replaced fragment's state is
                // discarded. img_switch_def marks the list view and img_switch_chk the map view.
                if (mapVisible) {
                    fragment = new FSourceInfo();
                    fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();
                    mapVisible = false;
                    cityLayout.setVisibility(View.INVISIBLE);
                    _iv_more.setImageDrawable(getResources().getDrawable(R.drawable.img_switch_def));
                } else {
                    fragment = new FNavigation();
                    fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();
                    mapVisible = true;
                    cityLayout.setVisibility(View.VISIBLE);
                    _iv_more.setImageDrawable(getResources().getDrawable(R.drawable.img_switch_chk));
                }
                break;
            default:
                break;
        }

    }



    /**
     * Opens the MAIN entry of a different package. startActivity throws if it is not installed,
     * and the user then gets a toast asking them to download it.
     */
    public void starAct() {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("raldano.freightpublisher.android", "raldano.freightpublisher.android.AStart");
        intent.setComponent(cn);
        intent.setAction("android.intent.action.MAIN");
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "没有该APP，请下载安装", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Caches the inflated menu layout and its placement, so they are computed only on the first
     * showMenuOfMore call.
     */
    static class MenuOfMorePopupViewHolder {
        View layout;
        int width, height;
        float x, y;
    }

    MenuOfMorePopupViewHolder mMenuOfMorePopupViewHolder;

    /**
     * Placement is measured once, so later calls reuse the first layout's geometry. Width equals
     * the anchor's width, and x is the anchor's left edge in the window. y sits below the toolbar
     * plus the m_4 dimension; for example, toolbar top 50 px, height 100 px and m_4 8 px gives y =
     * 158. Menu item clicks are ignored.
     */
    private void showMenuOfMore(View v) {
        if (mMenuOfMorePopupViewHolder == null) {
            int[] coordinate;
            mMenuOfMorePopupViewHolder = new MenuOfMorePopupViewHolder();
            mMenuOfMorePopupViewHolder.layout = LayoutInflater.from(this).inflate(R.layout.popup_main_tb_menu, null);

            mMenuOfMorePopupViewHolder.width = v.getMeasuredWidth();
            mMenuOfMorePopupViewHolder.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            coordinate = new int[2];
            v.getLocationInWindow(coordinate);
            mMenuOfMorePopupViewHolder.x = coordinate[0];

            _tb.getLocationInWindow(coordinate);
            mMenuOfMorePopupViewHolder.y = coordinate[1] + _tb.getMeasuredHeight() + getResources().getDimensionPixelSize(R.dimen.m_4);
        }

        MPopup.showMenuPopup(this, mParent, mMenuOfMorePopupViewHolder.layout, mMenuOfMorePopupViewHolder.width, mMenuOfMorePopupViewHolder.height,
                mMenuOfMorePopupViewHolder.x, mMenuOfMorePopupViewHolder.y, new MPopup.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClicked(View view, int id, int position) {
                    }
                });
    }

    /**
     * Holds the city popup's layout, placement, city names and adapter, all built once on first
     * show.
     */
    static class CitySelectPopupViewHolder {

        View layout;
        int width, height;
        float x, y;

        String[] content;
        BaseAdapter adapter;

    }

    CitySelectPopupViewHolder mCitySelectPopupViewHolder;

    /**
     * Cities come from R.array.cities and are shown full-width directly under the toolbar in a
     * 3-column grid. For example, 10 cities give rows of 3, 3, 3 and 1.
     */
    private void showCitySelectPopup(View v) {
        if (mCitySelectPopupViewHolder == null) {
            int[] coordinate;
            mCitySelectPopupViewHolder = new CitySelectPopupViewHolder();
            mCitySelectPopupViewHolder.layout = LayoutInflater.from(this).inflate(R.layout.popup_adapterview, null);
            mCitySelectPopupViewHolder.content = getResources().getStringArray(R.array.cities);
            mCitySelectPopupViewHolder.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mCitySelectPopupViewHolder.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            mCitySelectPopupViewHolder.x = MPopup.SET_NO_WINDOW_COORDINATE;

            coordinate = new int[2];
            _tb.getLocationInWindow(coordinate);
            mCitySelectPopupViewHolder.y = coordinate[1] + _tb.getMeasuredHeight();
            mCitySelectPopupViewHolder.adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    // content is set before the adapter is created, so it is never null here.
                    return mCitySelectPopupViewHolder.content.length;
                }

                @Override
                public Object getItem(int position) {
                    return mCitySelectPopupViewHolder.content[position];
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Reuses a recycled row when the grid supplies one and inflates
                    // ig_popup_adapterview only for new rows.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ig_popup_adapterview, null);
                    }
                    ((TextView) convertView.findViewById(R.id._tv)).setText(mCitySelectPopupViewHolder.content[position]);
                    return convertView;
                }
            };
            // The grid is configured only on first show; later shows reuse the same adapter and
            // view.
            GridView gv = (GridView) mCitySelectPopupViewHolder.layout.findViewById(R.id._gv);
            gv.setVisibility(View.VISIBLE);
            gv.setNumColumns(3);
            gv.setAdapter(mCitySelectPopupViewHolder.adapter);

        }

        MPopup.showAdapterViewPopup(this, mParent, mCitySelectPopupViewHolder.layout, mCitySelectPopupViewHolder.width,
                mCitySelectPopupViewHolder.height, mCitySelectPopupViewHolder.x, mCitySelectPopupViewHolder.y, new MPopup.AdapterViewCallback() {
                    @Override
                    public AdapterView getAdapterView() {
                        return (GridView) mCitySelectPopupViewHolder.layout.findViewById(R.id._gv);
                    }

                    @Override
                    public void onItemClicked(View v, int position) {
                        // Mirrors the CitySelectActivity result handling: label, FNavigation
                        // search when that fragment is current, and selectedCity.
                        _tv_city.setText(mCitySelectPopupViewHolder.content[position]);

                        if (fragment.getClass() == FNavigation.class)
                            ((FNavigation) fragment).searchCity(mCitySelectPopupViewHolder.content[position]);

                        selectedCity = mCitySelectPopupViewHolder.content[position];

                    }
                });
    }

    /**
     * First child of the content root, used as the parent view for both popups.
     */
    private View mParent;

    private void init() {
        initToolBar();
        initTab();
    }

    private void initToolBar() {
        // Anchor for popups, and the toolbar whose position and height place them.
        mParent = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        _tb = findViewById(R.id._tb);

        _iv_more = (ImageView) findViewById(R.id._iv_more);
        _iv_more.setOnClickListener(this);

        _tv_city = (TextView) findViewById(R.id._tv_city);
        _tv_img_city = (ImageView) findViewById(R.id._tv_img_city);
        cityLayout = (LinearLayout) findViewById(R.id.city_layout);
        _tv_img_city.setOnClickListener(this);
        _tv_city.setOnClickListener(this);
        cityLayout.setOnClickListener(this);

        final ImageView iv = (ImageView) findViewById(R.id.img_me);
        // Pressing only recolors the "not logged in" hint; the icon drawable is the same for press
        // and release. Returning false lets the click reach onClick. _tv_unlogin is assigned at
        // the end of this method, before any touch can arrive.
        findViewById(R.id.btn_me).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        iv.setImageDrawable(getResources().getDrawable(R.drawable.i_tb_me));
                        _tv_unlogin.setTextColor(getResources().getColor(R.color.bg_white));
                        break;
                    case MotionEvent.ACTION_DOWN:
                        iv.setImageDrawable(getResources().getDrawable(R.drawable.i_tb_me));
                        _tv_unlogin.setTextColor(getResources().getColor(R.color.txcl_tab_def));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        findViewById(R.id.btn_me).setOnClickListener(this);

        _tv_unlogin = (TextView) findViewById(R.id._tv_unlogin);
    }

    /**
     * Each tab gets onClick plus a touch listener that swaps text color and icon on press and
     * restores them on release or cancel. Returning false keeps the click flowing to onClick.
     */
    private void initTab() {
        tabtvList.add((TextView) findViewById(R.id.tab_0_tv));
        tabtvList.add((TextView) findViewById(R.id.tab_1_tv));
        tabtvList.add((TextView) findViewById(R.id.tab_2_tv));

        tabivList.add((ImageView) findViewById(R.id.tab_0_iv));
        tabivList.add((ImageView) findViewById(R.id.tab_1_iv));
        tabivList.add((ImageView) findViewById(R.id.tab_2_iv));

        findViewById(R.id.tab_0_li).setOnClickListener(this);
        final TextView tv = (TextView) findViewById(R.id.tab_0_tv);
        final ImageView iv = (ImageView) findViewById(R.id.tab_0_iv);
        findViewById(R.id.tab_0_li).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        tv.setTextColor(getResources().getColor(R.color.txcl_tab_def));
                        iv.setImageDrawable(getResources().getDrawable(R.drawable.t_sourceinfo_def));
                        break;
                    case MotionEvent.ACTION_DOWN:
                        tv.setTextColor(getResources().getColor(R.color.bg_green));
                        iv.setImageDrawable(getResources().getDrawable(R.drawable.t_sourceinfo_chk));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        findViewById(R.id.tab_1_fr).setOnClickListener(this);
        final TextView tv1 = (TextView) findViewById(R.id.tab_1_tv);
        final ImageView iv1 = (ImageView) findViewById(R.id.tab_1_iv);
        // Tab 1 is inverted: released shows the white text and t_navigation_chk icon, and pressed
        // shows the default look.
        findViewById(R.id.tab_1_fr).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        tv1.setTextColor(getResources().getColor(R.color.txcl_white));
                        iv1.setImageDrawable(getResources().getDrawable(R.drawable.t_navigation_chk));
                        break;
                    case MotionEvent.ACTION_DOWN:
                        tv1.setTextColor(getResources().getColor(R.color.txcl_tab_def));
                        iv1.setImageDrawable(getResources().getDrawable(R.drawable.t_navigation_def));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        findViewById(R.id.tab_2_li).setOnClickListener(this);

        final ImageView iv2 = (ImageView) findViewById(R.id.tab_2_iv);
        final TextView tv2 = (TextView) findViewById(R.id.tab_2_tv);
        findViewById(R.id.tab_2_li).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        tv2.setTextColor(getResources().getColor(R.color.txcl_tab_def));
                        iv2.setImageDrawable(getResources().getDrawable(R.drawable.t_driverhelper_def));
                        break;
                    case MotionEvent.ACTION_DOWN:
                        tv2.setTextColor(getResources().getColor(R.color.bg_green));
                        iv2.setImageDrawable(getResources().getDrawable(R.drawable.t_driverhelper_chk));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Uses the same request code as the "me" button, so onActivityResult handles the result
     * identically.
     */
    private void startLogin() {
        startActivityForResult(new Intent(this, ALogin.class), Code.ACT_REQUESTCODE_LOGIN);
    }

    private void startRoundMap() {
        Intent mIntent = new Intent(this, DriverAssistant.class);
        startActivity(mIntent);

    }

    /**
     * Failure codes 0 to 4 are passed to onRequestFailed together with a user-facing message.
     */
    protected interface RequestCallback {
        final static int ERROR_TIMEOUT = 0;
        final static int ERROR_PARSERESPONSE = 1;
        final static int ERROR_NOCONNECTION = 2;
        final static int ERROR_SERVER = 3;
        final static int ERROR_OTHER = 4;

        void onRequestSuccess(Object result);

        void onRequestFailed(int error, String message);
    }

    RequestQueue mRequestQueue;
    /**
     * 10,000 ms initial socket timeout for each JSON request.
     */
    private final int REQUEST_TIMEOUT_LIMIT = 10 * 1000;// 10 秒

    @SuppressWarnings("unused")
    public void _jsonRequest(int method, String url, JSONObject data, Object tag, boolean needWaitToast, final RequestCallback requestCallback) {
        if (mRequestQueue == null) {
            mRequestQueue = SingletonRequestQueue.getInstance(this);
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(method, url, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (requestCallback != null)
                    requestCallback.onRequestSuccess(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();

                handleRequestError(volleyError, requestCallback);

            }
        });

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_LIMIT, 1, 1.0f));
        jsonRequest.setTag(tag);
        mRequestQueue.add(jsonRequest);

    }

    /**
     * In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested before
     * NetworkError or it would map to ERROR_OTHER. Auth and generic network errors share
     * ERROR_OTHER with the same message. The last branch passes getMessage(), which may be null.
     */
    private void handleRequestError(VolleyError error, RequestCallback requestCallback) {
        if (requestCallback != null) {
            String msg;
            if (error instanceof TimeoutError) {
                msg = getString(R.string.requesterror_timeout);
                requestCallback.onRequestFailed(RequestCallback.ERROR_TIMEOUT, msg);
            } else if (error instanceof ParseError) {
                msg = getString(R.string.requesterror_pasererror);
                requestCallback.onRequestFailed(RequestCallback.ERROR_PARSERESPONSE, msg);
            } else if (error instanceof NoConnectionError) {
                msg = getString(R.string.requesterror_noconnection);
                requestCallback.onRequestFailed(RequestCallback.ERROR_NOCONNECTION, msg);
            } else if (error instanceof ServerError) {
                msg = getString(R.string.requesterror_servererror);
                requestCallback.onRequestFailed(RequestCallback.ERROR_SERVER, msg);
            } else if (error instanceof AuthFailureError) {
                msg = getString(R.string.requesterror_other);
                requestCallback.onRequestFailed(RequestCallback.ERROR_OTHER, msg);
            } else if (error instanceof NetworkError) {
                msg = getString(R.string.requesterror_other);
                requestCallback.onRequestFailed(RequestCallback.ERROR_OTHER, msg);
            } else {
                requestCallback.onRequestFailed(RequestCallback.ERROR_OTHER, error.getMessage());
            }

        }

    }

    /**
     * Self-update state, set up by initUpdateVariable and filled by the version check.
     */
    ProgressDialog m_progressDlg;
    Handler m_mainHandler;
    String m_appNameStr;
    /**
     * -1 after a failed check, so any non-negative installed version code compares as not older.
     */
    long m_newVerCode;
    String m_newVerName;

    private void initUpdateVariable() {
        // Created on the main thread in onCreate, so posts from the download thread run on the UI
        // thread.
        m_mainHandler = new Handler();
        m_progressDlg = new ProgressDialog(this);
        m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_progressDlg.setIndeterminate(false);
        // Fixed file name in external storage, so each download overwrites the previous one, and
        // update() reads the same path.
        m_appNameStr = "hcdh_update.apk";
    }

    /**
     * Runs on the AsyncTask's background thread. Any exception, whether network, JSON or number
     * format, resets name and code to "" and -1 and returns false. On success versionData keeps
     * the parsed reply, whose "url" is read later.
     */
    private Boolean postCheckNewestVersionCommand2Server() {
        Boolean success = false;
        try {
            StringBuilder sb = UpdateHelper.post_to_server(Constants._GETVERSION);
            versionData = new JSON(sb.toString());

            m_newVerName = versionData.getString("name");
            m_newVerCode = Long.parseLong(versionData.getString("versionCode"));
            success = true;
        } catch (Exception e) {
            m_newVerName = "";
            m_newVerCode = -1;
            success = false;
        }
        return success;
    }


    /**
     * Confirm starts the download from versionData's "url". Cancel sends the user to the home
     * screen rather than only closing the dialog.
     */
    private void doNewVersionUpdate() {

        String title = "发现新版本:V" + m_newVerName + " ,是否更新？";

        // 弹出是否更新的对话框
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText(title);
        pDialog.setConfirmText("立即更新");
        pDialog.setCancelText("暂不更新");
        pDialog.show();

        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                m_progressDlg.setTitle("正在下载");
                m_progressDlg.setMessage("请稍候...");
                downFile(versionData.getString("url"));

            }
        });
        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                goHome();
            }
        });

    }

    /**
     * Shows the installed version name; the OK button only closes the dialog.
     */
    private void notNewVersionDlgShow() {
        String verName = G.getVersionName(this);
        String tempString = "当前版本:" + verName + " 已是最新版,无需更新!";
        Dialog dialog = new AlertDialog.Builder(this).setTitle("软件更新").setMessage(tempString)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialog.show();
    }

    /**
     * Downloads on a plain thread, writing 1 KB chunks to the fixed APK path. Progress max is the
     * content length; for example, 3,000,000 bytes gives that max, and progress reads 3072 after
     * three full reads. An unknown length (-1) skips progress updates. Success calls down();
     * protocol or I/O failures call downFailed().
     */
    private void downFile(final String url) {
        m_progressDlg.show();
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    m_progressDlg.setMax((int) length);
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {

                        File file = new File(Environment.getExternalStorageDirectory(), m_appNameStr);

                        fileOutputStream = new FileOutputStream(file);

                        byte[] b = new byte[1024];
                        int charb = -1;
                        int count = 0;
                        while ((charb = is.read(b)) != -1) {
                            fileOutputStream.write(b, 0, charb);
                            count += charb;
                            if (length > 0)
                                m_progressDlg.setProgress(count);

                        }
                        is.close();
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    down();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    downFailed();
                } catch (IOException e) {
                    e.printStackTrace();
                    downFailed();
                }

            }

        }.start();

    }

    private void downFailed() {
        // Posted to the main handler because the dialog and toast must be touched from the UI
        // thread, not the download thread.
        m_mainHandler.post(new Runnable() { public void run() { m_progressDlg.cancel(); Toast.makeText(FAMain.this, "更新包下载失败，请稍后重试", Toast.LENGTH_SHORT).show(); } });
    }

    private void down() {
        // Hops back to the UI thread before closing the progress dialog and starting installation.
        m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                m_progressDlg.cancel();
                update();
            }
        });
    }

    void update() {
        // The APK is verified before the installer opens; a mismatch deletes the file and shows a
        // toast. ACTION_VIEW with the package-archive MIME type hands the file to the system
        // installer.
        File apk = new File(Environment.getExternalStorageDirectory(), m_appNameStr);
        if (!isSignedLikeThisApp(apk)) {
            apk.delete();
            Toast.makeText(this, "更新包校验失败，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Returns true only when the archive parses, has this app's package name, carries signatures,
     * and its signature set equals the installed app's non-empty set. Order is ignored through
     * HashSet. For example, the same package signed by a different key gives unequal sets and
     * false. Any exception also yields false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<android.content.pm.Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<android.content.pm.Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 从服务器取得最新版本并与当前版本比较
     */
    class checkNewestVersionAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean success = false;
            if (postCheckNewestVersionCommand2Server()) {
                int vercode = G.getVersionCode(getApplicationContext());
                // m_newVerCode is a long and vercode an int, so the int is widened for the
                // comparison; -1 after a failure is never greater.
                success = (m_newVerCode > vercode) ? true : false;
            } else {
                success = false; //获取版本信息失败
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result)
                doNewVersionUpdate();

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Set only by a successful parse in postCheckNewestVersionCommand2Server, and read for "url"
     * and "versionCode" afterwards.
     */
    private JSON versionData;

    public void goHome() {
        // Shows the launcher's home screen while this task stays in the background.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.addCategory(Intent.CATEGORY_HOME);
        this.startActivity(home);
    }

    /**
     * Reads versionData, so it relies on the version check having succeeded first; here
     * versionCode is parsed as an int. When the server is newer, confirm opens the update url in a
     * viewer and then nextIntent, and cancel goes home. Otherwise nextIntent starts at once.
     */
    public void isCheckUpdate(final Intent nextIntent) {

        int versionCode = G.getVersionCode(getApplicationContext());
        int serviceCode = Integer.parseInt(versionData.getString("versionCode"));

        if (serviceCode > versionCode) {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            pDialog.setTitleText("版本更新");
            pDialog.setConfirmText("立即更新");
            pDialog.setCancelText("以后再说");
            pDialog.show();

            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    String url = versionData.getString("url");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    startActivity(nextIntent);
                }
            });

            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    goHome();
                }
            });
        } else {
            startActivity(nextIntent);
        }
    }

}
