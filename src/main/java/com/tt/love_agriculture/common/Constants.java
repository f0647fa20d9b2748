/*
 * Gathers app-wide values in static fields: key names for stored login and user data, token
 * parameter names, HTTP result codes, verification-code timing, server URLs, and activity request
 * codes. The final fields are fixed at compile time. The non-final public static Strings act as
 * shared global state that any class may reassign, so their value at any moment depends on which
 * code wrote them last.
 */
package com.tt.love_agriculture.common;

/**
 * 常量
 */
public class Constants {
    public static final String SERVICE_PHONE = "010-12345678";
    public static final String REAL_NAME = "realName";
    public static final String USER_ID = "userId";
    public static final String USER_PHONE = "phone";
    public static final String USER_PWD = "pwd";
    public static final String TOKEN = "token";
    public static final String VERIFIED_STATUS = "verifiedStatus";
    //已认证的企业号注册日期
    public static final String REG_TIME = "regTime";

    public static final String PARAM_OPEN_ID = "openid";
    public static final String PARAM_ACCESS_TOKEN = "access_token";
    public static final String PARAM_EXPIRES_IN = "expires_in";
    public static final String LOG_TAG = "agri_tag";
    //http response code
    public static final int RESPONSE_SUCCRESS = 200;
    public static final int RESPONSE_TOKEN_ERROR = 204;
    public static final int RESPONSE_SERVER_INTERNAL_ERROR = 500;

    /**
     * Both are in milliseconds: a 1000 ms tick over a 60000 ms total gives 60 ticks for a
     * verification-code countdown.
     */
    public static final int VERICODE_TIME_INTERVAL = 1000;
    public static final int VERICODE_TOTAL_TIME = 60000;
    public static final String BASE_H5_URL = "http://www.agri-service.example/";
    /**
     * Private, so only the endpoint constants below expose it; each URL is this prefix plus a
     * controller/action path, so changing the host here changes every endpoint at once.
     */
    private static final String BASE_URL = "http://www.agri-service.example/app/index.php/";
    public static final String LOGIN_URL = BASE_URL + "Driver/driverLogin";
    public static final String START_WORK_URL = BASE_URL + "Driver/startWork";
    public static final String PASSENGER_LIST_URL = BASE_URL + "Driver/passengerList";
    public static final String GET_WORK_URL = BASE_URL + "Driver/getWork";
    public static final String FINISH_WORK_URL = BASE_URL + "Driver/finishWork";
    public static final String GET_WORK_DONE_URL = BASE_URL + "Driver/getWorkDone";
    public static final String UPLOAD_LOCATION_URL = BASE_URL + "Driver/uploadLocation";
    /**
     * Module identifiers for register, reset-password and login; they are not final, so any code
     * can overwrite them.
     */
    public static String REGISTER_SERVICE_MODULE = "REG";
    public static String RESETPWD_SERVICE_MODULE = "MODIFYPWD";
    public static String LOGIN_SERVICE_MODULE = "LOGIN";

    /**
     * Start empty and are filled at runtime; as mutable statics they keep their last value until
     * reassigned or the process ends.
     */
    public static String filePath = "";
    public static String faceFilePath = "";
    public static String pic_uuid = "";
    public static String zjpic_uuid = "";
    public static String idcard_front_pic_uuid = "";
    public static String idcard_back_pic_uuid = "";
    public static String idcard_qualification_pic_uuid = "";
    public static String idcard_logo_pic_uuid = "";
    public static String idcard_yyzz_pic_uuid = "";
    public static String BAI_DU_KEY = "你的AppKey";
    public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static String WEIXIN_APP_ID = "你的AppID";
    public static String WEIXIN_APP_SECRET = "你的APP_SECRET";




    public static final String LOGIN_INFO = "login_info";
    public static final String ORDERS = "orders";

    /**
     * Paired request and response codes for choosing a shop type; the two values are consecutive,
     * so each can be told apart.
     */
    public static final int REQUEST_SELECT_SHOP_TYPE = 0x3e8;
    public static final int RESPONSE_SELECT_SHOP_TYPE = 0x3e9;
}
