/*
 * Carries reply content, an author id, name and logo, a creation time, two image lists and a topic
 * id and title through Android Parcel. writeToParcel and the Parcel constructor share one field
 * order. The two image lists are encoded differently, one as a typed list and one as a generic
 * list, and each read must use the call that matches its write.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Topic4ReplyMe implements Parcelable {

     private String content;
     private long create_time;
     private int creater_id;
     private List<TopicImage> img_data;
     private String logo ;
     private String name;
     private long tId;
     private String tTitle;
     private List<TopicImage> content_imgs;

     /**
      * This is the class's only constructor, so instances are made only by unparceling through
      * CREATOR or by a subclass.
      */
     protected Topic4ReplyMe(Parcel in) {
          content = in.readString();
          create_time = in.readLong();
          creater_id = in.readInt();
          // createTypedArrayList returns null when a null list was written, so img_data may be
          // null after unparceling.
          img_data = in.createTypedArrayList(TopicImage.CREATOR);
          logo = in.readString();
          name = in.readString();
          tId = in.readLong();
          tTitle = in.readString();
          // readList fills the list created here instead of replacing it, so content_imgs is never
          // null after unparceling. writeList tags each element with its class, which is why the
          // TopicImage class loader is passed.
          content_imgs = new ArrayList<>();
          in.readList(content_imgs,TopicImage.class.getClassLoader());
     }


     @Override
     public void writeToParcel(Parcel dest, int flags) {
          dest.writeString(content);
          dest.writeLong(create_time);
          dest.writeInt(creater_id);
          dest.writeTypedList(img_data);
          dest.writeString(logo);
          dest.writeString(name);
          dest.writeLong(tId);
          dest.writeString(tTitle);
          // Must stay the last write, matching the readList at the end of the constructor.
          dest.writeList(content_imgs);
     }

     @Override
     public int describeContents() {
          return 0;
     }


     public static final Creator<Topic4ReplyMe> CREATOR = new Creator<Topic4ReplyMe>() {
          @Override
          public Topic4ReplyMe createFromParcel(Parcel source) {
               return new Topic4ReplyMe(source);
          }

          @Override
          public Topic4ReplyMe[] newArray(int size) {
               return new Topic4ReplyMe[size];
          }
     };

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

     public long getCreate_time() {
          return create_time;
     }

     public void setCreate_time(long create_time) {
          this.create_time = create_time;
     }

     public int getCreater_id() {
          return creater_id;
     }

     public void setCreater_id(int creater_id) {
          this.creater_id = creater_id;
     }

     public List<TopicImage> getImg_data() {
          return img_data;
     }

     public void setImg_data(List<TopicImage> img_data) {
          this.img_data = img_data;
     }

     public String getLogo() {
          return logo;
     }

     public void setLogo(String logo) {
          this.logo = logo;
     }

     public String getName() {
          return name;
     }

     public void setName(String name) {
          this.name = name;
     }

     public long gettId() {
          return tId;
     }

     public void settId(int tId) {
          this.tId = tId;
     }

     public String gettTitle() {
          return tTitle;
     }

     public void settTitle(String tTitle) {
          this.tTitle = tTitle;
     }
}
