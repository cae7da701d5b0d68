/*
 * Holds one library item as flat fields plus an optional list of child items, and moves it three
 * ways: Gson reads and writes the JSON, Parcelable carries it in bundles, and Serializable carries
 * it in intents. The content field stays raw JSON text; getContents parses it on first use and
 * caches the result in a transient field. Parent links and parsed contents are never sent, so
 * after parcelling the constructor relinks each child to its new parent, and getContents parses
 * again. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One item of the user's resource library (an app, subject, course, folder, book...): its catalogue
 * id, its key within that catalogue and its content as the server's JSON text. Folders hold their
 * children in subResource; parent and the parsed contents are runtime links, neither serialized nor
 * parcelled. Parcelable for bundles, Serializable for the lists ResourceFolderChooser puts in
 * intents.
 */
public class Resource implements Parcelable, Serializable {

    private String id;
    private String cataid;
    private String cataName;
    private String key;
    /**
     * Content may arrive as a JSON object or as text; ContentAdapter turns both into a String.
     */
    @JsonAdapter(ContentAdapter.class)
    private String content;
    private long cfid;
    /**
     * Gson writes this as "norder" and reads either "norder" or "order".
     */
    @SerializedName(value = "norder", alternate = {"order"})
    private int order;
    private int topsign;
    private int status;
    private int praiseCnt;
    private int subscriberCnt;
    private int forbidDownload;
    private String dataId;
    private String dataName;
    private String owner;
    private String unitId;
    private String referer;
    private int _flag;
    private int tag;
    /**
     * A folder's children; may be null, and the Parcel constructor keeps it null when null was
     * written.
     */
    private List<Resource> subResource;

    /**
     * Transient, so Gson and Java serialization both skip it, and it is not parcelled either; only
     * the Parcel constructor sets it, on each child.
     */
    private transient Resource parent;
    /**
     * Cache for getContents; transient and not parcelled, so it is rebuilt from content after any
     * copy.
     */
    private transient Object contents;

    public Resource() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCfid() {
        return cfid;
    }

    public void setCfid(long cfid) {
        this.cfid = cfid;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getTopsign() {
        return topsign;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPraiseCnt() {
        return praiseCnt;
    }

    public void setPraiseCnt(int praiseCnt) {
        this.praiseCnt = praiseCnt;
    }

    public int getSubscriberCnt() {
        return subscriberCnt;
    }

    public void setSubscriberCnt(int subscriberCnt) {
        this.subscriberCnt = subscriberCnt;
    }

    public int getForbidDownload() {
        return forbidDownload;
    }

    public void setForbidDownload(int forbidDownload) {
        this.forbidDownload = forbidDownload;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public int get_flag() {
        return _flag;
    }

    public void set_flag(int _flag) {
        this._flag = _flag;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public List<Resource> getSubResource() {
        return subResource;
    }

    public void setSubResource(List<Resource> subResource) {
        this.subResource = subResource;
    }

    public Resource getParent() {
        return parent;
    }

    public void setParent(Resource parent) {
        this.parent = parent;
    }

    /**
     * The content parsed into its object (AppInfo, FolderInfo, ResWeb...), as ResourceParser leaves
     * it; null where nothing parsed it.
     */
    /** The parsed contents; read from the content text when not set (a new, parcelled or stored item). */
    public Object getContents() {
        // A null parse result is not cached, so content that never parses is parsed again on every
        // call.
        if (contents == null) {
            contents = ResourceParser.parseContents(this);
        }
        return contents;
    }

    /**
     * Setting this replaces the cache; it does not change the content text, so a later copy parses
     * the old text again.
     */
    public void setContents(Object contents) {
        this.contents = contents;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(cataid);
        dest.writeString(cataName);
        dest.writeString(key);
        dest.writeString(content);
        dest.writeLong(cfid);
        dest.writeInt(order);
        dest.writeInt(topsign);
        dest.writeInt(status);
        dest.writeInt(praiseCnt);
        dest.writeInt(subscriberCnt);
        dest.writeInt(forbidDownload);
        dest.writeString(dataId);
        dest.writeString(dataName);
        dest.writeString(owner);
        dest.writeString(unitId);
        dest.writeString(referer);
        dest.writeInt(_flag);
        dest.writeInt(tag);
        // The children are parcelled recursively through CREATOR; a null list is written as null.
        dest.writeTypedList(subResource);
    }

    protected Resource(Parcel in) {
        id = in.readString();
        cataid = in.readString();
        cataName = in.readString();
        key = in.readString();
        content = in.readString();
        cfid = in.readLong();
        order = in.readInt();
        topsign = in.readInt();
        status = in.readInt();
        praiseCnt = in.readInt();
        subscriberCnt = in.readInt();
        forbidDownload = in.readInt();
        dataId = in.readString();
        dataName = in.readString();
        owner = in.readString();
        unitId = in.readString();
        referer = in.readString();
        _flag = in.readInt();
        tag = in.readInt();
        // Reads back the list written by writeTypedList, or null when null was written.
        ArrayList<Resource> children = in.createTypedArrayList(CREATOR);
        subResource = children;
        // Children come back as new objects, so their parent links must be rebuilt here to point
        // at this copy.
        if (children != null) {
            for (Resource child : children) {
                child.parent = this;
            }
        }
    }

    /**
     * The server sends content as a JSON object; this keeps it as that object's text, and reads a
     * content that already is text (as this class writes it) unchanged.
     */
    static final class ContentAdapter extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            // Writes the text as a JSON string, so an object read from the server comes back out
            // as a quoted string and read then takes it unchanged.
            out.value(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            // Consumes the null token so the reader stays in step, then leaves content null.
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // An object or array is read whole and stored as its compact JSON text; for example
            // {"name":"x"} becomes the string {"name":"x"}.
            if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
                return new JsonParser().parse(in).toString();
            }
            // A string token is returned as is; a number token is returned as its text.
            return in.nextString();
        }
    }

    /**
     * Used both for single items and by createTypedArrayList for the children.
     */
    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel source) {
            return new Resource(source);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
}
