/*
 * Collects the shared-preference keys, flags and limits used across the app, and declares the
 * three getters an implementing class must supply to describe the running client. The login code
 * reads and writes the account keys here: auto login, kept username, kept password and the login
 * flag. It also compares the user state against LOG_OFF and LOG_IN.
 */
package com.weltetia.common.constant;

public interface IConstants {
    /**
     * Kind of device the client runs on, as returned by getClientType; the declared order PHONE,
     * TV, PAD fixes each constant's ordinal.
     */
    enum ClientType {
        PHONE, //手机客户端
        TV, //tv
        PAD; //pad

        private ClientType() {
        }
    }


    public static final String JD_SHARE_PREFERENCE = "jdAndroidClient";

    /**
     * LoginControl.saveUser writes these keys together, and queryUser reads them back with false
     * or empty-string defaults. A saved user with auto login on always has both keep flags stored
     * as true too.
     */
    public static final String AUTO_LOGIN = "autoLogin";

    public static final String KEEP_USERNAME = "keepUsername";

    public static final String KEEP_PASSWORD = "keepPassword";

    public static final String USERNAME = "username";

    public static final String ENCRYPT_KEY = "jd_key4";

    public static final String PASSWORD = "password";

    /**
     * LOGIN and LOGIN_FLAG hold the same string, so both name one preference entry; setLoginUser
     * puts true here when a user is set and removes it when the user is cleared.
     */
    public static final String LOGIN = "login";

    public static final String JD_WIDGET_DELETED_FLAG = "jd_widget_deleted";

    public static final String ADD_SHORT_CUT_FLAG = "add_short_cut_flag";

    public static final String RESTORE_FLAG = "restore";

    public static final String LOGIN_FLAG = "login";

    public static final String POST_TO_CONFIRM_SUCCESS_FLAG = "post_order_confrim_flag";

    public static final String SHARED_PREFERENCES_CAMERA_DIR = "cameraFilePath";

    public static final String SHARED_PREFERENCES_CAMERA_PHOTO_TYPE = "photoType";

    public static final String SHARED_PREFERENCES_CAMERA_PHOTO_INDEX = "photoTypeIndex";

    /**
     * 消息推送中间服务service的唯一标识名称
     **/
    public static final String SERVICE_TO_ACTIVIATE_MESSAGE = "message";

    public static final String SHARED_PREFERENCES_NEXT_PUSH_MSG_TASK_TIME = "nextPushMsgTaskTime";

    public static final String SHARED_PREFERENCES_NEXT_PUSH_MSG_TASK_DELAY_TIME = "nextPushMsgTaskDelayTime";

    /**
     * LoginUser.UserState starts at LOG_OFF, and hasLogin is true only when it equals LOG_IN, so
     * any other value counts as logged out.
     */
    public static final int LOG_OFF = 0;

    public static final int LOG_IN = 1;

    public static final String SHARED_PREFERENCES_MSG_SLIENCE_TIME_TOGGLEBUTTON = "msg_auto_slience_time_key";//记录定时提示设置开关

    public static final String SHARED_PREFERENCES_MSG_AUTO_UN_PUSH_TIME_KEY = "msg_auto_update_switch";//记录定时提示设置开关

    public static final String SHARED_PREFERENCES_MSG_HAS_BIND = "msg_auto_has_bind";//用于判断用户是否成功建立绑定关系
    public static final String SHARED_PREFERENCES_MSG_DEVICE_TOKEN = "msg_auto_device_token";//用于标识设备的deviceToken,用于服务器对设备进行唯一性定位

    public static final String LASTE_MESSAGE_READ_TIME = "lasteMessageReadeTime";

    /**
     * 系统消息--消息激活
     */
    public static final int MESSAGE_TYPE_REACTIVATION = 4;

    /**
     * 系统消息--消息激活间隔天数
     */
    public static final String SHARED_PREFERENCES_REACTIVATION_INTERVAL_DAYS = "remindertime";

    /**
     * 系统消息--消息激活预警触发时间
     */
    public static final String SHARED_PREFERENCES_REACTIVATION_ALARM_TRIGGER_AT_TIME = "reActivationTriggerAtTime";

    /**
     * 免打扰开始时间（晚上10点）
     */
    public static final int PUSH_MESSAGE_SILENCE_START_TIME = 22;

    /**
     * 免打扰结束时间（早上7点）
     */
    public static final int PUSH_MESSAGE_SILENCE_END_TIME = 7;

    /**
     * 不能通知的间隔开始（9点）
     */

    public static final int NOT_NOTIFICATION_HOUR_MIN = 9;

    /**
     * 不能通知的间隔结束（21点）
     */

    public static final int NOT_NOTIFICATION_HOUR_MAX = 21;

    /**
     * 单个商品的最大购买数量
     */
    public static final int MAX_SINGLE_PROD_COUNT = 1000;

    /**
     * 购买商品类目的最大值
     */
    public static final int MAX_CART_PROD_COUNT = 50;

    public static final String JD_SHARE_PREFERENCE_PROVINCE_ID_MODE_1 = "PROVINCE_ID_MODE_1";

    public static final String JD_SHARE_PREFERENCE_CITY_ID_MODE_1 = "CITY_ID_MODE_1";

    public static final String REN_MIN_BI = "¥";

    public static final String HTTP_PREFIX = "http://";

    public static final String FEEDBACK_CONTACTS = "FEEDBACKER_CONTACT";

    public static final String ASSETS_CACHE_DIRECT_NAME = "jdcache";

    /**
     * Implementers report the client kind, a numeric platform code and a client name; nothing here
     * limits the platform code's range.
     */
    public ClientType getClientType();

    public int getPlatform();

    public String getClientName();

}
