/*
 * Holds the base hosts and the approval endpoint prefixes built from BASE_URL. Each prefix ends
 * with "?" so that query parameters can be appended directly.
 */
package com.elnoren.mobile.mobileoa.approval;

/**
 * 审批小助手接口URL
 */
public class ApprovalUrls {
    public static final String BASE_URL = "https://support.office.example/";
    public static final String TEST_BASE_URL = "https://testapi.office.example/";
    public static final String REMIND_LIST_URL = BASE_URL+"api/approve/remind/list?";
    public static final String REMIND_TIP_URL = BASE_URL+"api/approve/remind/tip?";
    public static final String REMIND_TIP_READ_URL = BASE_URL+"api/approve/remind/tip/read/update?";
    public static final String REMIND_STATUS_URL = BASE_URL+"api/approve/remind/status?";

    public static final String APP_NAME = "officeApp";
    public static final String EMPTY = "";
}
