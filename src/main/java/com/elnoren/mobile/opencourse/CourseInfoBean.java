/*
 * Holds the forwarded course as a list of attachments, each pairing a type number with an
 * AttLessonBean, and parcels the whole tree. The outer list is written as a typed list, while each
 * attachment writes its int and then its lesson as a Parcelable. The reads mirror these writes
 * field for field.
 */
package com.elnoren.mobile.opencourse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The course a web page asks to forward: {"attachment":[{"attachmentType":21,"att_lesson":{...}}]}.
 */
public class CourseInfoBean implements Parcelable {
    public static final Creator<CourseInfoBean> CREATOR = new Creator<CourseInfoBean>() {
        @Override
        public CourseInfoBean createFromParcel(Parcel in) {
            return new CourseInfoBean(in);
        }

        @Override
        public CourseInfoBean[] newArray(int size) {
            return new CourseInfoBean[size];
        }
    };

    private List<AttachmentBean> attachment;

    public CourseInfoBean() {
    }

    /**
     * createTypedArrayList pairs with writeTypedList. A null list is written as a -1 length and
     * reads back as null, not as an empty list.
     */
    protected CourseInfoBean(Parcel in) {
        attachment = in.createTypedArrayList(AttachmentBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(attachment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<AttachmentBean> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<AttachmentBean> attachment) {
        this.attachment = attachment;
    }

    /**
     * One attachment entry, with attachmentType as an int and att_lesson holding the course
     * fields.
     */
    public static class AttachmentBean implements Parcelable {
        public static final Creator<AttachmentBean> CREATOR = new Creator<AttachmentBean>() {
            @Override
            public AttachmentBean createFromParcel(Parcel in) {
                return new AttachmentBean(in);
            }

            @Override
            public AttachmentBean[] newArray(int size) {
                return new AttachmentBean[size];
            }
        };

        private int attachmentType;
        private AttLessonBean att_lesson;

        public AttachmentBean() {
        }

        /**
         * The int must be read before the lesson to match writeToParcel. readParcelable takes
         * AttLessonBean's class loader so it can resolve the class name that writeParcelable
         * stored.
         */
        protected AttachmentBean(Parcel in) {
            attachmentType = in.readInt();
            att_lesson = in.readParcelable(AttLessonBean.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(attachmentType);
            // writeParcelable records the runtime class name ahead of the fields, and a null
            // lesson is written as a null marker that reads back as null.
            dest.writeParcelable(att_lesson, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getAttachmentType() {
            return attachmentType;
        }

        public void setAttachmentType(int attachmentType) {
            this.attachmentType = attachmentType;
        }

        public AttLessonBean getAtt_lesson() {
            return att_lesson;
        }

        public void setAtt_lesson(AttLessonBean att_lesson) {
            this.att_lesson = att_lesson;
        }

        /** The course itself; the same fields as the attachment Att_CourseInfo. */
        public static class AttLessonBean extends Att_CourseInfo {
            /**
             * A CREATOR of its own makes a parcel read build an AttLessonBean rather than the
             * parent type, which the typed read above relies on.
             */
            public static final Creator<AttLessonBean> CREATOR = new Creator<AttLessonBean>() {
                @Override
                public AttLessonBean createFromParcel(Parcel in) {
                    return new AttLessonBean(in);
                }

                @Override
                public AttLessonBean[] newArray(int size) {
                    return new AttLessonBean[size];
                }
            };

            public AttLessonBean() {
            }

            /**
             * The parent constructor reads the seven course strings in its own order, and this
             * subclass adds no fields.
             */
            protected AttLessonBean(Parcel in) {
                super(in);
            }
        }
    }
}
