/*
 * Value object for a typesetting event: an event code and a message fixed at construction, plus a
 * percent that can be set later. isFinished reports code 3, and empty() builds a placeholder with
 * code -1 and no message.
 */
package com.elnoren.reader.epub;

/**
 * 排版事件
 */
public class CalcEvent {

    /**
     * 计算事件
     */
    private final int event;

    /**
     * 事件附加消息
     */
    private final String message;
    /**
     * Progress value, the only field that changes after construction; it starts at 0.
     */
    private float percent;


    public CalcEvent(int event, String message) {
        this.event = event;
        this.message = message;
    }

    public boolean isFinished() {
        return event == 3;
    }

    public static CalcEvent empty() {
        return new CalcEvent(-1, null);
    }

    public int getEvent() {
        return event;
    }

    public String getMessage() {
        return message;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    @Override
    public String toString() {
        return "CalcEvent{" +
                "event=" + event +
                ", message='" + message + '\'' +
                ", percent=" + percent +
                '}';
    }
}
