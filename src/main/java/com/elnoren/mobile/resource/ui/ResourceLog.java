/*
 * A Parcelable per-user record of a resource. It stores the user id, cataid, key, the resource as
 * JSON text, an update time, a top sign, an order number and a record count. The Resource object
 * itself is transient and is never written to the Parcel. getResource parses it from resourceJson
 * on first use and caches the result.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;
import com.gartetor.common.GsonProvider;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ResourceLog implements Parcelable {

    private String userId;
    private String cataid;
    private String key;
    private String resourceJson;
    private long updateTime;
    private int topSign;
    private int orderNumber;
    private int recordCount;
    /**
     * Gson skips transient fields by default, and writeToParcel leaves this one out. After a
     * record is rebuilt, this field is null until getResource parses the JSON.
     */
    private transient Resource resource;

    public ResourceLog() {
    }

    /**
     * Reads the eight stored fields in the same order writeToParcel writes them. Any new field
     * must be added at the same position in both.
     */
    protected ResourceLog(Parcel in) {
        this.userId = in.readString();
        this.cataid = in.readString();
        this.key = in.readString();
        this.resourceJson = in.readString();
        this.updateTime = in.readLong();
        this.topSign = in.readInt();
        this.orderNumber = in.readInt();
        this.recordCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.cataid);
        dest.writeString(this.key);
        dest.writeString(this.resourceJson);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.topSign);
        dest.writeInt(this.orderNumber);
        dest.writeInt(this.recordCount);
    }

    public static final Creator<ResourceLog> CREATOR = new Creator<ResourceLog>() {
        @Override
        public ResourceLog createFromParcel(Parcel source) {
            return new ResourceLog(source);
        }

        @Override
        public ResourceLog[] newArray(int size) {
            return new ResourceLog[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getResourceJson() {
        return resourceJson;
    }

    /**
     * Setting new JSON does not clear a Resource already cached by getResource. Calling
     * setResource(null) makes the next getResource parse the new text.
     */
    public void setResourceJson(String resourceJson) {
        this.resourceJson = resourceJson;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getTopSign() {
        return topSign;
    }

    public void setTopSign(int topSign) {
        this.topSign = topSign;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    /**
     * Returns null when there is neither a cached Resource nor JSON. Otherwise it parses once with
     * the shared Gson instance, and later calls return the same object.
     */
    public Resource getResource() {
        // Parsed lazily from the stored JSON and cached
        if (resource == null && this.resourceJson != null) {
            Gson gson = GsonProvider.getGson();
            resource = NBSGsonInstrumentation.fromJson(gson, resourceJson, Resource.class);
        }
        return resource;
    }

    /**
     * This sets only the cache. resourceJson is left as it was, so a Resource set here is lost
     * after parceling unless the JSON is updated too.
     */
    public void setResource(Resource resource) {
        this.resource = resource;
    }
}
