package com.elnoren.mobile.notify;

/**
 * Forwards a notice: a notice send whose parameters name the forwarded notice (tonoticeid,
 * transfer), so it travels the same way as {@link NoticeSender}.
 */
public class ForwardSender extends NoticeSender {

    public ForwardSender(String sendUrl) {
        super(sendUrl);
    }
}
