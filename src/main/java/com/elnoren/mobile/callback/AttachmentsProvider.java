/*
 * Lets a caller pull the current list of attachments on demand.
 */
package com.elnoren.mobile.callback;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

public interface AttachmentsProvider {
    List<Attachment> getAttachments();
}
