/*
 * Holds the app's shared strings and numbers as interface fields, which Java makes public, static
 * and final, so a class that implements the interface can use them without qualification, as
 * FreightCarrierApp does. Every endpoint URL is HOST plus a path. The key names and code values
 * are what requests send and what responses are read by: for example, emitAddress posts CYZID to
 * CYZ_EMIT_ADDRESS and compares the reply's STATE with SUCCESS. All values are fixed once, when
 * the interface is initialized.
 */
package raldano.freightcarrier;

public interface Constants {
	/**
	 * The only field written as static final without public, but interface fields are implicitly
	 * public static final, so it behaves like every other constant here.
	 */
	static final float GOLDEN_RATIO = 0.618f;
	//http address
	public final String HOST = System.getProperty("ylgj.host", "http://203.0.113.10:8080/ylgj");
	//http address for user
	public final String _LOGIN = HOST + "/user/login";
	public final String LOGOUT = HOST + "/user/logout";
	public final String _GETUNPUSHEDMESSAGE = HOST + "/user/get_unpushed_message";
	public final String GETUNREADMSGCNT = HOST + "/user/getUnreadMsgCnt";
	public final String _IS_READ_MESSAGE = HOST + "/user/is_read_message";
	public final String _MESSAGE = HOST + "/user/message";
	/**
	 * A value, not a key: unlike USERTYPE further down, which is the key "userType", this holds
	 * the code "0".
	 */
	public final String _USERTYPE = "0";
	public final String CYZ_GET_REQMENT = HOST + "/order/cyz/getRequirement";
	
	public final String _MODIFY_PASSWORD = HOST + "/user/modify_password";
	//http address for cyz
	public final String _REGISTER = HOST + "/user/register";
	public final String _MODIFY_BASEINFO = HOST + "/user/cyz/modify_baseInfo";
	public final String _VCODE = HOST + "/user/vcode";
	public final String _RESET_PASSWORD = HOST + "/user/cyz/reset_password";
	public final String _FORGOT_PASSWORD = HOST + "/user/cyz/forgot_password";
	
	public final String _VIEW_BASEINFO = HOST + "/user/cyz/view_baseInfo";
	//http address for location
	public final String CYZ_EMIT_ADDRESS = HOST + "/location/cyz/saveAddress";
	//http address for bid(货源）
	public final String _SOURCEINFODETAIL = HOST + "/order/requirement/detail";
	//http address for upgrade
	public final String _GETVERSION = HOST +"/user/getVersion";
	//http address for account
	public final String ACCOUNT = HOST +"/order/cyz/account";
	//http address for bid（订单）
	public final String _SOURCEINFO = HOST + "/order/requirement/search";
	public final String _FORGETPASSWORD_VCODE = HOST + "/user/forgot_password/vcode";
	public final String _UPLOAD_PIC = HOST + "/user/upload/cyz/upload_pic";
	public final String _ALLBID = HOST + "/order/cyz/all_bid";
	public final String _AVAILABLEBID = HOST + "/order/cyz/available_bid";
	public final String _MYBID = HOST + "/order/cyz/my_bid";
	public final String _DETAILS = HOST + "/order/cyz/cyz_view_bid_detail";
	public final String _DOBID = HOST + "/order/cyz/do_bid";
	public final String _LOADING_GOODS = HOST + "/order/cyz/loading_goods";
	public final String _DELIVER_GOODS = HOST + "/order/cyz/deliver_goods";
	public final String _GETORDERBYID = HOST + "/order/getOrderById";
	public final String _COMMENT = HOST +"/comment/cyz/comment";
	public final String _COMMENT_TO_ME = HOST + "/comment/cyz/to_me";
	public final String _COMMENT_FROM_ME = HOST + "/comment/cyz/from_me";
	//follow
	public final String _FOLLOW = HOST + "/user/follow";
	public final String _FOLLOW_LIST = HOST+"/user/follow_list";
	

	public final String GET_DELIVERYBID = HOST + "/order/cyz/needDeliveryBid";
	
	
	/**
	 * Status codes are compared as strings against a response's STATE field. FreightCarrierApp
	 * treats anything not equal to SUCCESS, FAILED included, as a failure.
	 */
	public final String SUCCESS="0";
	public final String FAILED = "1";
	
	//time out  limit
	public final int REQUEST_TIMEOUT_LIMIT = 60*1000;
	/**
	 * Holds the same string as PAYTOTAL further down, so either name produces "payTotal".
	 */
	public final String PATTOTAL = "payTotal";
	public final String GOODSNAME = "goodsName";
	public final String ORDERWEIGHT = "orderWeight";
	//order type to post
	public final String ORDERSTATE_COMPLETE = "3";
	public final String ORDERSTATE_HOST_GOT = "4";
	public final String ORDERSTATE_ARRIVED = "2";
	public final String ORDERSTATE_DELIVERED = "1";
	public final String ORDERSTATE_NOT_DELIVER = "0";
	
	/**
	 * Three validation codes, "0" to "2", kept as strings like the other codes.
	 */
	public final String UNVALIDATE = "0";
	public final String VALIDATING = "1";
	public final String VALIDATED = "2";
	
	/**
	 * From here to REMARK are field names as they appear in JSON. A constant's name does not
	 * always match its wire name: CARDNUM is "accountId" and CARDNAME is "accountName", so check
	 * the value when matching server fields.
	 */
	public final String ID = "id";
	public final String CYZNAME = "cyzName";
	public final String BUSINESSNAME = "businessName";
	public final String TEL = "tel";
	public final String ADDRESS = "address";
	public final String IDENTITYCARD = "identityCard";
	public final String IDENTITYCARDBACKSIDE = "identityCardBackside";
	public final String DRIVERLICENSE = "driverLicense";
	public final String CARLICENSE = "carLicense";
	public final String DCARD = "dCard";
	public final String CARDNUM = "accountId";
	public final String CARDNAME = "accountName";
	public final String BANKNAME = "bankName"; 
	public final String VALIDATECODE = "validateCode";
	public final String INVATICODE = "invatiCode";
	public final String IDIMG = "idImg";
	public final String IDIMGSIDE = "idImgBackside";
	public final String DRIVERLICENSEIMG = "driverLicenseImg";
	public final String CARLICENSEIMG = "carLicenseImg";
	public final String CARFRONTIMG = "carFrontImg";
	public final String CARSIDEIMG = "carSideImg";
	public final String CAROWNER = "carOwner";
	public final String CARTYPE = "carType";
	public final String CARLOAD = "carLoad";
	public final String CARVOLUME = "carVolume";
	public final String CARLENGTH = "carLength";
	public final String REMARK = "remark";
	
	//response content
	public final String FLAG = "flag";
	public final String ARRIVELIMIT = "arriveLimit";
	public final String ISCOMMENT = "isComment";
	public final String COMMENT_STATE = "0";
	public final String BIDS = "bids";
	public final String USER = "user";
	public final String USERID = "userId";
	public final String USERTYPE = "userType";
	public final String FROMUSERID = "fromUserId";
	public final String TOUSERID = "toUserId";
	public final String QYCONTACT = "qyContact";
	public final String CONTACT = "contact";
	public final String FBZID = "fbzId";
	public final String FBZTEL = "fbzTel";
	public final String ORDERPRICE = "orderPrice";
	public final String STARTLATITUDE = "startLatitude";
	public final String ORDERSTATE = "orderState";
	public final String STARTADDRESSDETAIL = "startAddressDetail";
	public final String USERSTATE = "userState";
	public final String REGISTERTIME = "registerTime";
	public final String VOLUME = "volume";
	public final String WEIGHT = "weight";
	public final String RESPONSE = "response";
	/**
	 * Named TURNESS, but the key it produces is "trueness".
	 */
	public final String TURNESS = "trueness";
	public final String COMMENTDATE = "commentDate";
	public final String COMMENTS = "comments";
	public final String COMMENTSCORE = "commentScore";
	public final String COMMENTTRUNESS = "commentTrueness";
	public final String COMMENTSERVICE = "commentService";
	public final String COMMENTPAY = "commentPay";
	public final String COMMENTCONTENT = "commentContent";
	public final String COMMENTRESPONSE = "commentResponse";
	public final String RESPONSESCORE = "responseScore";
	public final String CYZID = "cyzId";
	public final String CYZBASEINFO = "cyzBaseInfo";
	public final String REQUIREMENTS = "requirements";
	public final String REQUIREMENTID = "requirementId";
	public final String REQUIREMENTDETAIL = "requirementDetail";
	public final String STATE = "state";
	public final String GOODSWEIGHT = "goodsWeight";
	public final String BIDDETAIL = "bidDetail";
	public final String BIDSTATE = "bidState";
	public final String GOODSVOLUME = "goodsVolume";
	public final String RECEIPTCODE = "receiptCode";
	public final String NAME = "name";
	public final String BIDID = "bidId";
	public final String BIDWEIGHT = "bidWeight";
	public final String PASSWORD = "password";
	public final String OLDPASSWORD = "oldPassword";
	public final String NEWPASSWORD = "newPassword";
	public final String MESSAGELIST = "messageList";
	public final String MESSAGE = "message";
	public final String UNREADMSGCNT = "unReadMsgCnt";
	public final String TYPE = "type";
	public final String CONTENT = "content";
	public final String PIC = "pic";
	public final String TOTAL = "total";
	public final String ORDERID = "orderId";
	public final String TRADENUM = "tradeNum";
	
	public final String SCORE = "score";
	public final String PAY = "pay";
	public final String PRICETYPE = "priceType";
	public final String FOLLOWS = "follows";
	public final String FOLLOWID = "followId";
	public final String FOLLOWEDID = "followedId";
	public final String FOLLOWSTATE = "followState";
	public final String STARTDATE = "startDate";
	public final String PAYTOTAL = "payTotal";
	/**
	 * Paging keys; only the names live here, and callers choose the numbers sent with them.
	 */
	public final String LIMIT = "limit";
	public final String PAGENUMBER = "pageNumber";
	
	public final String ARRIVEUSERNAME = "arriveUsername";
	public final String ARRIVEPHONE = "arrivePhone";
	public final String ARRIVEADDRESSDETAIL = "arriveAddressDetail";

	public final String DELIVERUSERNAME = "deliverUsername";
	public final String DELIVERUSERPHONE = "deliverPhone";
	/**
	 * Same string as DELIVERUSERNAME, so both constants address the "deliverUsername" field.
	 */
	public final String DELIVERHOST = "deliverUsername";
	

	public final String STARTADDRESS = "startAddress";
	public final String ARRIVEADDRESS = "arriveAddress";
	public final String DELIVERTIME = "deliverTime";
	public final String CARFRONT = "carFront";
	public final String CARSIDE = "carSide";
	public final String FINISHWEIGHT = "finishWeight";
	public final String VHEIGHT = "vheight";
	public final String VLENGTH = "vlength";
	public final String VWIDTH = "vwidth";	
	public final String LATITUDE = "latitude";
	

	public final String LICENSE = "license";
	public final String CREATEDATE = "createDate";
	public final String BIDVOLUME = "bidVolume";
	public final String PRICE = "price";

	public final String VCODE = "vcode";
	/**
	 * Same value as CARTYPE; either name gives "carType".
	 */
	public final String CARYTYPE = "carType";

	public final String ARRIVEADDRESSLINE = "arriveAddressLine";
	public final String FBZNAME = "fbzName";
	
	public final String STARTADDRESSLINE ="startAddressLine";
	public final String LINE = "line";
	//http address for feedback
	public final String FEEDBACK = HOST + "/user/feed_back";
	public final String PARAM = "param";

	/**
	 * A fully qualified class name kept as text, so moving or renaming that service class leaves
	 * this string unchanged unless it is edited by hand.
	 */
	public final String PROCESSGUIDANCESERVICE = "raldano.freightcarrier.android.service.ProcessGuidanceService";
	
	/**
	 * The string "1" also equals FAILED, ORDERSTATE_DELIVERED and VALIDATING, so a comparison
	 * against it cannot tell those apart by value alone.
	 */
	public final String HAVEDELEVERORDER = "1";
	
	
}
