/* Stand-in for the tencent XG push SDK (not served): no push service is reachable here; calls are kept in memory. */
package com.tencent.android.tpush;

import java.util.HashMap;

public class XGLocalMessage {
    private String title;
    private String content;
    private HashMap<Object, Object> customContent;
    private String activity;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCustomContent(HashMap<Object, Object> customContent) {
        this.customContent = customContent;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
