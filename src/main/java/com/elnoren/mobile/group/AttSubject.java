/*
 * Packs a subject's ids, category, subject and chapter text, logos and links, an image list and a
 * nested SubjectSettings object, and moves them through a Parcel. writeToParcel writes the fields
 * in a fixed order that the Parcel constructor reads back one for one, and CREATOR calls that
 * constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A subject (course, major or department) or one of its chapters sent as an attachment; category tells which.
 */
public class AttSubject implements Parcelable {
    private String aid;
    private String unifiedCateID;
    private String transferKey;
    /**
     * Kept separate from categoryName; the two are set and parcelled independently, so nothing
     * keeps them in agreement.
     */
    private int category;
    private String categoryName;
    private String subjectTitle;
    private String subjectDescription;
    private String subjectLogo;
    private String subjectLink;
    private String chapterTitle;
    private String chapterDescription;
    private String chapterLogo;
    private String chapterLink;
    private String tabBarShowFlag;
    /**
     * Parcelled as a string list; null stays null, and any other list reaches the reader as a new
     * ArrayList.
     */
    private List<String> imgs;
    /**
     * A nested Parcelable, written together with its class name so the reader can recreate it;
     * null is allowed and reads back as null.
     */
    private SubjectSettings settings;

    public AttSubject() {
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getUnifiedCateID() {
        return unifiedCateID;
    }

    public void setUnifiedCateID(String unifiedCateID) {
        this.unifiedCateID = unifiedCateID;
    }

    public String getTransferKey() {
        return transferKey;
    }

    public void setTransferKey(String transferKey) {
        this.transferKey = transferKey;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getSubjectTitle() {
        return subjectTitle;
    }

    public void setSubjectTitle(String subjectTitle) {
        this.subjectTitle = subjectTitle;
    }

    public String getSubjectDescription() {
        return subjectDescription;
    }

    public void setSubjectDescription(String subjectDescription) {
        this.subjectDescription = subjectDescription;
    }

    public String getSubjectLogo() {
        return subjectLogo;
    }

    public void setSubjectLogo(String subjectLogo) {
        this.subjectLogo = subjectLogo;
    }

    public String getSubjectLink() {
        return subjectLink;
    }

    public void setSubjectLink(String subjectLink) {
        this.subjectLink = subjectLink;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public String getChapterDescription() {
        return chapterDescription;
    }

    public void setChapterDescription(String chapterDescription) {
        this.chapterDescription = chapterDescription;
    }

    public String getChapterLogo() {
        return chapterLogo;
    }

    public void setChapterLogo(String chapterLogo) {
        this.chapterLogo = chapterLogo;
    }

    public String getChapterLink() {
        return chapterLink;
    }

    public void setChapterLink(String chapterLink) {
        this.chapterLink = chapterLink;
    }

    public String getTabBarShowFlag() {
        return tabBarShowFlag;
    }

    public void setTabBarShowFlag(String tabBarShowFlag) {
        this.tabBarShowFlag = tabBarShowFlag;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public SubjectSettings getSettings() {
        return settings;
    }

    public void setSettings(SubjectSettings settings) {
        this.settings = settings;
    }

    /**
     * Returns 0, so this object declares no file descriptors; the nested settings are not
     * consulted.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes strings, then category as an int, then more strings, the image list and finally
     * settings. The Parcel constructor must keep this exact sequence, so new fields go at the end
     * of both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.aid);
        dest.writeString(this.unifiedCateID);
        dest.writeString(this.transferKey);
        dest.writeInt(this.category);
        dest.writeString(this.categoryName);
        dest.writeString(this.subjectTitle);
        dest.writeString(this.subjectDescription);
        dest.writeString(this.subjectLogo);
        dest.writeString(this.subjectLink);
        dest.writeString(this.chapterTitle);
        dest.writeString(this.chapterDescription);
        dest.writeString(this.chapterLogo);
        dest.writeString(this.chapterLink);
        dest.writeString(this.tabBarShowFlag);
        dest.writeStringList(this.imgs);
        // The flags are passed on so settings writes itself under the same conditions as this
        // object.
        dest.writeParcelable(this.settings, flags);
    }

    /**
     * Reading settings last needs a class loader that can find SubjectSettings; passing
     * SubjectSettings' own loader makes that lookup work even when the default loader cannot see
     * app classes.
     */
    protected AttSubject(Parcel in) {
        this.aid = in.readString();
        this.unifiedCateID = in.readString();
        this.transferKey = in.readString();
        // The only int among the leading fields; it must be read with readInt at the fourth
        // position to keep the later strings aligned.
        this.category = in.readInt();
        this.categoryName = in.readString();
        this.subjectTitle = in.readString();
        this.subjectDescription = in.readString();
        this.subjectLogo = in.readString();
        this.subjectLink = in.readString();
        this.chapterTitle = in.readString();
        this.chapterDescription = in.readString();
        this.chapterLogo = in.readString();
        this.chapterLink = in.readString();
        this.tabBarShowFlag = in.readString();
        this.imgs = in.createStringArrayList();
        this.settings = in.readParcelable(SubjectSettings.class.getClassLoader());
    }

    /**
     * Lets the platform rebuild an AttSubject from a parcel; newArray returns an empty array of
     * the given size.
     */
    public static final Creator<AttSubject> CREATOR = new Creator<AttSubject>() {
        @Override
        public AttSubject createFromParcel(Parcel source) {
            return new AttSubject(source);
        }

        @Override
        public AttSubject[] newArray(int size) {
            return new AttSubject[size];
        }
    };
}
