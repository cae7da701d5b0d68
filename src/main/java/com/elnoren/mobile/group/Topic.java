/*
 * Holds one topic as a flat bean of ids, counts, text, timestamps, flags and nested parcelable
 * objects, and carries it between Android components through Parcel. writeToParcel writes every
 * field in a fixed sequence, and the protected Parcel constructor reads them back in that same
 * sequence, so the two methods form one format and must change together. CREATOR is the entry
 * point Android uses to rebuild instances. isActiveTopic is the only method with logic, and it
 * judges the topic from the first entry of its attachment list.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.bean.ScoreItem;

import java.util.List;

/**
 * Nothing here copies or validates. Setters store the given reference and getters return that same
 * object, so a list obtained from a getter such as getAttachment is shared with this Topic, and a
 * caller's edits show up in later parcels.
 */
public class Topic implements Parcelable {
     /**
      * Written with writeParcelable, which records the class name with the value, so reading it
      * back needs the Group class loader, as the Parcel constructor supplies.
      */
     private Group group;
     private TopicBody topicBody;
     private int choice;
     private String content;
     /**
      * Sent as a typed list, which stores no per-element class names, so the reader must rebuild
      * elements with TopicImage.CREATOR; a null list is written as count -1 and comes back as
      * null.
      */
     private List<TopicImage> content_imgs;
     private int createrId;
     private String createrName;
     private long create_time;
     private long id;
     private int isPraise;
     private LastReply lastReply;
     private String photo ;
     private int praise_count;
     private int reply_count;
     private String title;
     private long update_time;
     private UserAuth userAuth;
     private String createrFacility;
     private int folderId;
     private Circle circle;
     private int top;
     private int isRepost;
     private int type;
     /**
      * isActiveTopic looks only at the element at index 0, so the order of this list changes that
      * method's answer.
      */
     private List<Attachment> attachment;
     private int readPersonCount;
     private String shareUrl;
     private int alreadlyRead;
     private ScoreItem score;
     private String uuid;
     private String bbsid;
     private List<PrefixItem> prefix;
     private int remind;
     private String create_puid;

     /**
      * Last value in the parcel format; a new field has to be added at the same position on both
      * the writing and the reading side so the sequence stays matched.
      */
     private EditorData editorData;

     /**
      * Leaves every reference field null and every number zero until setters fill them; on such an
      * instance isActiveTopic returns false.
      */
     public Topic(){}


     public EditorData getEditorData() {
          return editorData;
     }

     public void setEditorData(EditorData editorData) {
          this.editorData = editorData;
     }

     public String getUuid() {
          return uuid;
     }

     public void setUuid(String uuid) {
          this.uuid = uuid;
     }

     public String getBbsid() {
          return bbsid;
     }

     public void setBbsid(String bbsid) {
          this.bbsid = bbsid;
     }

     public List<PrefixItem> getPrefix() {
          return prefix;
     }

     public void setPrefix(List<PrefixItem> prefix) {
          this.prefix = prefix;
     }

     public int getFolderId() {
          return folderId;
     }

     public void setFolderId(int folderId) {
          this.folderId = folderId;
     }

     public ScoreItem getScore() {
          return score;
     }

     public void setScore(ScoreItem score) {
          this.score = score;
     }

     public int getRemind() {
          return remind;
     }

     public void setRemind(int remind) {
          this.remind = remind;
     }

     public String getCreate_puid() {
          return create_puid;
     }

     public void setCreate_puid(String create_puid) {
          this.create_puid = create_puid;
     }

     public Circle getCircle() {
          return circle;
     }

     public void setCircle(Circle circle) {
          this.circle = circle;
     }

     public UserAuth getUserAuth() {
          return userAuth;
     }

     public void setUserAuth(UserAuth userAuth) {
          this.userAuth = userAuth;
     }

     public long getUpdate_time() {
          return update_time;
     }

     public void setUpdate_time(long update_time) {
          this.update_time = update_time;
     }

     public String getTitle() {
          return title;
     }

     public void setTitle(String title) {
          this.title = title;
     }

     public int getReply_count() {
          return reply_count;
     }

     public void setReply_count(int reply_count) {
          this.reply_count = reply_count;
     }

     public int getPraise_count() {
          return praise_count;
     }

     public void setPraise_count(int praise_count) {
          this.praise_count = praise_count;
     }

     public String getPhoto() {
          return photo;
     }

     public void setPhoto(String photo) {
          this.photo = photo;
     }

     public LastReply getLastReply() {
          return lastReply;
     }

     public void setLastReply(LastReply lastReply) {
          this.lastReply = lastReply;
     }

     public int getIsPraise() {
          return isPraise;
     }

     public void setIsPraise(int isPraise) {
          this.isPraise = isPraise;
     }

     public long getId() {
          return id;
     }

     public void setId(long id) {
          this.id = id;
     }

     public long getCreate_time() {
          return create_time;
     }

     public void setCreate_time(long create_time) {
          this.create_time = create_time;
     }

     public String getCreaterName() {
          return createrName;
     }

     public void setCreaterName(String createrName) {
          this.createrName = createrName;
     }

     public int getCreaterId() {
          return createrId;
     }

     public void setCreaterId(int createrId) {
          this.createrId = createrId;
     }

     public List<TopicImage> getContent_imgs() {
          return content_imgs;
     }

     public void setContent_imgs(List<TopicImage> content_imgs) {
          this.content_imgs = content_imgs;
     }

     public String getContent() {
          return content;
     }

     public void setContent(String content) {
          this.content = content;
     }

     public int getChoice() {
          return choice;
     }

     public void setChoice(int choice) {
          this.choice = choice;
     }

     public TopicBody getTopicBody() {
          return topicBody;
     }

     public void setTopicBody(TopicBody topicBody) {
          this.topicBody = topicBody;
     }

     public Group getGroup() {
          return group;
     }

     public void setGroup(Group group) {
          this.group = group;
     }

     public int getTop() {
          return top;
     }

     public void setTop(int top) {
          this.top = top;
     }

     public String getCreaterFacility() {
          return createrFacility;
     }

     public void setCreaterFacility(String createrFacility) {
          this.createrFacility = createrFacility;
     }


     public int getIsRepost() {
          return isRepost;
     }

     public void setIsRepost(int isRepost) {
          this.isRepost = isRepost;
     }

     public int getType() {
          return type;
     }

     public void setType(int type) {
          this.type = type;
     }

     public List<Attachment> getAttachment() {
          return attachment;
     }

     public void setAttachment(List<Attachment> attachment) {
          this.attachment = attachment;
     }

     public int getReadPersonCount() {
          return readPersonCount;
     }

     public void setReadPersonCount(int readPersonCount) {
          this.readPersonCount = readPersonCount;
     }

     public String getShareUrl() {
          return shareUrl;
     }

     public void setShareUrl(String shareUrl) {
          this.shareUrl = shareUrl;
     }

     public int getAlreadlyRead() {
          return alreadlyRead;
     }

     public void setAlreadlyRead(int alreadlyRead) {
          this.alreadlyRead = alreadlyRead;
     }

     /**
      * Returns true only when the attachment list is non-null and non-empty and its element at
      * index 0 is non-null with getAttachmentType equal to Attachment.TYPE_MISSION. Example: a
      * list whose first element is a mission gives true whatever follows, while a list with the
      * mission at index 1 gives false, as does a null or empty list.
      */
     public boolean isActiveTopic() {
          boolean active = false;
          if (attachment!=null && !attachment.isEmpty()) {
               Attachment first = attachment.get(0);
               if (first != null && first.getAttachmentType() == Attachment.TYPE_MISSION) {
                    active = true;
               }
          }
          return active;
     }

     /**
      * Each write here has a matching read at the same position in the Parcel constructor.
      * Reordering, adding or removing one line without mirroring it shifts every later value, so
      * an int could be read where a long was written and the rest of the object would be garbled.
      * Strings and parcelables are written with a null marker, so null fields come back as null.
      */
     @Override
     public void writeToParcel(Parcel dest, int flags) {
          dest.writeParcelable(this.group, flags);
          dest.writeParcelable(this.topicBody, flags);
          dest.writeInt(this.choice);
          dest.writeString(this.content);
          dest.writeTypedList(this.content_imgs);
          dest.writeInt(this.createrId);
          dest.writeString(this.createrName);
          dest.writeLong(this.create_time);
          dest.writeLong(this.id);
          dest.writeInt(this.isPraise);
          dest.writeParcelable(this.lastReply, flags);
          dest.writeString(this.photo);
          dest.writeInt(this.praise_count);
          dest.writeInt(this.reply_count);
          dest.writeString(this.title);
          dest.writeLong(this.update_time);
          dest.writeParcelable(this.userAuth, flags);
          dest.writeString(this.createrFacility);
          dest.writeInt(this.folderId);
          dest.writeParcelable(this.circle, flags);
          dest.writeParcelable(this.score, flags);
          dest.writeInt(this.top);
          dest.writeInt(this.isRepost);
          dest.writeInt(this.type);
          dest.writeTypedList(this.attachment);
          dest.writeInt(this.readPersonCount);
          dest.writeString(this.shareUrl);
          dest.writeInt(this.alreadlyRead);
          dest.writeString(this.uuid);
          dest.writeString(this.bbsid);
          dest.writeString(this.create_puid);
          dest.writeInt(this.remind);
          dest.writeTypedList(this.prefix);
          dest.writeParcelable(this.editorData, flags);
     }

     /**
      * Rebuilds a Topic from a parcel made by writeToParcel, reading values strictly in the order
      * they were written. Nested parcelables are read with their own class loaders so the
      * framework can find their CREATOR fields, and typed lists use the element CREATOR directly.
      * Because this constructor is protected, code in other packages reaches it only through
      * CREATOR or a subclass.
      */
     protected Topic(Parcel in) {
          this.group = in.readParcelable(Group.class.getClassLoader());
          this.topicBody = in.readParcelable(TopicBody.class.getClassLoader());
          this.choice = in.readInt();
          this.content = in.readString();
          this.content_imgs = in.createTypedArrayList(TopicImage.CREATOR);
          this.createrId = in.readInt();
          this.createrName = in.readString();
          this.create_time = in.readLong();
          this.id = in.readLong();
          this.isPraise = in.readInt();
          this.lastReply = in.readParcelable(LastReply.class.getClassLoader());
          this.photo = in.readString();
          this.praise_count = in.readInt();
          this.reply_count = in.readInt();
          this.title = in.readString();
          this.update_time = in.readLong();
          this.userAuth = in.readParcelable(UserAuth.class.getClassLoader());
          this.createrFacility = in.readString();
          this.folderId = in.readInt();
          this.circle = in.readParcelable(Circle.class.getClassLoader());
          this.score = in.readParcelable(ScoreItem.class.getClassLoader());
          this.top = in.readInt();
          this.isRepost = in.readInt();
          this.type = in.readInt();
          this.attachment = in.createTypedArrayList(Attachment.CREATOR);
          this.readPersonCount = in.readInt();
          this.shareUrl = in.readString();
          this.alreadlyRead = in.readInt();
          this.uuid = in.readString();
          this.bbsid = in.readString();
          this.create_puid = in.readString();
          this.remind = in.readInt();
          this.prefix = in.createTypedArrayList(PrefixItem.CREATOR);
          this.editorData = in.readParcelable(EditorData.class.getClassLoader());
     }

     /**
      * Static field the Android framework looks up by name when unparceling a Topic.
      * createFromParcel delegates to the Parcel constructor, and newArray returns an array of
      * nulls of the requested size.
      */
     public static final Creator<Topic> CREATOR = new Creator<Topic>() {
          @Override
          public Topic createFromParcel(Parcel source) {
               return new Topic(source);
          }

          @Override
          public Topic[] newArray(int size) {
               return new Topic[size];
          }
     };

     /**
      * Returns 0, declaring that no file descriptors are written into the parcel.
      */
     @Override
     public int describeContents() {
          return 0;
     }
}
