/*
 * Request codes that send activity results to PayHandler (6001) or CampusCardHandler (7001).
 */
package net.drarara.pay.webview.handler;

public class RequestCodes {
    public static int PAY_REQUEST_CODE = 6001;

    public static int CAMPUS_CARD_REQUEST_CODE = 7001;

}
