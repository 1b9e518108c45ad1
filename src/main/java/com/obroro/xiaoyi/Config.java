/*
 * Holds app-wide constants: a base URL ending in an open query parameter, relative endpoint paths,
 * preference and extra keys, API result codes as strings, and a code-to-message table that the
 * base activities consult when a response carries no message of its own. Most values are final,
 * but several are plain mutable statics, so any code can reassign them at run time and the new
 * value is then seen app-wide.
 */
package com.obroro.xiaoyi;

import java.util.Map;
import java.util.TreeMap;

/**
 * APP配置类
 */
public final class Config {
	/**
	 * Ends with an empty query parameter, so a relative path such as GET_CARD_INFO can be appended
	 * directly to form a complete request address.
	 */
	public final static String BASE_URL = "https://api.service.example/index.php?s=";
	public static final String WX_ORDER_NO = "wx_order_no";
	/**
	 * Ends with "file=", so it only becomes a usable page address once a file name is appended.
	 */
	public static final String BASE_WEB_URL = "http://api.service.example/index.php?s=/home/Notice/index.html&file=";

	/**
	 * API result codes are kept as strings, so they must be compared with equals against a
	 * response code string, not numerically.
	 */
	public static final String API_CODE_LACK_MONEY = "10048";

		/**
		 * These three paths are non-final, unlike most endpoints here, so they can be changed at
		 * run time.
		 */
		public static String GET_CARD_INFO = "/Home/User/getUserCard.html";
		public static String GET_CARD_LIST = "/Home/User/getCardList.html";
		public static String GET_CARD_RECORD = "/Home/User/myCard.html";
	// 充值相关配置
	public static int[] payItems;

	public static final double MOVE_DISTANCE = 300;
	public static String p2_LogId = "p2_LogId";
	public static final int SEARCH_ZOOM = 20;

	public static final String COUPON_SIZE = "coupon_size";
	public static final String LOGIN_FLAG = "login_flag";
	public static final String FIRST_FLAG = "first";
	public static final String BOOK_FLAG = "book_flag";
	public static final String BOOK_NUM = "book_number";
	public static final String USER_INFO = "user_info";
	public static final String USER_ID = "user_id";
	public static final String USER_PHONE = "user_phone";
	public static final String B_KEY = "KEY";
	public static final String B_MAC = "MAC";
	public static final String RIDING_STATUS = "riding_status";

	public static final String USER_TREAY = "user_agr";
	public static final String PAY_TREAY = "recharge_agreement";
	public static final String DEPOSITE_INTRODUCE = "deposit_fare";

    public static String CREDIT_STATEMENT = "credit_agreement";
	public static final String ABOUT_QFQ = "about_camel";
	public static final String API_CODE_OK = "10000";
	public static final String API_CODE_ORDERED = "10047";
	public static final String DENUMBER = "denumber";

	public static final String GET_RECHARGE_AMOUNTS = "/home/User/getReList.html";
	// 押金余额相关
	public static final String PREF_USER = "user";
	public static final String FOREGIFT = "foregift";
	public static final String EXPENSE_DETAIL = "/Home/User/getPayMent.html ";
	public static final String GET_PAY_DETAIL = "/Home/User/rechargeDetails.html";
	public static final String GET_DEPOSIT_DETAIL = "/Home/User/refundDetails.html";

	public static final String REFUND_TYPE = "refund_type";
	/**
	 * Page size used for paged list requests: 20 items per page.
	 */
	public static final int I_DEFAULT_PAGE_COUNT = 20;

	public static final String API_CODE_USED = "10087";

	public static final String GET_BYCYCLE_MAC = "/home/Lock/getBicycleInfo.html";
	public static final String GET_BYCYCLE_PERMISION = "/home/Lock/checkOpenAuth.html";
	public static final String GET_CREATE_B_ORDER = "/home/Lock/addLog.html";
	public static final String FINISH_B_ORDER = "/home/Lock/upLogByClose.html";
	public static final String UPDATE_B_ORDER = "/home/Lock/upLogByOpen.html";
	public static final String GET_PRICE_BASE_TIME = "/home/User/getBicyclePrice.html";

	/**
	 * A compile-time constant false, so any code guarded by it is never executed in this build.
	 */
	public static final boolean showLog = false;

	/**
	 * The reference is final but the TreeMap itself can still be modified; a lookup for an
	 * unlisted code returns null, and dialogApi/toastApi then show nothing at all.
	 */
	public final static Map<String, String> raCodeMsg = new TreeMap<>();
	public static final String AlIPAY = "1";
	public static final String SYSTEM = "2";
	public static final String WXPAY = "3";
	public static final String CERTIFICATION = "0";
	
	/**
	 * Defaults to false until some code sets it.
	 */
	public static boolean showMessageMain;
	
	public static String return_deposite_way="return_deposit_way";
	public static String recharge="vehicle_recharge";
	
	/**
	 * Unlike showMessageMain, this flag starts as true.
	 */
	public static boolean showSerch=true;
    static {
		// Runs once when the class loads; "10010" is the only code given fallback text here, so
		// every other code relies on the response's own codeMsg.
		raCodeMsg.put("10010", "发送失败");
	}
}
