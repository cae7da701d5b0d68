/*
 * Holds one question resource (document id, title, keywords, contributor and category number),
 * passes it between components as a Parcelable, and turns it into a VoiceNoteItem through
 * subjectToMakeItem.
 */
package com.selnevio.recordereditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单题资源
 */
public class SubjectResource implements Parcelable {

    /**文档Id**/
    private String documentId;
    /**标题**/
    private String basicTitle;
    /**关键字**/
    private String basicKeyword;
    /**贡献者**/
    private String basicContributor;
    /**分类号**/
    private String basicCategoryNo;

    /**
     * Leaves every field null for callers that fill them through the setters.
     */
    public SubjectResource() { };

    public SubjectResource(String documentId, String basicTitle, String basicKeyword, String basicContributor, String basicCategoryNo) {
        this.documentId = documentId;
        this.basicTitle = basicTitle;
        this.basicKeyword = basicKeyword;
        this.basicContributor = basicContributor;
        this.basicCategoryNo = basicCategoryNo;
    }

    /**
     * Reads documentId last, not first as the fields are declared, because writeToParcel writes it
     * last; both sides must keep the same order of the five strings or values land in the wrong
     * fields.
     */
    protected SubjectResource(Parcel in) {
        basicTitle = in.readString();
        basicKeyword = in.readString();
        basicContributor = in.readString();
        basicCategoryNo = in.readString();
        documentId = in.readString();
    }

    public static final Creator<SubjectResource> CREATOR = new Creator<SubjectResource>() {
        @Override
        public SubjectResource createFromParcel(Parcel in) {
            return new SubjectResource(in);
        }

        @Override
        public SubjectResource[] newArray(int size) {
            return new SubjectResource[size];
        }
    };

    /**
     * Creates a VoiceNoteItem of type TEST_LIBRARY whose resource id is the document id and whose
     * content is the title; keyword, contributor and category number are not carried over. The
     * resource must be non-null, since its getters are called.
     */
    public static VoiceNoteItem subjectToMakeItem(SubjectResource resource) {
        VoiceNoteItem item = new VoiceNoteItem();
        String content = resource.getBasicTitle();
        item.setResId(resource.getDocumentId());
        item.setFileContent(content);
        item.setFileType(VoiceNoteItem.Type.TEST_LIBRARY);
        return item;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getBasicTitle() {
        return basicTitle;
    }

    public void setBasicTitle(String basicTitle) {
        this.basicTitle = basicTitle;
    }

    public String getBasicKeyword() {
        return basicKeyword;
    }

    public void setBasicKeyword(String basicKeyword) {
        this.basicKeyword = basicKeyword;
    }

    public String getBasicContributor() {
        return basicContributor;
    }

    public void setBasicContributor(String basicContributor) {
        this.basicContributor = basicContributor;
    }

    public String getBasicCategoryNo() {
        return basicCategoryNo;
    }

    public void setBasicCategoryNo(String basicCategoryNo) {
        this.basicCategoryNo = basicCategoryNo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(basicTitle);
        dest.writeString(basicKeyword);
        dest.writeString(basicContributor);
        dest.writeString(basicCategoryNo);
        dest.writeString(documentId);
    }
}
