package com.elnoren.mobile.forward;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

/**
 * Builds the attachment a forwarded item is sent as; the cards themselves are made by ForwardHelper2.
 */
public final class ForwardAttachmentHelper {

    private ForwardAttachmentHelper() {
    }

    /** The cloud-disk file as an attachment card. */
    public static Attachment fromCloudDiskFile(CloudDiskFile1 file) {
        return ForwardHelper2.attachmentFromCloudDiskFile(file);
    }
}
