/*
 * Holds one mail as EmailDao builds it from a MailTable row and as the mail screens read it. It is
 * a plain mutable bean with no checks, so any field can be null or zero when the row lacks that
 * value.
 */
package com.elnoren.email.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import javax.mail.Address;

/**
 * One mail as the local cache (MailTable) holds it: ids, addresses, subject, date, bodies and
 * the read, replied, starred and attachment flags. An envelope has only its headers; its bodies
 * are fetched later.
 */
public class Email implements Serializable {

    private int mailID;
    /**
     * Account uid; EmailDao joins it to AccountTable to match the account by login name.
     */
    private int uid;
    /**
     * EmailDao joins this to FolderTable to match the folder by name.
     */
    private int folderId;
    /**
     * Filled from the msgId column.
     */
    private String messageId;
    /**
     * Filled from the msgnum column.
     */
    private int messageNum;
    private String msgUID;
    /**
     * Null when the fromAdd column is empty.
     */
    private Address from;
    /**
     * To, cc and bcc are null, not empty arrays, when their column is empty.
     */
    private Address[] to;
    private Address[] cc;
    private Address[] bcc;
    private String subject;
    /**
     * Parsed from the dateTime column as yyyy-MM-dd HH:mm:ss in the default locale; null when that
     * column is empty.
     */
    private Date sentdate;
    /**
     * The body column; the home screen renders it through Html.fromHtml when html is true.
     */
    private String content;
    /**
     * Filled from the textBody column.
     */
    private String textContent;
    private boolean html;
    /**
     * Seen and replysign both come from the single isRead status column: seen for READ_REPLY or
     * READ_NO_REPLY, replysign for READ_REPLY or NO_READ_REPLY.
     */
    private boolean seen;
    private boolean replysign;
    private boolean star;
    /**
     * True only when the row is flagged as an envelope and its body is still empty, so a stored
     * body clears it.
     */
    private boolean envelope;
    private boolean hasAttachment;
    /**
     * EmailDao does not set this, so the mails it reads keep a null list even when hasAttachment
     * is true.
     */
    private ArrayList<Attachment> attachmentList;

    public int getMailID() {
        return mailID;
    }

    public void setMailID(int mailID) {
        this.mailID = mailID;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    public String getMsgUID() {
        return msgUID;
    }

    public void setMsgUID(String msgUID) {
        this.msgUID = msgUID;
    }

    public Address getFrom() {
        return from;
    }

    public void setFrom(Address from) {
        this.from = from;
    }

    public Address[] getTo() {
        return to;
    }

    public void setTo(Address[] to) {
        this.to = to;
    }

    public Address[] getCc() {
        return cc;
    }

    public void setCc(Address[] cc) {
        this.cc = cc;
    }

    public Address[] getBcc() {
        return bcc;
    }

    public void setBcc(Address[] bcc) {
        this.bcc = bcc;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Date getSentdate() {
        return sentdate;
    }

    public void setSentdate(Date sentdate) {
        this.sentdate = sentdate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public boolean isHtml() {
        return html;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public boolean isReplysign() {
        return replysign;
    }

    public void setReplysign(boolean replysign) {
        this.replysign = replysign;
    }

    public boolean isStar() {
        return star;
    }

    public void setStar(boolean star) {
        this.star = star;
    }

    public boolean isEnvelope() {
        return envelope;
    }

    public void setEnvelope(boolean envelope) {
        this.envelope = envelope;
    }

    public boolean isHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public ArrayList<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(ArrayList<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }
}
