package com.elnoren.mobile.mobileoa.approval;

/**
 * One line of an approval's summary (the JSON list in aprvSummary): {"key": ..., "value": ...},
 * shown as "key:value".
 */
public class ApprovalSummaryTips {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
