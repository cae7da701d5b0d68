/*
 * Wraps an Attachment list; the getter returns the same list reference that was passed to the
 * constructor, so changes made through it are shared.
 */
package com.elnoren.mobile.live.event;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;

public class AttachmentList2 {
    private ArrayList<Attachment> attachments;

    public AttachmentList2(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }
}
