package com.elnoren.email.service;

import com.elnoren.email.bean.Attachment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * Reads one fetched mail (a JavaMail message and its uid in the folder) into what the mail cache
 * stores: headers, flags, the body (HTML preferred over plain text) and the attachments.
 */
public class MailParser {

    private final Message message;
    private final long uid;
    private String html;
    private String text;
    private ArrayList<Attachment> attachments;

    public MailParser(Message message, long uid) {
        this.message = message;
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public int getMessageNumber() {
        return message.getMessageNumber();
    }

    public String getMessageID() throws MessagingException {
        return message instanceof MimeMessage ? ((MimeMessage) message).getMessageID() : null;
    }

    public String getSubject() throws MessagingException {
        return message.getSubject();
    }

    public Date getSentDate() throws MessagingException {
        Date sent = message.getSentDate();
        return sent != null ? sent : message.getReceivedDate();
    }

    public InternetAddress getFrom() throws MessagingException {
        Address[] from = message.getFrom();
        return from != null && from.length > 0 && from[0] instanceof InternetAddress
                ? (InternetAddress) from[0] : null;
    }

    /**
     * The recipients of one kind: "cc", "bcc", otherwise "to".
     */
    public InternetAddress[] getMailAddress(String type) throws MessagingException {
        Message.RecipientType recipientType = Message.RecipientType.TO;
        if ("cc".equalsIgnoreCase(type)) {
            recipientType = Message.RecipientType.CC;
        } else if ("bcc".equalsIgnoreCase(type)) {
            recipientType = Message.RecipientType.BCC;
        }
        Address[] addresses = message.getRecipients(recipientType);
        if (addresses == null) {
            return null;
        }
        ArrayList<InternetAddress> result = new ArrayList<>();
        for (Address address : addresses) {
            if (address instanceof InternetAddress) {
                result.add((InternetAddress) address);
            }
        }
        return result.toArray(new InternetAddress[0]);
    }

    public boolean isSeen() throws MessagingException {
        return message.isSet(Flags.Flag.SEEN);
    }

    public boolean isNew() throws MessagingException {
        return !isSeen();
    }

    public boolean isReply() throws MessagingException {
        return message.isSet(Flags.Flag.ANSWERED);
    }

    public boolean isStar() throws MessagingException {
        return message.isSet(Flags.Flag.FLAGGED);
    }

    /**
     * The body to show: the HTML part when there is one, otherwise the plain text.
     */
    public String getMailContent() throws MessagingException, IOException {
        parse();
        return html != null ? html : text;
    }

    /**
     * The body as it goes into the cache's text column; the index is the part kind the callers
     * pass (0), the same body as {@link #getMailContent()}.
     */
    public String getMailContent(int index) throws MessagingException, IOException {
        return getMailContent();
    }

    public boolean isHtml() throws MessagingException, IOException {
        parse();
        return html != null;
    }

    public boolean hasAttach() throws MessagingException, IOException {
        parse();
        return !attachments.isEmpty();
    }

    public ArrayList<Attachment> getAttachmentArrayList() throws MessagingException, IOException {
        parse();
        return attachments;
    }

    private void parse() throws MessagingException, IOException {
        if (attachments != null) {
            return;
        }
        attachments = new ArrayList<>();
        readPart(message);
    }

    private void readPart(Part part) throws MessagingException, IOException {
        String disposition = part.getDisposition();
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                BodyPart child = multipart.getBodyPart(i);
                readPart(child);
            }
        } else if (part.getFileName() != null || Part.ATTACHMENT.equalsIgnoreCase(disposition)) {
            Attachment attachment = new Attachment();
            String name = part.getFileName();
            attachment.setFileName(name == null ? null : MimeUtility.decodeText(name));
            attachment.setAttachSize(Math.max(part.getSize(), 0));
            attachment.setInputStream(part.getInputStream());
            attachments.add(attachment);
        } else if (part.isMimeType("text/html")) {
            if (html == null) {
                html = String.valueOf(part.getContent());
            }
        } else if (part.isMimeType("text/plain")) {
            if (text == null) {
                text = String.valueOf(part.getContent());
            }
        } else if (part.isMimeType("message/rfc822")) {
            readPart((Part) part.getContent());
        }
    }
}
