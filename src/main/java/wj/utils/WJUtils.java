/*
 * Holds the integer action numbers that Java and the native game layer use to address each other,
 * plus the bridge methods that carry those messages both ways. Calls that need a string back go
 * through cpp_action_retstring, which asks the game modules one by one on the calling thread. Void
 * calls go through cpp_actionvoid or cpp_actionvoid_callback, which post to a handler and hand the
 * message to every module. The static tag is the shared state: the posted task stores the incoming
 * tag before the modules run, and the two-argument send overloads read it back when they reply.
 * Replies leave through sendMessageToCpp, which picks the Unity bridge or the native cppcallback
 * depending on GameUtils.isUnityGame.
 */
package wj.utils;

import android.os.Handler;

import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.GameUtils;

/**
 * 和Cpp交互的对应常量
 */
public final class WJUtils {

    /**
     * Fetched once, when the class is first initialized, so ModuleProvider and its application
     * must already exist by then. Every message passed to cpp_actionvoid or
     * cpp_actionvoid_callback is posted to this handler, which runs it later in posting order
     * rather than on the caller's stack.
     */
    private static Handler handler = ModuleProvider.get().getApplication().getMainHandler();

    // -----------------------------------
    // 以下ACTION_VOID_常量定义的 要返回值类型必须 为 void 类型
    // -----------------------------------

    public static final int _ACTION_VOID__SHOW_GDPR_DIALOG = 1310;
    public static final int _ACTION_VOID_ASSETS_FILE_EXIT = 3771;
    public static final int _ACTION_VOID_ASSETS_READ_FILE = 3772;
    public static final int _ACTION_DOWNLOAD = 99999; // 模拟下载
    public static final int ACTION_RETSTR_YIFAN_QUERY_CODE = 50002;//弈帆查询兑换码
    public static final int ACTION_RETSTR_YIFAN_ACTIVATE_CODE = 50003;//弈帆激活兑换码接口
    public static final int ACTION_RETSTR_YIFAN_REDEEM_INIT_ALL = 50004;//弈帆通过Cpp传递数据,此方法要求Cpp自己解析Json.
    public static final int ACTION_RETSTR_YIFAN_REDEEM_INIT_SINGLE = 50005;//弈帆通过调用多次此方法,不用解析Json.
    public static final int _ACTION_VOID_REQUEST_PERMISSION = 6001;//请求存储权限
    public static final int _ACTION_VOID_CALLBACK_REQUEST_PERMISSION = 6002;//回调 请求存储权限
    /**
     * The 6000–6002 block mixes kinds: the RETSTR value expects a string answer through
     * cpp_action_retstring, while the two VOID values are delivered as void messages.
     */
    public static final int _ACTION_RETSTR_HAS_PERMISSION = 6000;
    public static final int _ACTION_VOID_PLATFORM_GAME_PROMO = 7000;//平台游戏促进接口,for 云野
    /**
     * Equal to _ACTION_VOID_PLATFORM_GAME_PROMO (7000), so a module comparing against either name
     * matches the same incoming number.
     */
    public static final int _ACTION_VOID_SHOW_FEED_LIST_AD = 7000;//信息流广告接口,for 拾客
    public static final int _ACTION_VOID_HIDE_FEED_LIST_AD = 7001;//隐藏信息流广告接口,for 拾客
    public static final int _ACTION_VOID_START_FEEDLIST = 7004;//启动开屏广告接口,for 云野
    public static final int _ACTION_VOID_START_BANNER = 7010;
    public static final int _ACTION_VOID_SET_MAX_USERID = 7031;//设置max的sdk id
    public static final int _ACTION_RETSTR_MAX_SDK_INITED = 7050;//sdk是否初始化完成
    public static final int _ACTION_VOID_FIREBASE_LOGIN_OUT = 7552;
    public static final int _ACTION_VOID_CALLBACK_AD_REVENUE = 188;//广告的收益,for appsflyer,adjust
    public static final int _ACTION_VOID_CALLBACK_GETUSERINFO = 10007;//获取用户信息
    public final static int _ACTION_VOID_CALLBACK_GETUSERINFO_SUCCESS = 10008;//获取用户信息成功
    public final static int _ACTION_VOID_CALLBACK_GETUSERINFO_FAILED = 10009;//获取用户信息失败
    public final static int _ACTION_FIREBASE_ANALYTIC = 7110;
    public final static int _ACTION_VOID_CALLBACK_LOGIN = 10004;//登录
    public final static int _ACTION_VOID_CALLBACK_LOGIN_SUCCESS = 10005;//登录成功
    public final static int _ACTION_VOID_CALLBACK_LOGIN_FAILED = 10006;//登录失败
    public final static int _ACTION_RETSTR_GET_SP_ALL_KEY = 147;
    /**
     * Same number, 131, as _ACTION_RETSTR_GET_SYSTEM_LOCALE; the value alone does not separate
     * them, only the bridge method that carries it.
     */
    public static final int _ACTION_VOID_CALLBACK_SHOW_GDPR_DIALOG = 131;//显示gdpr
    public static final int _ACTION_VOID_MOREGAME_BUTTON_SHOW = 145;
    public static final int _ACTION_VOID_MOREGAME_BUTTON_CLICK = 146;
    public static final int _ACTION_VOID_CALLBACK_BANNER_START = 153;
    public static final int _ACTION_VOID_CALLBACK_BANNER_STOP = 154;
    public static final int _ACTION_VOID_FACEBOOK_LOGIN = 7551;
    public static final int _ACTION_VOID_GOOGLE_LOGIN = 7550;
    public static final int _ACTION_VOID_REMOVE_SPLASH = 222;//去除启动图



    /// OpenGL message - to stop its rendering
    public static final int _UNITY_ACTION_VOID_APP_ENTER_BACKGROUND = -1000;
    /// OpenGL message - to continue its rendering
    public static final int _UNITY_ACTION_VOID_APP_ENTER_FOREGROUND = -1001;

    public static final int ACTION_VOID_OPEN_URL = 1;
    public static final int ACTION_VOID_SENDMAIL = 2;
    public static final int ACTION_VOID_CALLBACK_DIALOG_YESNO = 3;//对话框 确定 取消
    public static final int _ACTION_VOID_CALLBACK_ARCAMERA = 30;//ARCamera 调起相机
    public static final int ACTION_VOID_SHOWINFO = 4;
    public static final int ACTION_VOID_RESCAN_ALBUM = 6;
    public static final int ACTION_VOID_CALLBACK_DIALOG_OK = 7;//对话框 确定

    // 分享图片到facebook,该消息由MainActivity回调到cpp
    public static final int ACTION_VOID_UPLOAD_PHOTO_FACEBOOK = 8;

    // 内购消息
    public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE = 11; //Cpp通知java,内购的产品id
    public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE_FAIL = 129; //java通知cpp,内购的状态

    // Banner消息
    public static final int _ACTION_VOID_SHOW_ADS = 12;
    public static final int _ACTION_VOID_HIDE_ADS = 13;

    public static final int ACTION_VOID_AWARD_SHOW_DIALOG = 29;

    // 加载进度条
    public static final int ACTION_VOID_DIALOG_SHOW_WAITING = 9;
    public static final int ACTION_VOID_DIALOG_HIDE_WAITING = 10;

    // 游戏初始化完成
    public static final int ACTION_VOID_GAME_INIT_COMPLETE = 14;

    // 清理内存,删除掉未使用的Cocos2d资源TextureCache/SpriteFrameCache...
    public static final int _ACTION_VOID_REMOVE_UNUSED_TEXTURES = 15;

    // 放弃所有通知,推出应用
    public static final int ACTION_VOID_CONFIRM_QUIT = 16;

    public static final int ACTION_VOID_RESCAN_MEDIA_FILE = 17;

    // CompassBI部分消息
    public static final int ACTION_RETSTR_GET_THISAPP_VERSION_NAME = 18;//返回当前App的版本

    public static final int _ACTION_VOID_MOREGAME_SHOW_BUTTON = 19;//开启 Android 端的 更多游戏
    public static final int _ACTION_VOID_MOREGAME_HIDE_BUTTON = 20;//关闭 Android 端的 更多游戏

    /**
     * Private, so only code inside this class can name these, but modules still receive the raw
     * number if the native side sends it.
     */
    private final static int ACTION_VOID_ADJUST_EVENT = 4001;
    private final static int ACTION_JSON_ADJUST_ATTRIBUTION = 4002;
    private static final int ACTION_ADJUST_GET_ADID = 4003;

    // chartboost部分消息定义
    public static final int ACTION_VOID_CHARTBOOST = 31;

    public static final int _ACTION_RETSTR_GET_ASSETS_FOLDER_FILES = 28;//获取Android APK的Assets目录下某个文件夹下所有文件名
    public static final int ACTION_VOID_CALLBACK_DIALOG_3BUTTONS = 27;//显示一个对话框 带3个按键
    public static final int _ACTION_VOID_GIFT_CODE_SHOW_DIALOG = 108;//显示礼品码弹框
    public static final int _ACTION_VOID_CALLBACK_GIFT_CODE_SUCCESS = 109;

    //更多游戏
    public static final int _ACTION_VOID_MOREGAME_SHOW_DIALOG = 25;//显示更多游戏对话框
    /**
     * Because the class is final it has no subclasses, so protected here works the same as package
     * access within wj.utils.
     */
    protected final static int _ACTION_VOID_MOREGAME_UPDATE = 21;//更多游戏 更新接口

    public static final int _ACTION_VOID_MOREGAME_SET_FOLDER = 24;//Compass更多游戏 MoregameSetFolder 相关接口
    protected final static int _ACTION_RETSTR_ISADSREMOVED = 39;

    public static final int _ACTION_VOID_CALLBACK_MOREGAME_SHOW = 68;
    public static final int _ACTION_VOID_CALLBACK_MOREGAME_CLOSE = 69;
    public static final int _ACTION_VOID_CALLBACK_MOREGAME_SELECTED = 70;
    protected static final int _ACTION_VOID_SET_MOREGAME_EVENT_CALLBACK_ON = 89;

    // Compass Android获取设备信息
    public static final int _ACTION_RETSTR_BACK_PRESSED = 32;//在返回键事件时调用Cpp,Java层的回调 不管对话框的弹出与取消
    public static final int ACTION_IOS_SAVEPHOTO_TO_ALBUM = 34;
    private static final int ACTION_VOID_IOS_SHARE_PHOTO = 71;
    public static final int ACTION_RETSTR_GET_DEVICE_OS_VERSION = 72;

    public static final int ACTION_RETSTR_GET_DEVICE_TYPE = 33;
    public static final int ACTION_RETSTR_TEMPORARY_PATH = 40;
    public static final int _ACTION_RETSTR_ADS_VISIBLE = 36;//AD相关
    public static final int _ACTION_RETSTR_ADS_REALLY_VISIBLE = 57;
    private final static int ACTION_RETSTR_IOS_CACHE_PATH = 44;
    protected final static int _ACTION_VOID_PREPARE_ADS_FULLSCREEN = 41;
    protected final static int _ACTION_VOID_SHOW_ADS_FULLSCREEN = 42;
    private final static int _ACTION_VOID_CALLBACK_INAPP_RESTORE = 37;
    public final static int _ACTION_VOID_REMOVE_ADS = 35;

    public final static int ACTION_VOID_UMENG = 43;

    // Facebook Share interface
    public final static int ACTION_SHARE = 29901;

    public final static int ACTION_VOID_CALLBACK_TALKING_START_RECORD = 45;//开始录音
    public final static int ACTION_VOID_TALKING_STOP_RECORD = 46;//停止录音
    public final static int ACTION_VOID_CALLBACK_TALKING_START_PLAY = 47;//开始播放语音
    public final static int ACTION_VOID_TALKING_STOP_PLAYING = 48;//停止播放语音

    public final static int ACTION_RETSTR_GET_ALBUM_PATH = 5;//android 相册路径转换
    public final static int ACTION_RETSTR_GET_DEVICE_ORIENTATION = 38;//Android 设备 屏幕水平放置方向

    // Adcolony Constants
    public final static int ACTION_RETSTR_ADCOLONY_IS_READY = 52;//广告是否准备好
    public final static int ACTION_VOID_ADCOLONY_PLAY_VIDEO = 51;//广告视频播放
    public final static int _ACTION_VOID_CALLBACK_ADCOLONY_REWARD = 53;
    public final static int _ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_START = 54;
    public final static int _ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_STOP = 55;

    public static final int _ACTION_VOID_CALLBACK_OFFERWALL = 91;
    public static final int _ACTION_RETSTR_IS_OFFERWALL_READY = 93;//判断OfferWall能否使用
    public static final int _ACTION_VOID_SHOW_OFFERWALL = 92;//展示OfferWall界面
    public static final int _ACTION_VOID_CHECK_OFFERWALL_REWARD = 96; //for offerwall reward checking

    // IAB Path
    public final static int REQUEST_CODE_GOOGLEPLAY_IAB = 3002;

    //通用选择&拍摄照片，用于头像，单张导入
    public final static int REQUEST_CODE_SELECT_PHOTO_FROM_ALBUM = 3003;
    public final static int REQUEST_CODE_SELECT_PHOTO_FROM_CAMERA = 3004;
    public final static int REQUEST_CODE_SHARE_PHOTO = 3005;
    public static final int _ACTION_OLD_DEVICE_ID = 7610;
    public static final int _ACTION_VOID_CHECK_SUBSRIPTION = 128;
    public static final int _ACTION_RETSTR_LAUNCHED_WITH_GAME_CENTER = 152;//是否从gamecenter起来的.
    public static final int _ACTION_RETSTR_REVIEW_STATUS = 151;//评价状态
    public static final int _ACTION_RETSTR_GET_MOREGAME_ENABLED = 79;//cpp层获取 是否开启更多游戏.
    public static final int _ACTION_RETSTR_GET_APK_SIGNATURES = 77;//cpp 获取 apk sign string.
    public static final int _ACTION_RETSTR_GET_PLATFORM_STORE_NAME = 78;//cpp 来获取即将要 跳转的目标的名字
    public static final int _ACTION_RETSTR_GET_ANDROID_PACKAGENAME = 73;
    public static final int _ACTION_RETSTR_SYSTEM_UPTIME = 80;
    public static final int _ACTION_RETSTR_FENVABEX_ANDROID_NATIVE_VERSION = 136;//库的版本号
    public static final int _ACTION_VOID_CALLBACK_PLAY_VIDEO = 90;//视频播放器

    public static final int _ACTION_VOID_CHECK_IAP_PURCHASE_FINISH = 137; //for cpp check if purchase finished
    public static final int _ACTION_VOID_CANDY_STORY = 75; //for candy story

    //Game 第三方 social center
    public static final int _ACTION_VOID_SOCIAL_WECHAT_LOGIN = 21201;//微信登录
    public static final int _ACTION_VOID_SOCIAL_QQ_LOGIN = 21202;//qq登录
    public static final int _ACTION_VOID_SOCIAL_FACEBOOK_LOGIN = 21203; //facebook登录
    public static final int _ACTION_VOID_SOCIAL_FACEBOOK_GET_FRIENDS = 21210;//facebook获取好友
    public static final int _ACTION_VOID_SOCIAL_FACEBOOK_GAME_REQUEST = 21211;//facebook game request
    public static final int _ACTION_VOID_SOCIAL_OPEN_FACEBOOK_PAGE = 21204; //打开转换的facebook页面
    public static final int _ACTION_VOID_SOCIAL_FACEBOOK_LOGOUT = 21205;//facebook logout
    public static final int _ACTION_VOID_SOCIAL_GOOGLE_LOGIN = 21206;//google login
    public static final int _ACTION_VOID_SOCIAL_GOOGLE_LOGOUT = 21207;// google logout
    public static final int _ACTION_VOID_RATE_CHECK_ONSTARTUP = 22;
    public static final int _ACTION_VOID_RATE_PROMPT = 23;
    public static final int _ACTION_RETSTR_GET_LOCALIZED_STR = 114;
    public static final int _ACTION_RETSTR_CHECK_NETWORK_AVAILABLE = 64;
    public static final int _ACTION_RETSTR_CHECK_WIFI_AVAILABLE = 104;
    public static final int _ACTION_VOID_SHOW_SHOW_SUBSCRIPTION_INFO = 130;
    public static final int _ACTION_RETSTR_GET_TIME_ZONE = 111;
    private static final int _ACTION_RETSTR_GP_OWNED_ENTITLEMENT = 149;
    public static final int _ACTION_RETSTR_GET_FENVABEX_CHANNEL = 126;
    public static final int _ACTION_VOID_FORPARENTS_SHOW_DIALOG = 63;

    public static final int ACTION_RETSTR_GET_IDFA_ORIGINAL = 105;
    public static final int ACTION_RETSTR_GET_DEVICE_OS_FULLNAME = 106;
    public static final int ACTION_RETSTR_GET_COMPASSBI_STYLE_DEVICE = 107;


    private static final int _ACTION_VOID_FIRST_TIME_RATE = 124;
    public static final int ACTION_RETSTR_GET_IDFV_ORIGINAL = 112;

    /**********
     ** 以下为 cpp 调用的 java 方法，需要有返回值，并且 java的返回值为String类型
     ***********/
    public static final int ACTION_GET_PRAISE_REWARD_PARAMS = 148;

    public static final int _ACTION_VOID_CALLBACK_SUBSCRIPTION = 127;
    public static final int _ACTION_VOID_CALLBACK_CANDY_STORY_CLOSED = 76;
    public static final int _ACTION_RETSTR_GDPR_CONSENT = 138;
    public static final int _ACTION_VOID_SHOW_FEEDLIST = 139;
    public static final int _ACTION_VOID_HIDE_FEEDLIST = 140;
    public static final int _ACTION_VOID_CALLBACK_FEEDLIST_SHOW = 141;
    public static final int _ACTION_VOID_CALLBACK_FEEDLIST_HIDE = 142;

    public static final int _ACTION_VOID_USE_REPLACEMENT_INTERSTITIAL = 143;//使用display插页广告时.使用facebook以及下面的广告商的广告替换.
    public static final int _ACTION_VOID_CALLBACK_MOREGAME_DATA_READY = 144;

    /**
     * 10001–10003 follow the same request, success, failed triple as 10004–10006 and 10007–10009.
     */
    public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE = 10001;
    public final static int _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE_SUCCESS = 10002;
    public final static int _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE_FAILED = 10003;

    public static final int _ACTION_RETSTR_GET_ADS_REAL_SIZE = 102;
    public static final int _ACTION_VOID_OUT_MEMORY_DIALOG = 10011;
    public final static int _ACTION_VOID_TRIM_MEMORY = 10010;//内存达到最低时，Java 回调给Cpp，让Cpp清理内存
    public static final int _ACTION_VOID_UI_IMPACT_FEEDBACK = 133;
    public static final int _ACTION_VOID_SET_GDPR_CONSENT = 132;
    /**
     * Shares 131 with _ACTION_VOID_CALLBACK_SHOW_GDPR_DIALOG above.
     */
    public static final int _ACTION_RETSTR_GET_SYSTEM_LOCALE = 131;
    public static final int _ACTION_RETSTR_LOCALE_COUNTRY_CODE = 134;


    public static final int _ACTION_RETSTR_GET_SYSTEM_LANGUAGE = 113;
    protected static final int _ACTION_VOID_HUAWEI_SYNC_IAP = 110;

    //ios gp 广告参数
    public static final int ACTION_RETSTR_GET_IFA = 65;
    public static final int ACTION_RETSTR_GET_MAC = 66;
    public static final int ACTION_RETSTR_GET_UDID = 67;

    /**
     * Same value as _ACTION_RETSTR_GET_FENVABEX_CHANNEL; either name reaches the same handler.
     */
    public static final int ACTION_RETSTR_GET_FENVABEX_CHANNEL_NAME = 126;
    public static final int _ACTION_VOID_VIBRATE = 117;
    public static final int _ACTION_VOID_SHOW_HUAWEI_SIGNIN_BUTTON = 115;
    public static final int _ACTION_VOID_HIDE_HUAWEI_SIGNIN_BUTTON = 116;
    public static final int ACTION_RETSTR_GET_DEVICE_MODEL = 26;

    private final static int _ACTION_VOID_LOCAL_NOTIFI_CLEARALL = 49;
    private final static int _ACTION_VOID_LOCAL_NOTIFI_ADD = 50;
    public final static int _ACTION_VOID_CALLBACK_PAUSE_SOUND = 94;//暂停Cocos的声音
    public final static int _ACTION_VOID_CALLBACK_RESUME_SOUND = 95;
    public final static int _ACTION_VOID_FENVABEX_CROSS_INTERSTITIAL = 135;

    // AppsFlyer
    public static final int ACTION_RETSTR_APPSFLYER_ID = 60001;
    public static final int ACTION_APPSFLYER_SHARE_INVITE_LINK = 60002;
    private static final int ACTION_RETSTR_APPSFLYER_CUSTOM_EVENT = 60003;
    public static final int _ACTION_APPSFLYER_PURCHASE_VALIDATOR = 7115;

    // FCM
    public static final int ACTION_VIOD_LUANCH_FCM = 10500;
    public static final int ACTION_VIOD_LUANCH_FCM_USER_INFO = 10501;
    public static final int ACTION_VIOD_LUANCH_FCM_CURRENT_USER = 155;

    public static final int ACTION_VIOD_RESTART_APP = 170;


    // Message List
    private static final int ACTION_SHOW_INTERSTITIAL_TIME = 13501;
    private static final int _ACTION_BACK_WITH_NOTIFICATION = 56;//模拟返回键，并弹出气泡
    /**
     * 118–122 cover one interstitial cycle: readiness is a string query, while start, stop, fail
     * and click are void callbacks.
     */
    public static final int _ACTION_RETSTR_INTERSTITIAL_READY = 118;//插屏广告
    public static final int _ACTION_VOID_CALLBACK_INTERSTITIAL_START = 119;
    public static final int _ACTION_VOID_CALLBACK_INTERSTITIAL_STOP = 120;
    public static final int _ACTION_VOID_CALLBACK_INTERSTITIAL_FAIL = 121;
    public static final int _ACTION_VOID_CALLBACK_ADS_CLICK = 122;//当广告被点击时.由java回调到cpp


    /**
     * Runs synchronously on whatever thread the native side calls from, unlike the void path, so a
     * module's onReceiveCppMessageAndReturn must answer without going through the handler. Modules
     * are asked in getGameModules order. For example, if the first module returns null for action
     * 73 and the second returns a package name, the third is never asked.
     */
    public static String cpp_action_retstring(int action, String jsonParameters) {
        // the first module that returns a non-null value answers the message
        for (IModule module : ModuleProvider.get().getGameModules()) {
            String value = module.onReceiveCppMessageAndReturn(action, jsonParameters);
            // An empty string counts as an answer and stops the search; only null passes the
            // message on to the next module.
            if (value != null) {
                return value;
            }
        }
        // Reached when the module list is empty or every module returned null. The native side
        // then gets an empty string rather than null, so it cannot tell a missing handler from an
        // empty answer.
        return "";
    }

    /**
     * Tag of the void message the modules are handling, or handled last; the two-argument send
     * overloads reuse it as the reply tag. Starts at 0 until the first callback is handled.
     */
    public static volatile int tag;

    /**
     * Passes the current static tag back in, so the tag of the message handled last when this call
     * is made stays, and only the action and json are dispatched.
     */
    public static void cpp_actionvoid(int action, String json) {
        // The tag is read here, on the caller's thread, before posting. If earlier posts are still
        // queued, the value is the tag stored by the last task that already ran. Example: after a
        // message with tag 5 has been handled, cpp_actionvoid(12, json) posts action 12 with tag
        // 5, and running it stores 5 again.
        cpp_actionvoid_callback(action, tag, json);
    }

    public static void cpp_actionvoid_callback(final int action, final int tag, final String json) {
        // Returns at once; action, tag and json are captured by the lambda and delivered to the
        // modules later, in posting order.
        handler.post(() -> {
            // Stored when this message is handled, so a reply sent through
            // sendMessageToCpp(action, json) meanwhile carries this tag, even if later messages
            // are already queued.
            WJUtils.tag = tag;
            // Unlike the string path, every module gets the message and nothing stops the loop.
            // With no modules, the only effect is the tag update above.
            for (IModule module : ModuleProvider.get().getGameModules()) {
                module.onReceiveCppMessage(action, json);
            }
        });
    }

    /**
     * Implemented in native code. Its parameters come in tag, json, action order, which
     * sendMessageToCpp rearranges from its own action, tag, json.
     */
    public static native void cppcallback(int tag, String json, int action);

    public static native String javaActionRetString(int action, String str);

    /**
     * Runs on the caller's thread without going through the handler. The check is made on each
     * call, so a Unity game gets every reply through LBLibraryAndroidUnity.android_callback and
     * any other game through cppcallback, never both.
     */
    public static void sendMessageToCpp(int action, int tag, String json) {
        if (GameUtils.isUnityGame()) {
            LBLibraryAndroidUnity.android_callback(tag, json, action);
        } else {
            cppcallback(tag, json, action);
        }
    }

    /**
     * Uses the static tag, that is, the tag of the void message handled most recently, not one
     * tied to this action.
     */
    public static void sendMessageToCpp(int action, String json) {
        sendMessageToCpp(action, tag, json);
    }

    /**
     * For games that are not Unity, the message is dropped with no fallback to cppcallback.
     */
    public static void sendMessageToCppOnlyUnity(int action, int tag, String json) {
        if (GameUtils.isUnityGame()) {
            LBLibraryAndroidUnity.android_callback(tag, json, action);
        }
    }

    /**
     * Reuses the static tag like the two-argument sendMessageToCpp, and likewise does nothing
     * outside Unity.
     */
    public static void sendMessageToCppOnlyUnity(int action, String json) {
        sendMessageToCppOnlyUnity(action, tag, json);
    }


}
