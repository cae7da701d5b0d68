/*
 * Holds the options for opening a web page as a Parcelable, so they can be passed between
 * components: title, URL, post data, HTML, a load mode, and many toolbar, button and screen flags.
 * Most flags are plain ints compared against the public constants, and the booleans are written as
 * single bytes. The Parcel constructor and writeToParcel must list the fields in the same order,
 * because a Parcel stores no field names. No setter checks its value; any int or string is stored
 * as given.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

public class WebViewerParams implements Parcelable {

    /**
     * Values for loadType; its default 0 is LOAD_TYPE_SELF.
     */
    public static final int LOAD_TYPE_SELF = 0;// 在原Activity内load指定URL
    public static final int LOAD_TYPE_NEW_PAGE = 1;// 打开新页面
    public static final int LOAD_TYPE_BROWSER = 2;// 打开浏览器
    public static final int LOAD_TYPE_VISIT_ADDRESS = 3;// 查看地址
    public static final int LOAD_TYPE_BOOKMARK_REMARKS = 4;

    /**
     * For showWebHomeBtn, 1 means show, so its default 0 leaves the button hidden.
     */
    public static final int STATE_UNSHOW_WEB_HOME_BTN = 0;// 不显示工作台按钮
    public static final int STATE_SHOW_WEB_HOME_BTN = 1;// 显示工作台按钮

    /**
     * The two front-page pairs reverse that pattern, with 0 meaning show and 1 meaning hide. The
     * default 0 of showBackBtnOnFrontPage and showWebHomeBtnOnFrontPage therefore shows both
     * buttons.
     */
    public static final int STATE_UNSHOW_BACK_BTN_ON_FRONT_PAGE = 1;// 在首页不显示‘返回’按钮
    public static final int STATE_SHOW_BACK_BTN_ON_FRONT_PAGE = 0;// 在首页显示‘返回’按钮

    public static final int STATE_SHOW_WEB_HOME_BTN_ON_FRONT_PAGE = 0;// 在首页显示工作台
    public static final int STATE_UNSHOW_WEB_HOME_BTN_ON_FRONT_PAGE = 1;// 在首页不显示工作台

    /**
     * Values for useClientTool; 3 is a separate value from 1, and the default 0 equals
     * STATE_UNUSE_CLIENT_TOOL.
     */
    public static final int STATE_USE_CLIENT_TOOL = 1;// 使用客户端功能按钮
    public static final int STATE_USE_CLIENT_TOOL_RED_PACKET = 3;// 使用客户端功能按钮
    public static final int STATE_UNUSE_CLIENT_TOOL = 0;// 不使用客户端功能按钮

    /**
     * systemBtnCanBack defaults to 0, which is STATE_SYSTEMT_BTN_BACK_TRUE.
     */
    public static final int STATE_SYSTEMT_BTN_BACK_TRUE = 0;// 按系统键back可返回
    public static final int STATE_SYSTEMT_BTN_BACK_FALSE = 1;// 按系统键back不可返回

    /**
     * Unlike the other flags, showCloseBtnOnForwardPage starts at 1,
     * STATE_SHOW_CLOSE_BTN_ON_FORWARD_PAGE, not at 0.
     */
    public static final int STATE_UNSHOW_CLOSE_BTN_ON_FORWARD_PAGE = 0;// 进入第2页以上后不显示关闭按钮
    public static final int STATE_SHOW_CLOSE_BTN_ON_FORWARD_PAGE = 1;// 进入第2页以上后显示关闭按钮

    /**
     * These strings, and postData, extraUrl and html, start empty rather than null. A null passed
     * to a setter stays null and comes back as null after parcelling.
     */
    private String title = "";// 打开的Web页面的标题
    private String url = "";// 打开的Web页面的URL地址
    private String imgUrl = "";// 图片URL(备用)
    private String content = "";// 内容(备用)

    private String postData = "";
    /**
     * Has no initializer, unlike postData, so it starts null.
     */
    private String postDataJson;
    private String extraUrl = "";// 需要往指定URL前加载的额外的URL

    /**
     * The no-arg constructor leaves both at 0.
     */
    private int loadType;// WebViewer打开WebPage的方式
    private int checkLogin;// 是否进行登录检查

    private int isOffline = 0; // 是否离线

    /**
     * Starts at -1, so a value never set differs from 0.
     */
    private int cacheMode = -1;
    private int fullScreenEnable;


    /**
     * 0:正常通过账号密码等登录到服务器的用户
     * 1:未通过账号密码等正常登录到服务器的用户 (临时权限)
     */
    private int accountType;
    /**
     * Parcelled as one byte, 1 for true, like scalability and canLandscape.
     */
    private boolean canPull;//是否支持网页下拉刷新
    private String html = "";
    private int useClientTool;// 0不添加客户端工具按钮1添加客户端功能按钮
    private int showWebHomeBtn;
    private boolean scalability = false;// 在scalability为false时,WebPage将接受所有用户的缩放操作.
    // 默认是false.
    private String action;// action是一个状态标识.reserved
    private int favoritesType;// 客户端与WebPage共同设定的收藏标识(reserved)
    private int showBackBtnOnFrontPage;// 在首页不显示‘返回’按钮

    private int showWebHomeBtnOnFrontPage;// 在首页显示‘工作台’按钮

    private String homeAction;// 自定义工作台按钮的状态标识
    private String homeBroadcastAction;// 同上，但需要发送Broadcast时

    private int systemBtnCanBack;// 按系统键back是否能够返回


    private int showCloseBtnOnForwardPage = STATE_SHOW_CLOSE_BTN_ON_FORWARD_PAGE;// 进入关闭按钮

    /**
     * -1 lies outside the 0 and 1 values the comment lists, so a value never set differs from
     * both.
     */
    private int toolbarType = -1; // 0 左上角菜单 1：去掉左上角菜单


    private boolean canLandscape = false; // 是否可以横屏

    private String extras; //额外参数

    /**
     * Starts null, like extras and the action strings.
     */
    private String referer;

    /***自动旋转屏幕显示***/
    private int autoRotateFlag;

    /***投屏功能按钮***/
    private int screenCastEnable;
    /***音量键监听功能***/
    private int volumeEnable;

    /**
     * Leaves every field at the initial value given in its declaration.
     */
    public WebViewerParams() {
        super();
    }

    /**
     * Reads in writeToParcel's order: the seven strings through extraUrl, then loadType,
     * checkLogin, accountType, the canPull byte, and so on. cacheMode is read after extras, far
     * from where it is declared. A new field must go in the same position in both methods.
     */
    protected WebViewerParams(Parcel in) {
        title = in.readString();
        url = in.readString();
        imgUrl = in.readString();
        content = in.readString();
        postData = in.readString();
        postDataJson = in.readString();
        extraUrl = in.readString();
        loadType = in.readInt();
        checkLogin = in.readInt();
        accountType = in.readInt();
        // Any non-zero byte reads as true, which matches the 1 written for true.
        canPull = in.readByte() != 0;
        isOffline = in.readInt();
        fullScreenEnable = in.readInt();
        html = in.readString();
        useClientTool = in.readInt();
        showWebHomeBtn = in.readInt();
        scalability = in.readByte() != 0;
        action = in.readString();
        favoritesType = in.readInt();
        showBackBtnOnFrontPage = in.readInt();
        showWebHomeBtnOnFrontPage = in.readInt();
        homeAction = in.readString();
        homeBroadcastAction = in.readString();
        systemBtnCanBack = in.readInt();
        showCloseBtnOnForwardPage = in.readInt();
        toolbarType = in.readInt();
        canLandscape = in.readByte() != 0;
        extras = in.readString();
        // This position, after extras and before referer, must match writeToParcel.
        cacheMode = in.readInt();
        referer = in.readString();
        autoRotateFlag = in.readInt();
        screenCastEnable = in.readInt();
        volumeEnable = in.readInt();
    }

    public int getFullScreenEnable() {
        return fullScreenEnable;
    }

    public void setFullScreenEnable(int fullScreenEnable) {
        this.fullScreenEnable = fullScreenEnable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLoadType() {
        return loadType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public int getCheckLogin() {
        return checkLogin;
    }

    public void setCheckLogin(int checkLogin) {
        this.checkLogin = checkLogin;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public int getShowWebHomeBtn() {
        return showWebHomeBtn;
    }

    public void setShowWebHomeBtn(int showWebHomeBtn) {
        this.showWebHomeBtn = showWebHomeBtn;
    }

    public boolean isScalability() {
        return scalability;
    }

    public void setScalability(boolean scalability) {
        this.scalability = scalability;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getFavoritesType() {
        return favoritesType;
    }

    public void setFavoritesType(int favoritesType) {
        this.favoritesType = favoritesType;
    }

    public int getShowBackBtnOnFrontPage() {
        return showBackBtnOnFrontPage;
    }

    public void setShowBackBtnOnFrontPage(int showBackBtnOnFrontPage) {
        this.showBackBtnOnFrontPage = showBackBtnOnFrontPage;
    }

    public int getShowWebHomeBtnOnFrontPage() {
        return showWebHomeBtnOnFrontPage;
    }

    public void setShowWebHomeBtnOnFrontPage(int showWebHomeBtnOnFrontPage) {
        this.showWebHomeBtnOnFrontPage = showWebHomeBtnOnFrontPage;
    }

    public String getHomeAction() {
        return homeAction;
    }

    public void setHomeAction(String homeAction) {
        this.homeAction = homeAction;
    }

    public String getHomeBroadcastAction() {
        return homeBroadcastAction;
    }

    public void setHomeBroadcastAction(String homeBroadcastAction) {
        this.homeBroadcastAction = homeBroadcastAction;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getPostDataJson() {
        return postDataJson;
    }

    public void setPostDataJson(String postDataJson) {
        this.postDataJson = postDataJson;
    }

    public int getSystemBtnCanBack() {
        return systemBtnCanBack;
    }

    public void setSystemBtnCanBack(int systemBtnCanBack) {
        this.systemBtnCanBack = systemBtnCanBack;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public int getShowCloseBtnOnForwardPage() {
        return showCloseBtnOnForwardPage;
    }

    public void setShowCloseBtnOnForwardPage(int showCloseBtnOnForwardPage) {
        this.showCloseBtnOnForwardPage = showCloseBtnOnForwardPage;
    }

    public boolean isCanPull() {
        return canPull;
    }

    public void setCanPull(boolean canPull) {
        this.canPull = canPull;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }


    public int getIsOffline() {
        return isOffline;
    }

    public void setIsOffline(int isOffline) {
        this.isOffline = isOffline;
    }

    public String getExtraUrl() {
        return extraUrl;
    }

    public void setExtraUrl(String extraUrl) {
        this.extraUrl = extraUrl;
    }

    public boolean isCanLandscape() {
        return canLandscape;
    }

    public void setCanLandscape(boolean canLandscape) {
        this.canLandscape = canLandscape;
    }


    public int getCacheMode() {
        return cacheMode;
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public int getAutoRotateFlag() {
        return autoRotateFlag;
    }

    public void setAutoRotateFlag(int autoRotateFlag) {
        this.autoRotateFlag = autoRotateFlag;
    }

    /**
     * The setter is named setScreenCastControl but writes screenCastEnable, which
     * getScreenCastEnable returns.
     */
    public void setScreenCastControl(int screenCastControl) {
        this.screenCastEnable = screenCastControl;
    }

    public int getScreenCastEnable() {
        return screenCastEnable;
    }

    public int getVolumeEnable() {
        return volumeEnable;
    }

    public void setVolumeEnable(int volumeEnable) {
        this.volumeEnable = volumeEnable;
    }

    /**
     * Writes each field in the order the Parcel constructor reads it, with the three booleans as 0
     * or 1 bytes; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(imgUrl);
        dest.writeString(content);
        dest.writeString(postData);
        dest.writeString(postDataJson);
        dest.writeString(extraUrl);
        dest.writeInt(loadType);
        dest.writeInt(checkLogin);
        dest.writeInt(accountType);
        dest.writeByte((byte) (canPull ? 1 : 0));
        dest.writeInt(isOffline);
        dest.writeInt(fullScreenEnable);
        dest.writeString(html);
        dest.writeInt(useClientTool);
        dest.writeInt(showWebHomeBtn);
        dest.writeByte((byte) (scalability ? 1 : 0));
        dest.writeString(action);
        dest.writeInt(favoritesType);
        dest.writeInt(showBackBtnOnFrontPage);
        dest.writeInt(showWebHomeBtnOnFrontPage);
        dest.writeString(homeAction);
        dest.writeString(homeBroadcastAction);
        dest.writeInt(systemBtnCanBack);
        dest.writeInt(showCloseBtnOnForwardPage);
        dest.writeInt(toolbarType);
        dest.writeByte((byte) (canLandscape ? 1 : 0));
        dest.writeString(extras);
        dest.writeInt(cacheMode);
        dest.writeString(referer);
        dest.writeInt(autoRotateFlag);
        dest.writeInt(screenCastEnable);
        dest.writeInt(volumeEnable);
    }

    /**
     * 0 declares that the parcelled content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel; newArray only allocates the array
     * and leaves every slot null.
     */
    public static final Creator<WebViewerParams> CREATOR = new Creator<WebViewerParams>() {
        @Override
        public WebViewerParams createFromParcel(Parcel in) {
            return new WebViewerParams(in);
        }

        @Override
        public WebViewerParams[] newArray(int size) {
            return new WebViewerParams[size];
        }
    };
}
