/*
 * Holds a resource record with a chapter type, a download URL, a resuid and a list of chapters,
 * each chapter having an id and a name. Both classes can travel through Android Parcels. Each one
 * writes its fields in a fixed order in writeToParcel and reads them back in the same order in its
 * Parcel constructor, which its CREATOR calls. The outer record writes its chapter list first as a
 * typed list, and that list is rebuilt entry by entry through ChapterItems.CREATOR.
 */
package com.elnoren.libhtmleditor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SubResJsonInfos implements Parcelable {
    private List<ChapterItems> chapterList;

    /**
     * Chapter entry that is parcelled on its own, so the outer record can write its list with
     * writeTypedList and read it back with createTypedArrayList.
     */
    public static class ChapterItems implements Parcelable {
        private String chapterid;
        private String name;

        public ChapterItems() {
        }

        /**
         * Reads chapterid and then name, the order writeToParcel writes them; swapping either side
         * would put the id into name and the name into chapterid.
         */
        protected ChapterItems(Parcel in) {
            chapterid = in.readString();
            name = in.readString();
        }

        /**
         * The outer record's constructor needs this creator to rebuild each list entry.
         */
        public static final Creator<ChapterItems> CREATOR = new Creator<ChapterItems>() {
            @Override
            public ChapterItems createFromParcel(Parcel in) {
                return new ChapterItems(in);
            }

            @Override
            public ChapterItems[] newArray(int size) {
                return new ChapterItems[size];
            }
        };

        public String getChapterid() {
            return chapterid;
        }

        public void setChapterid(String chapterid) {
            this.chapterid = chapterid;
        }


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(chapterid);
            dest.writeString(name);
        }

    }

    private String chaptertype;
    private String downUrl;
    private String resuid;

    public SubResJsonInfos() {
    }

    protected SubResJsonInfos(Parcel in) {
        // The chapter list must be read first because writeToParcel writes it first;
        // createTypedArrayList builds each entry with ChapterItems.CREATOR.
        chapterList = in.createTypedArrayList(ChapterItems.CREATOR);
        chaptertype = in.readString();
        downUrl = in.readString();
        resuid = in.readString();
    }

    public static final Parcelable.Creator<SubResJsonInfos> CREATOR = new Parcelable.Creator<SubResJsonInfos>() {
        @Override
        public SubResJsonInfos createFromParcel(Parcel in) {
            return new SubResJsonInfos(in);
        }

        @Override
        public SubResJsonInfos[] newArray(int size) {
            return new SubResJsonInfos[size];
        }
    };

    public List<ChapterItems> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<ChapterItems> chapterList) {
        this.chapterList = chapterList;
    }

    public String getChaptertype() {
        return chaptertype;
    }

    public void setChaptertype(String chaptertype) {
        this.chaptertype = chaptertype;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getResuid() {
        return resuid;
    }

    public void setResuid(String resuid) {
        this.resuid = resuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here sets the layout the Parcel constructor reads back: chapter list,
        // chaptertype, downUrl, then resuid.
        dest.writeTypedList(chapterList);
        dest.writeString(chaptertype);
        dest.writeString(downUrl);
        dest.writeString(resuid);
    }
}
