/*
 * Settings screen: it shows the installed version and routes taps to password change, feedback,
 * update check, logout and back. The update check runs in an AsyncTask: the background step
 * fetches version JSON through UpdateHelper and compares its versionCode with the installed one,
 * and the UI step shows either an update prompt or an up-to-date notice. Confirming the prompt
 * starts a plain thread that streams the package to external storage behind m_progressDlg. It then
 * posts back through m_mainHandler to open the installer. initUpdateVariable runs in onCreate and
 * must come before any download, since it creates the handler and the progress dialog.
 */
package raldano.freightcarrier.android;

import com.android.volley.Request;

import raldano.freightcarrier.Constants;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import raldano.freightcarrier.FreightCarrierApp;
import raldano.freightcarrier.MAct;
import raldano.freightcarrier.android.autoUpdate.UpdateHelper;
import raldano.freightcarrier.android.util.G;
import raldano.freightcarrier.dao.FileUtils;
import raldano.freightcarrier.js.JSON;
import raldano.freightcarrier.js.LoadJSON;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ASettings extends MAct implements View.OnClickListener {

    private TextView _tv_versionname;
    /**
     * Filled on the background thread by postCheckNewestVersionCommand2Server; the UI-thread
     * dialogs later read its "url" key.
     */
    private JSON versionData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings);
        _initActionBar();
        initLayout();
        initUpdateVariable();
    }

    /**
     * ActionBar初始化
     */
    private void _initActionBar() {
        TextView _tv_center = (TextView) findViewById(R.id._tv_center);
        _tv_center.setVisibility(View.VISIBLE);
        _tv_center.setText("设置");
        View _li_left = findViewById(R.id._li_left);
        _li_left.setVisibility(View.VISIBLE);
        _li_left.setOnClickListener(this);
        findViewById(R.id._li_logout).setOnClickListener(this);
        findViewById(R.id._li_check_update).setOnClickListener(this);
        findViewById(R.id._li_feedback).setOnClickListener(this);
        final ImageView iv = (ImageView) findViewById(R.id._iv_left);
        // Swaps the back icon to its pressed image on touch down and restores it on up or cancel.
        // Returning false leaves the event unconsumed, so the click listener set on the same view
        // still fires.
        _li_left.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv.setImageDrawable(getResources().getDrawable(R.drawable.img_back_chk));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
        ImageView _iv_left = (ImageView) findViewById(R.id._iv_left);
        _iv_left.setImageResource(R.drawable.img_back);
    }

    private void initLayout() {
        findViewById(R.id._li_modify_pwd).setOnClickListener(this);
        _tv_versionname = (TextView) findViewById(R.id._tv_versionname);

        // Prefixes the version name with "V", e.g. a name of 1.2 shows as "V1.2".
        String str = "V" + G.getVersionName(getApplicationContext());
        _tv_versionname.setText(str);

    }

    /**
     * 点击响应函数
     */
    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            // "修改密码"项
            case R.id._li_modify_pwd:
                i = new Intent(ASettings.this, APasswordModify.class);
                startActivity(i);
                break;
            case R.id._li_feedback:
                Intent mIntent = new Intent(ASettings.this, AFeedback.class);
                startActivity(mIntent);
                break;
            case R.id._li_check_update:
                // A new task instance is made on every tap, since an AsyncTask can only be
                // executed once.
                new checkNewestVersionAsyncTask().execute();
                break;
            case R.id._li_logout:
                // The logout request is asynchronous, so the stored login info is refreshed right
                // away, without waiting for the server's answer.
                FileUtils fu = FileUtils.getInstance(ASettings.this);
                logout();
                fu.freshLoginInfo();
                break;

            case R.id._li_left:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Starts the launcher home screen, with FLAG_ACTIVITY_CLEAR_TOP set on the intent.
     */
    public void goHome() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    /**
     * 登出函数
     */
    private void logout() {
        // The phone number stored in the application object identifies the user to log out.
        String tel = ((FreightCarrierApp) getApplication()).getTelephone();

        LoadJSON lj = new LoadJSON();
        lj.put("userType", "0");
        lj.put("tel", tel);

        // Success opens FAMain; failure just closes this screen.
        _jsonRequest(Request.Method.POST, Constants.LOGOUT, lj.getJSON(), "Logout", true, new RequestCallback() {
            @Override
            public void onRequestSuccess(Object result) {
                Intent intent = new Intent(ASettings.this, FAMain.class);
                startActivity(intent);
            }

            @Override
            public void onRequestFailed(int responseCode, String whatWentWrong) {
                finish();
            }
        });
    }

    /**
     * Reads versionData, so it can run only after a version check has filled it. Example:
     * installed code 5 and server code 6 show the update dialog; the cancel button sends the user
     * to the home screen, and confirm opens the server's url in a viewer.
     */
    public void isCheckUpdate() {
        int versionCode = G.getVersionCode(getApplicationContext());
        int serviceCode = Integer.parseInt(versionData.getString("versionCode"));

        if (serviceCode > versionCode) {
            final SweetAlertDialog pDialog = new SweetAlertDialog(ASettings.this,
                    SweetAlertDialog.WARNING_TYPE);
            pDialog.setTitleText("版本更新");
            pDialog.setConfirmText("立即更新");
            pDialog.setCancelText("以后再说");
            pDialog.show();
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    goHome();
                }
            });
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    String url = versionData.getString("url");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * Created in initUpdateVariable on the main thread; the download thread posts its result
     * through it so the dialogs are touched on the UI thread.
     */
    Handler m_mainHandler;
    ProgressDialog m_progressDlg;

    String m_newVerName;    //新版本名称
    long m_newVerCode;        //新版本号
    /**
     * File name used both to write the download and to point the installer intent at it, under the
     * external storage root.
     */
    String m_appNameStr;         //下载的安装包文件名
    private void initUpdateVariable() {
        m_mainHandler = new Handler();
        m_progressDlg = new ProgressDialog(ASettings.this);
        m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_progressDlg.setIndeterminate(false);
        m_appNameStr = "hcdh_update.apk";
    }

    /**
     * Runs on the AsyncTask background thread. Any exception, from the network call or from
     * parsing, sets name "" and code -1 and returns false. That failure goes down the same path as
     * "no newer version".
     */
    private Boolean postCheckNewestVersionCommand2Server() {
        try {
            StringBuilder sb = UpdateHelper.post_to_server(Constants._GETVERSION);
            versionData = new JSON(sb.toString());
            m_newVerName = versionData.getString("name");
            m_newVerCode = Long.parseLong(versionData.getString("versionCode"));
            return true;
        } catch (Exception e) {
            m_newVerName = "";
            m_newVerCode = -1;
            return false;
        }
    }

    /**
     * Confirming sets the progress dialog's title and message, then starts the download from
     * versionData's "url"; cancelling only dismisses the prompt.
     */
    private void doNewVersionUpdate() {
        String str = "发现新版本:V" + m_newVerName + " ,是否更新？";
        final SweetAlertDialog pDialog = new SweetAlertDialog(ASettings.this,
                SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText(str);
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
                sweetAlertDialog.dismiss();
            }
        });

    }


    private void notNewVersionDlgShow() {
        String verName = G.getVersionName(ASettings.this);
        String str = "当前版本:V" + verName + " 已是最新版!";
        new SweetAlertDialog(ASettings.this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(str)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * Runs the download on a new thread. Content length is the server's header value and can be
     * negative when unknown, in which case the bar is left without progress updates. Data is read
     * in 1024-byte chunks and written to the external storage root, replacing any earlier file.
     * Example: 3000 bytes come in as 1024, 1024 and 952, giving progress 1024, 2048 and 3000. A
     * protocol or IO error posts downFailed; otherwise down() follows.
     */
    private void downFile(final String url) {
        m_progressDlg.show();
        Thread downLoadThread = new Thread() {
            @Override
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
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            if (length > 0) {
                                m_progressDlg.setProgress(count);
                            }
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
        };
        downLoadThread.start();
    }

    /**
     * Posted to the main handler, so the progress dialog is closed and the error alert shown on
     * the UI thread.
     */
    private void downFailed() {
        m_mainHandler.post(new Runnable() { public void run() { m_progressDlg.cancel(); new SweetAlertDialog(ASettings.this, SweetAlertDialog.ERROR_TYPE).setTitleText("更新包下载失败，请稍后重试").show(); } });
    }

    /**
     * Back on the UI thread after a finished download, this closes the progress dialog and hands
     * the file to update().
     */
    private void down() {
        m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                m_progressDlg.cancel();
                update();
            }
        });
    }

    /**
     * Opens the downloaded file with the package-archive MIME type, which routes it to the system
     * installer.
     */
    void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), m_appNameStr)), "application/vnd.android.package-archive");
        startActivity(intent);
    }


    /**
     * doInBackground returns true only when the server check succeeded and its code beats the
     * installed one. Example: installed 12 and server 13 give true and the update prompt; server
     * 12, or a failed check (code -1), gives false and the up-to-date dialog.
     */
    class checkNewestVersionAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            if (postCheckNewestVersionCommand2Server() == true) {
                int vercode = G.getVersionCode(getApplicationContext());
                if (m_newVerCode > vercode) {
                    return true;
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == true) {
                doNewVersionUpdate();
            } else {
                notNewVersionDlgShow();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
