package com.elnoren.mobile.chat.manager;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.bean.AttVoice;

import java.io.File;
import java.util.UUID;

/**
 * Builds the voice attachment (type 26) a recorded voice message is forwarded as: the local file, its length and a
 * summary as its title; VoiceUploadManager uploads it before it is sent.
 */
public class VoiceAttachmentFactory {
    /** Attachment type of a voice recording. */
    public static final int ATTACHMENT_TYPE_VOICE = 26;

    private static final VoiceAttachmentFactory instance = new VoiceAttachmentFactory();

    private VoiceAttachmentFactory() {
    }

    public static VoiceAttachmentFactory getInstance() {
        return instance;
    }

    /** The voice attachment of the file; length is the recording's length in seconds. */
    public Attachment createVoiceAttachment(File file, int length, String summary) {
        AttVoice voice = new AttVoice();
        voice.setLocal_path(file.getAbsolutePath());
        voice.setFileTitle(summary);
        voice.setVoiceLength(length);
        voice.setFileLength(file.length());
        voice.setCreateTime(System.currentTimeMillis());
        Attachment attachment = new Attachment();
        attachment.setCid(UUID.randomUUID().toString());
        attachment.setAttachmentType(ATTACHMENT_TYPE_VOICE);
        attachment.setAtt_voice(voice);
        return attachment;
    }
}
