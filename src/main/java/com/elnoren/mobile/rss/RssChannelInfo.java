/*
 * Holds one subscribable channel and moves it between three forms: an Android Parcel, the
 * resource-content JSON string from getJsonStr, and the IResourceInfo view that reports its uuid
 * and type. The Parcel constructor reads fields in exactly the order writeToParcel writes them.
 * getJsonStr writes the per-type shape that RssDataLoader.parseChannel reads back, so each pair
 * must change together. resourceType decides which fields travel in the JSON; fields outside a
 * type's shape are not restored by parseChannel and stay null or 0.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.IResourceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subscribable channel: news (resourceType 2), video series (3), audio album (4) or category
 * channel (5). uuid is the channel's key; addState is 2 when the user has subscribed to it and 0
 * otherwise. It is Parcelable like the other resource items (AppInfo) a Resource may carry.
 */
public class RssChannelInfo implements Parcelable, IResourceInfo {
    /**
     * Android finds this field by name to rebuild instances from a Parcel; newArray only
     * allocates, leaving every slot null.
     */
    public static final Creator<RssChannelInfo> CREATOR = new Creator<RssChannelInfo>() {
        @Override
        public RssChannelInfo createFromParcel(Parcel in) {
            return new RssChannelInfo(in);
        }

        @Override
        public RssChannelInfo[] newArray(int size) {
            return new RssChannelInfo[size];
        }
    };

    /**
     * The channel key: written under dxid for types 2, 3 and 4 and under uuid for every other
     * type, and returned by mySiteId.
     */
    private String uuid;
    /**
     * Display name whose JSON key changes by type: npName for 2, videoName for 3, audioName for 4
     * and channel otherwise.
     */
    private String channel;
    private String cataId;
    /**
     * For video series (type 3) this carries the seriesId value rather than a category name; only
     * the default shape writes it under cataName.
     */
    private String cataName;
    /**
     * Sent as coverUrl for newspapers and as imgUrl in the default shape; the video and audio
     * shapes leave it out.
     */
    private String logoUrl;
    /**
     * Sent as cover for newspapers and video series only; the default shape's imgUrl key carries
     * logoUrl, not this field.
     */
    private String imgUrl;
    private String videoOwner;
    /**
     * Only the audio shape writes it, under itemCount.
     */
    private int episode;
    /**
     * Only the default shape writes it.
     */
    private int sorder;
    /**
     * Selects the JSON shape in getJsonStr; 0, the value of a fresh instance, falls to the default
     * branch just like 5.
     */
    private int resourceType;
    private int addState;

    public RssChannelInfo() {
    }

    /**
     * Reads seven strings and then four ints in the order writeToParcel writes them. A field added
     * to one method must be added at the same position in the other, or every later value lands in
     * the wrong field.
     */
    protected RssChannelInfo(Parcel in) {
        uuid = in.readString();
        channel = in.readString();
        cataId = in.readString();
        cataName = in.readString();
        logoUrl = in.readString();
        imgUrl = in.readString();
        videoOwner = in.readString();
        episode = in.readInt();
        sorder = in.readInt();
        resourceType = in.readInt();
        addState = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(channel);
        dest.writeString(cataId);
        dest.writeString(cataName);
        dest.writeString(logoUrl);
        dest.writeString(imgUrl);
        dest.writeString(videoOwner);
        dest.writeInt(episode);
        dest.writeInt(sorder);
        dest.writeInt(resourceType);
        dest.writeInt(addState);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The channel as resource content, in the JSON shape ResourceHelper reads back for its
     * resourceType (news: dxid/npName/coverUrl/cover; category: cataid/cataName/uuid/channel/
     * imgUrl/sorder; video: dxid/videoName/seriesId/cover/author; audio: dxid/cataid/audioName/
     * itemCount).
     */
    public String getJsonStr() {
        JSONObject json = new JSONObject();
        try {
            // Android's JSONObject.put drops the key when the value is null, so a null field is
            // simply absent and reads back through optString as an empty string. For example, a
            // news channel with no logoUrl yields no coverUrl key.
            switch (resourceType) {
                case 2:
                    json.put("dxid", uuid);
                    json.put("npName", channel);
                    json.put("coverUrl", logoUrl);
                    json.put("cover", imgUrl);
                    break;
                case 3:
                    json.put("dxid", uuid);
                    json.put("videoName", channel);
                    json.put("seriesId", cataName);
                    json.put("cover", imgUrl);
                    json.put("author", videoOwner);
                    break;
                case 4:
                    json.put("dxid", uuid);
                    json.put("cataid", cataId);
                    json.put("audioName", channel);
                    json.put("itemCount", episode);
                    break;
                default:
                    json.put("cataid", cataId);
                    json.put("cataName", cataName);
                    json.put("uuid", uuid);
                    json.put("channel", channel);
                    json.put("imgUrl", logoUrl);
                    json.put("sorder", sorder);
                    break;
            }
        } catch (JSONException e) {
            // A failed put is only logged; the returned string then holds the keys put before the
            // failure.
            e.printStackTrace();
        }
        return json.toString();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getVideoOwner() {
        return videoOwner;
    }

    public void setVideoOwner(String videoOwner) {
        this.videoOwner = videoOwner;
    }

    public int getEpisode() {
        return episode;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public int getSorder() {
        return sorder;
    }

    public void setSorder(int sorder) {
        this.sorder = sorder;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getAddState() {
        return addState;
    }

    public void setAddState(int addState) {
        this.addState = addState;
    }

    /**
     * uuid doubles as the site id, so for types 2, 3 and 4 it is the dxid the server sent.
     */
    @Override
    public String mySiteId() {
        return uuid;
    }

    /** A subscribed channel can always be cancelled. */
    @Override
    public boolean canCancelSub() {
        return true;
    }

    /**
     * Returns the same value as getResourceType.
     */
    @Override
    public int myResourceType() {
        return resourceType;
    }
}
