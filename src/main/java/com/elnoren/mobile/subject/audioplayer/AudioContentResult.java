package com.elnoren.mobile.subject.audioplayer;

/**
 * The reply to a subject audio's media request: result (1 success), the message, and under data
 * the item's mp3 URL.
 */
public class AudioContentResult {

    private int result;
    private String msg;
    private AudioContent data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public AudioContent getData() {
        return data;
    }

    public void setData(AudioContent data) {
        this.data = data;
    }

    public static class AudioContent {

        private String mp3;

        public String getMp3() {
            return mp3;
        }

        public void setMp3(String mp3) {
            this.mp3 = mp3;
        }
    }
}
