/*
 * Holds one app entry, whether built by AppInfoParser from server JSON or rebuilt from a Parcel
 * when handed between Android components. writeToParcel and the private Parcel constructor must
 * keep the same field order, because a Parcel carries values by position and not by name. The raw
 * otherConfig JSON string is kept as is, and getOtherConfigs parses it into a cached OtherConfigs
 * object. setOtherConfig clears that cache so the next read parses the new text. equals compares a
 * chosen subset of fields, and the IResourceInfo methods expose appId, focus and resourceType to
 * code that handles resources in general.
 */
package com.elnoren.mobile.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.IResourceInfo;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONObject;

@NBSInstrumented
public class AppInfo implements Parcelable, IResourceInfo {
    // 不开放
    public final static int AVAILABLE_NOT = 0;
    // 开放
    public final static int AVAILABLE_OPEN = 1;
    // 显示在list中
    public final static int AVAILABLE_OPEN_IN_LIST = 12;
    // 开放, 带消息提示
    public final static int AVAILABLE_OPEN_WITH_MSG = 2;

    /**
     * Returned by mySiteId. It is separate from id, which is the identifier equals compares;
     * fillAppInfo sets appId from "appid" and never sets id.
     */
    private String appId;       // 应用ID
    private String id;          // 应用ID
    private String name;        // 应用名称
    private String cataId;      // 应用分类ID
    private String description; // 应用描述
    private String logoUrl;     // 应用Logo地址
    /**
     * Read from "aid" by the parser; SaveAppInfoTask uses it, together with the owner and unit, as
     * the key for its duplicate check.
     */
    private String aid;

    private String url;         // 应用入口地址
    private String loginUrl;    // 登录入口地址
    /**
     * Defaults to 0 when nothing sets it; the parser overwrites it from "needLogin", where a
     * missing key also gives 0.
     */
    private int needLogin = 0; // 是否需要登录
    private int loginId;
    private String accountKey;
    private int available;  // 是否开放
    /**
     * canCancelSub treats 0 as removable and any other value as pinned.
     */
    private int focus;      // 是否在首页固定不能取消加入
    private int useClientTool;
    private String owner;           // 拥有者
    private String unitId;          // 机构Id
    private String unit;
    private String author;
    private String otherConfig;     // 其他的一些配置字段
    private long updateTime;        // 更新时间
    /**
     * The parser stores only 0 or 10 here, derived from "isWebapp", and myResourceType returns it
     * unchanged.
     */
    private int resourceType;       // 资源类型
    private String usable;
    private int order; // 排序
    private String properties;
    private String msg;         // app需要显示的消息
    /**
     * Lazily parsed form of otherConfig. writeToParcel skips it, so a copy rebuilt from a Parcel
     * parses again on its first getOtherConfigs call.
     */
    private transient OtherConfigs otherConfigs;
    /**
     * The parser fills it with the whole source JSON object as text.
     */
    private String jsonStr;
    /**
     * The parser sets it only for the one category id it checks, and it stays 0 otherwise.
     */
    private int level;


    public AppInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    /**
     * Treats two nulls as equal and one null as unequal. For example, (null, null) gives true,
     * (null, "a") gives false and ("a", "a") gives true.
     */
    private boolean stringEqual(String s1, String s2) {
        return s1 != null && s2 != null && s1.equals(s2)
                || s1 == null && s2 == null;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public int getFocus() {
        return focus;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    /**
     * Compares id, aid, cataId, name, url, logoUrl, loginUrl, msg, usable, available, needLogin
     * and useClientTool. Two entries that differ only in fields outside this set, such as appId,
     * order, focus or description, compare as equal.
     */
    @Override
    public boolean equals(Object obj) {
        // A null argument is never equal.
        if (obj == null) {
            return false;
        }
        AppInfo obj2 = (AppInfo) obj;
        return stringEqual(id, obj2.id)
                && stringEqual(aid, obj2.aid)
                && stringEqual(cataId, obj2.cataId)
                && stringEqual(name, obj2.name)
                && stringEqual(url, obj2.url)
                && stringEqual(logoUrl, obj2.logoUrl)
                && available == obj2.available
                && stringEqual(loginUrl, obj2.loginUrl)
                && needLogin == obj2.needLogin
                && useClientTool == obj2.useClientTool
                && stringEqual(msg, obj2.msg)
                && stringEqual(usable, obj2.usable);

    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUsable() {
        return usable;
    }

    public void setUsable(String usable) {
        this.usable = usable;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLoginId() {
        return loginId;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    // 应用是否已经添加
    private boolean isAdded;

    public boolean isAdded() {
        return isAdded;
    }

    /**
     * Not set by the parser; it travels through the Parcel as a single byte.
     */
    public void setAdded(boolean added) {
        isAdded = added;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getOtherConfig() {
        return otherConfig;
    }

    public void setOtherConfig(String otherConfig) {
        this.otherConfig = otherConfig;
        // Dropping the cached OtherConfigs forces getOtherConfigs to re-parse the new string;
        // without this it would keep returning values from the old text.
        this.setOtherConfigs(null);
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field except the otherConfigs cache. The order here must match AppInfo(Parcel)
     * exactly: moving or adding a write without the matching read shifts every later value into
     * the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aid);
        dest.writeString(appId);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(cataId);
        dest.writeString(description);
        dest.writeString(logoUrl);
        dest.writeString(url);
        dest.writeString(loginUrl);
        dest.writeString(properties);
        dest.writeString(msg);
        dest.writeString(accountKey);
        dest.writeInt(loginId);
        dest.writeInt(available);
        dest.writeInt(needLogin);
        dest.writeInt(focus);
        dest.writeInt(useClientTool);
        dest.writeInt(order);
        dest.writeString(usable);
        // The boolean is written as the byte 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (isAdded ? 1 : 0));
        dest.writeString(owner);
        dest.writeString(unitId);
        dest.writeInt(resourceType);
        dest.writeString(otherConfig);
        dest.writeLong(updateTime);
        dest.writeString(jsonStr);
        dest.writeString(author);
        dest.writeString(unit);
        dest.writeInt(level);
    }

    /**
     * Parcelable requires this static field named CREATOR. Both callbacks delegate to helpers that
     * call the private Parcel constructor or allocate an empty array.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {

        @Override
        public AppInfo createFromParcel(Parcel source) {
            return createAppInfo(source);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return createAppInfoArray(size);
        }

        public AppInfo createAppInfo(Parcel source) {
            return new AppInfo(source);
        }

        public AppInfo[] createAppInfoArray(int size) {
            return new AppInfo[size];
        }
    };

    /**
     * Retrieving this instance from a Parcel
     *
     * @param in the parcel
     */
    private AppInfo(Parcel in) {
        // Reads in the same order writeToParcel writes, starting with aid.
        aid = in.readString();
        appId = in.readString();
        id = in.readString();
        name = in.readString();
        cataId = in.readString();
        description = in.readString();
        logoUrl = in.readString();
        url = in.readString();
        loginUrl = in.readString();
        properties = in.readString();
        msg = in.readString();
        accountKey = in.readString();
        loginId = in.readInt();
        available = in.readInt();
        needLogin = in.readInt();
        focus = in.readInt();
        useClientTool = in.readInt();
        order = in.readInt();
        usable = in.readString();
        isAdded = in.readByte() != 0;
        owner = in.readString();
        unitId = in.readString();
        resourceType = in.readInt();
        // Assigns the field directly instead of calling setOtherConfig; the new object's
        // otherConfigs cache starts null either way.
        otherConfig = in.readString();
        updateTime = in.readLong();
        jsonStr = in.readString();
        author = in.readString();
        unit = in.readString();
        level = in.readInt();
    }

    @Override
    public String mySiteId() {
        return appId;
    }

    /**
     * For example, focus 0 returns true and focus 1 returns false.
     */
    @Override
    public boolean canCancelSub() {
        return focus == 0;
    }

    @Override
    public int myResourceType() {
        return resourceType;
    }

    /**
     * Parses only when nothing is cached and otherConfig is non-empty, and keeps only
     * "authorPuid". With a null or empty otherConfig it returns whatever was cached, which is null
     * unless set through setOtherConfigs. For example, the text {"authorPuid":"42"} gives
     * authorPuid "42", and a missing key gives the empty string that optString returns.
     */
    public OtherConfigs getOtherConfigs() {
        if (otherConfigs == null && !StringUtils.isEmpty(otherConfig)) {
            // The object is created before parsing. If the text is not valid JSON, the exception
            // is caught and this empty object stays cached, so later calls return it with a null
            // authorPuid and do not parse again until setOtherConfig resets the cache.
            otherConfigs = new OtherConfigs();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(otherConfig);
                otherConfigs.setAuthorPuid(jsonObject.optString("authorPuid"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return otherConfigs;
    }

    public void setOtherConfigs(OtherConfigs otherConfigs) {
        this.otherConfigs = otherConfigs;
    }

    /**
     * A non-static inner class, so each instance keeps a reference to the AppInfo that created it.
     */
    public class OtherConfigs {
        private String authorPuid;

        public String getAuthorPuid() {
            return authorPuid;
        }

        public void setAuthorPuid(String authorPuid) {
            this.authorPuid = authorPuid;
        }
    }
}
