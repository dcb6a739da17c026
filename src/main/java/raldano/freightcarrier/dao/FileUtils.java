/*
 * Keeps app data in two places. Plain text files under the external storage root are read and
 * written as UTF-8, and a single SharedPreferences file holds the login fields and per-page
 * refresh times. getInstance creates one instance lazily and keeps the first Context it is given.
 * Every later call returns that same instance and ignores its argument. Each preference method
 * reopens the preferences file and commits synchronously.
 */
package raldano.freightcarrier.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import raldano.freightcarrier.js.JSON;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 管理外存数据的类
 * */
public class FileUtils {
	private static FileUtils mFileUtils = null;
	private static Context mContext = null;
	private FileUtils(){};
	
	/**
	 * This is not synchronized, and the stored Context comes only from the first call.
	 */
	public static FileUtils getInstance(Context context){
		if(mFileUtils == null){
			mContext = context;
			mFileUtils = new FileUtils();
		}
		return mFileUtils;
	}

	/** 根据dir返回目标文件的字符串*/
	public String read(String dir) {
		StringBuilder sb = new StringBuilder("");
		try {
			InputStreamReader fis = new InputStreamReader(new FileInputStream(
					Environment.getExternalStorageDirectory() + dir), DataCache.CHARSET);
			char[] buffer = new char[2048];
			int hasRead = 0;
			while ((hasRead = fis.read(buffer)) > 0) {
				sb.append(buffer, 0, hasRead);
			}
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/** 根据dir写目标字符串s至文件*/
	public void write(String s, String dir) {
		try {
			FileOutputStream fos = new FileOutputStream(
					/* 获取外部储存目录 */
					Environment.getExternalStorageDirectory() + dir /* 文件名 */);
			fos.write(s.getBytes(DataCache.CHARSET));
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 将用户登录的信息写入文件*/
	public void storeLoginInfo(String tel, String psd, JSON json) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				DataCache.SHAREDPREFERENCE, 0);// 获得一个SharedPreferences实例
		SharedPreferences.Editor editor = preferences.edit();// 创建一个编辑器对象
		editor.putString(DataCache.LoginInfo.TELEPHONE, tel);
		editor.remove(DataCache.LoginInfo.PASSWORD);
		editor.putString(DataCache.LoginInfo.CYZID, json.getString("id"));
		editor.putString(DataCache.LoginInfo.USERSTATE,
				json.getString("userState"));
		editor.putString(DataCache.LoginInfo.MSGCNT,
				json.getString("unReadMsgCnt"));
		editor.commit();// 提交数据
	}

	/** 将用户登录的信息从内存中清除*/
	public void freshLoginInfo() {
		SharedPreferences preferences = mContext.getSharedPreferences(
				DataCache.SHAREDPREFERENCE, 0);// 获得一个SharedPreferences实例
		SharedPreferences.Editor editor = preferences.edit();// 创建一个编辑器对象
		editor.remove(DataCache.LoginInfo.TELEPHONE);
		editor.remove(DataCache.LoginInfo.PASSWORD);
		editor.remove(DataCache.LoginInfo.CYZID);
		editor.remove(DataCache.LoginInfo.USERSTATE);
		editor.remove(DataCache.LoginInfo.MSGCNT);
		editor.commit();// 提交数据
	}

	/** 将USERSTATE写入缓存*/
	public final void setUserState(String us) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				DataCache.SHAREDPREFERENCE, 0);// 获得一个SharedPreferences实例
		SharedPreferences.Editor editor = preferences.edit();// 创建一个编辑器对象
		editor.putString(DataCache.LoginInfo.TELEPHONE, getLoginTel());
		editor.putString(DataCache.LoginInfo.PASSWORD, getLoginPassword());
		editor.putString(DataCache.LoginInfo.CYZID, getLoginID());
		editor.putString(DataCache.LoginInfo.USERSTATE, us);
		editor.putString(DataCache.LoginInfo.MSGCNT, getUnreadMsgCnt());
		editor.commit();// 提交数据
	}

	/** 将未读消息数目写入缓存*/
	public final void setUnreadMsgCnt(String nRead) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				DataCache.SHAREDPREFERENCE, 0);// 获得一个SharedPreferences实例
		SharedPreferences.Editor editor = preferences.edit();// 创建一个编辑器对象
		editor.putString(DataCache.LoginInfo.TELEPHONE, getLoginTel());
		editor.putString(DataCache.LoginInfo.PASSWORD, getLoginPassword());
		editor.putString(DataCache.LoginInfo.CYZID, getLoginID());
		editor.putString(DataCache.LoginInfo.USERSTATE, getUserState());
		editor.putString(DataCache.LoginInfo.MSGCNT, nRead);
		editor.commit();// 提交数据
	}

	/** 获取登录者的TEL*/
	public final String getLoginTel() {
		SharedPreferences preferences = mContext.getSharedPreferences(
				DataCache.SHAREDPREFERENCE, 0);// 获得一个SharedPreferences实例
		return preferences != null ? preferences.getString(
				DataCache.LoginInfo.TELEPHONE, null) : null;
	}

	/** 获取登录者的ID*/
	public final String getLoginID() {
		SharedPreferences preferences = mContext.getSharedPreferences(
				DataCache.SHAREDPREFERENCE, 0);// 获得一个SharedPreferences实例
		return preferences != null ? preferences.getString(
				DataCache.LoginInfo.CYZID, null) : null;
	}

	/** 获取登录者的Password*/
	public final String getLoginPassword() {
		SharedPreferences preferences = mContext.getSharedPreferences(
				DataCache.SHAREDPREFERENCE, 0);// 获得一个SharedPreferences实例
		return preferences != null ? preferences.getString(
				DataCache.LoginInfo.PASSWORD, null) : null;
	}

	/** 获取用户状态*/
	public final String getUserState() {
		SharedPreferences preferences = mContext.getSharedPreferences(
				DataCache.SHAREDPREFERENCE, 0);// 获得一个SharedPreferences实例
		return preferences != null ? preferences.getString(
				DataCache.LoginInfo.USERSTATE, null) : null;
	}

	/** 获取未读消息数目*/
	public final String getUnreadMsgCnt() {
		SharedPreferences preferences = mContext.getSharedPreferences(
				DataCache.SHAREDPREFERENCE, 0);// 获得一个SharedPreferences实例
		return preferences != null ? preferences.getString(
				DataCache.LoginInfo.MSGCNT, null) : null;
	}

	/** 记录更新时间,用来显示每个页都能显示最后刷新的时间（诸如网页刷新时间） */
	public boolean setUpdateTime(String pageName) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				DataCache.SHAREDPREFERENCE, 0);// 获得一个SharedPreferences实例
		SharedPreferences.Editor editor = preferences.edit();// 创建一个编辑器对象
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);// yyyy-MM-dd HH:mm:ss
		editor.putString(pageName, sdf.format(new Date()));
		return editor.commit();// 提交数据
	}

	/** 返回更新的时间 */
	public String getUpdateTime(String pageName) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				DataCache.SHAREDPREFERENCE, 0);// 获得一个SharedPreferences实例
		String tm = null;
		if (preferences == null)
			tm = null;
		else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.CHINA);// yyyy-MM-dd HH:mm:ss
			tm = preferences.getString(pageName, sdf.format(new Date()));
		}
		return tm;
	}
}
