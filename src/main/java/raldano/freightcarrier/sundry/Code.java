/*
 * Constants shared across the app: activity request and result codes, and Intent extra keys.
 */
package raldano.freightcarrier.sundry;

public interface Code {//常值定义
	 //ACT跳转码
	 public  static final int ACT_START_REQUESTCODE=128;
	 public  static final int ACT_RETURECODE_OK=129;
	 public  static final int ACT_RETURECODE_ERROR=130;
	 public  static final int ACT_RETURECODE_OTHER=131;
	 /**
	  * Request codes are offsets from 128, running from 132 for login to 136 for password reset,
	  * so they stay clear of the result codes 129 to 131.
	  */
	 public  static final int ACT_REQUESTCODE_LOGIN=ACT_START_REQUESTCODE+4;
	 public static final int ACT_REQUESTCODE_REGIST=ACT_START_REQUESTCODE+5;
	 public static final int ACT_REQUESTCODE_PASSFIND=ACT_START_REQUESTCODE+6;
	 public static final int ACT_REQUESTCODE_PASSMODIFY=ACT_START_REQUESTCODE+7;
	 public static final int ACT_REQUESTCODE_PASSRESET=ACT_START_REQUESTCODE+8;
	 //Intent数据键值
	 public static final String INTENT_DATA_STRING="stringData";
     public static final String INTENT_DATA_INT="intData";

}
