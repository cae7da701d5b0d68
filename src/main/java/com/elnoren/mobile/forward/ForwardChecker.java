/*
 * Decides whether forwarding is offered for some content by inspecting ForwardParams. Picture mode
 * is decided from the first picture entry alone. Every other mode looks only at the first
 * attachment and dispatches on its attachment type to a private check. Each check requires the
 * field for that type to be present and, for most types, a non-blank URL or id. Types with no
 * matching branch are not forwardable.
 */
package com.elnoren.mobile.forward;

import com.elnoren.fanya.common.model.AttCourse;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.group.AttClassQRCodeInfo;
import com.elnoren.mobile.group.AttSubject;
import com.elnoren.mobile.group.AttTopic;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.MicroCourse;
import com.elnoren.mobile.notify.NoticeInfo;
import com.gartetor.util.StringUtils;

public class ForwardChecker {
    private static ForwardChecker instance = new ForwardChecker();
    public static ForwardChecker getInstance() {
        return instance;
    }

    /**
     * Returns false for null params, and in any mode other than 2 when the attachment list is null
     * or empty.
     */
    public boolean canForward(ForwardParams params) {
        if (params == null) {
            return false;
        }
        // mode 2: forwarding a picture
        if (params.getForwardMode() == 2) {
            // Each link of the chain is null-checked in order, so an absent source, list or first
            // entry falls through to false instead of throwing.
            if (params.getSourceData() != null
                    && params.getSourceData().getPictureInfoList() != null
                    && !params.getSourceData().getPictureInfoList().isEmpty()
                    && params.getSourceData().getPictureInfoList().get(0) != null) {
                ForwardPictureInfo pictureInfo = params.getSourceData().getPictureInfoList().get(0);
                // Only the first picture counts: it must have needForward equal to 1 and a
                // non-blank local path; any other needForward, such as 0, gives false.
                if (pictureInfo.getNeedForward() == 1
                        && !StringUtils.isBlank(pictureInfo.getLocalPath())) {
                    return true;
                }
            }
            return false;
        }
        if (params.getAttachmentList() == null || params.getAttachmentList().isEmpty()) {
            return false;
        }
        // Later attachments are ignored; the decision rests on the first one.
        Attachment attachment = params.getAttachmentList().get(0);
        int type = attachment.getAttachmentType();
        if (type == 1) {
            return hasTopicShareUrl(attachment);
        } else if (type == 2) {
            return hasNoteShareUrl(attachment);
        } else if (type == 3 || type == 4 || type == 6) {
            // Types 3, 4 and 6 also need subject settings whose level is at most 200: a level of
            // 200 goes on to the link check, 201 returns false, and a missing subject or missing
            // settings also returns false.
            if (attachment.getAtt_subject() != null
                    && attachment.getAtt_subject()
                              .getSettings() != null && attachment.getAtt_subject()
                                                                  .getSettings()
                                                                  .getLevel() <= 200) {
                return hasSubjectLink(attachment);
            } else {
                return false;
            }
        } else if (type == 15) {
            return hasChatCourseLink(attachment);
        } else if (type == 18) {
            // Cloud disk files count unless CloudDiskFileUtils reports them as images.
            return hasCloudDiskFile(attachment);
        } else if (type == 29) {
            return hasVideoObjectId(attachment);
        } else if (type == 23) {
            // Type 23 needs only a chat group object; no URL is checked.
            return hasChatGroup(attachment);
        } else if (type == 7) {
            return hasGroupShareUrl(attachment);
        } else if (type == 25) {
            return hasWebUrl(attachment);
        } else if (type == 17) {
            return hasCourseKnowledgeUrl(attachment);
        } else if (type == 41) {
            return hasMicroCourseUrl(attachment);
        } else if (type == 44) {
            return hasQrCodeUrl(attachment);
        } else if (type == 8) {
            return hasNoticeShareUrl(attachment);
        } else {
            // A type with no branch above, for example 5, is never forwardable.
            return false;
        }
    }

    /**
     * This and the similar checks below share one shape: a missing typed field gives false,
     * otherwise the named URL must be non-blank.
     */
    private boolean hasNoticeShareUrl(Attachment attachment) {
        NoticeInfo info = attachment.getAtt_notice();
        if (info != null) {
            return !StringUtils.isBlank(info.getShareUrl());
        }
        return false;
    }

    private boolean hasQrCodeUrl(Attachment attachment) {
        AttClassQRCodeInfo atts = attachment.getAtt_class_qrcode_info();
        if (atts != null) {
            return !StringUtils.isBlank(atts.getUrl());
        }
        return false;
    }

    private boolean hasMicroCourseUrl(Attachment attachment) {
        MicroCourse microCourse = attachment.getAtt_micro_course();
        if (microCourse == null) {
            return false;
        }
        return !StringUtils.isBlank(microCourse.getUrl());
    }

    private boolean hasCourseKnowledgeUrl(Attachment attachment) {
        AttCourse course = attachment.getAtt_course();
        if (course == null) {
            return false;
        }
        return !StringUtils.isBlank(course.getKnowledgeUrl());
    }

    private boolean hasWebUrl(Attachment attachment) {
        if (attachment == null || attachment.getAtt_web() == null) {
            return false;
        }
        return !StringUtils.isBlank(attachment.getAtt_web().getUrl());
    }

    /**
     * Returns true only for a non-blank share URL from ForwardHelper2.
     */
    private boolean hasFileUrl(Attachment attachment) {
        String url = ForwardHelper2.getShareUrl(attachment);
        return !StringUtils.isBlank(url);
    }

    private boolean hasGroupShareUrl(Attachment attachment) {
        if (attachment == null || attachment.getAtt_group() == null) {
            return false;
        }
        return !StringUtils.isBlank(attachment.getAtt_group().getShareUrl());
    }

    private boolean hasChatGroup(Attachment attachment) {
        if (attachment == null || attachment.getAtt_chat_group() == null) {
            return false;
        }
        return true;
    }

    private boolean hasTopicShareUrl(Attachment attachment) {
        AttTopic topic = attachment.getAtt_topic();
        if (topic == null) {
            return false;
        }
        return !StringUtils.isBlank(topic.getShareUrl());
    }

    private boolean hasNoteShareUrl(Attachment attachment) {
        AttNote note = attachment.getAtt_note();
        if (note == null) {
            return false;
        }
        return !StringUtils.isBlank(note.getShareUrl());
    }

    private boolean hasSubjectLink(Attachment attachment) {
        AttSubject subject = attachment.getAtt_subject();
        if (subject == null) {
            return false;
        }
        // Category 0 takes the subject link and category 1 the chapter link; any other category
        // leaves link null.
        String link = null;
        if (attachment.getAttachmentType() == Attachment.TYPE_PERIODICAL) {
            if (subject.getCategory() == 0) {
                link = subject.getSubjectLink();
            } else if (subject.getCategory() == 1) {
                link = subject.getChapterLink();
            }
        } else {
            if (subject.getCategory() == 0) {
                link = subject.getSubjectLink();
            } else if (subject.getCategory() == 1) {
                link = subject.getChapterLink();
            }
        }
        return !StringUtils.isBlank(link);
    }

    private boolean hasVideoObjectId(Attachment attachment) {
        if (attachment == null || attachment.getAtt_video() == null) {
            return false;
        }
        AttVideo videoAtt = attachment.getAtt_video();
        // Only objectId2 is checked; other video fields are not consulted.
        if (videoAtt == null || StringUtils.isBlank(videoAtt.getObjectId2())) {
            return false;
        }
        return true;
    }

    private boolean hasCloudDiskFile(Attachment attachment) {
        if (attachment == null || attachment.getAtt_clouddisk() == null) {
            return false;
        }
        return !CloudDiskFileUtils.isImage(attachment.getAtt_clouddisk());
    }

    private boolean hasChatCourseLink(Attachment attachment) {
        if (attachment == null || attachment.getAtt_chat_course() == null) {
            return false;
        }
        // Only chat courses of type 4 qualify, and then only when ForwardHelper2 derives a
        // non-blank live chat URL; every other chat course type returns false.
        if (attachment.getAtt_chat_course().getType() == 4) {
            String url = ForwardHelper2.getLiveChatUrl(attachment);
            return !StringUtils.isBlank(url);
        }
        return false;
    }
}
