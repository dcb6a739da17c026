/*
 * Shared constants: a log tag, the charset used for file text, a directory name, the
 * SharedPreferences file name, the preference keys for login data and a set of page names.
 */
package raldano.freightcarrier.dao;

public interface DataCache {
	String TAG = "DB";
	String CHARSET = "utf-8";
	String DIR = "/Decoration";
	public String SHAREDPREFERENCE = "Decoration";
	
	public interface LoginInfo{
		String TELEPHONE = "telephone";
		String PASSWORD = "password";
		String CYZID = "cyzId";
		String USERSTATE = "userState";
		String MSGCNT = "msgCnt";
	}
	
	public interface PageName{
		public String BID = "bid";
		public String MYPROS = "mypros";
		public String PROPROCESS = "proprocess";
		public String WORKER = "worker";
		public String CASE = "case";
		public String ONBIDDING = "onbidding";
	}
}
