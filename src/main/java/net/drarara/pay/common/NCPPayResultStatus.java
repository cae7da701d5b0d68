/*
 * Each constant carries a fixed code, negative for every one but SUCCESS, plus a short string and
 * a message, read through the three accessors. Codes are grouped by tens in declaration order: -1
 * to -4 for the general outcomes, the -10s for the pay session, the -20s for the order query, the
 * -30s for the H5 page, then the -40s Alipay, -50s WeChat, -60s wallet and -70s ABC.
 */
package net.drarara.pay.common;

/**
 * The pay SDK's results, each with its own code: 0 is paid, every other code is a failure or a
 * pay not confirmed. errStr is the short name the caller's page reads, errMsg its message.
 */
public enum NCPPayResultStatus {
    /**
     * A lookup by code has to scan values() and compare errCode(), since the enum offers no lookup
     * by code; no two constants share a code.
     */
    SUCCESS(0, "success", "Paid"),
    PAYERROR_BYCANCEL(-1, "cancel", "The user cancelled the pay"),
    PAYFAIL(-2, "pay_fail", "The pay failed"),
    PAY_FORBIDDEN(-3, "pay_forbidden", "The pay server's answer failed its signature check"),
    PAY_HAS_PROBLEM(-4, "pay_has_problem", "The pay service has a problem; try again later"),
    CHANGEUSER_PARAM_EXCEPTION(-10, "changeuser_param_exception", "The user's pay parameters lack source or host_token"),
    CHANGEUSER_EXCEPTION(-11, "changeuser_exception", "Getting the pay session failed"),
    CHANGEUSER_ERROR_SERVER(-12, "changeuser_error_server", "The pay server refused the pay session"),
    CHECKBUSINESS_ERROR(-20, "checkbusiness_error", "The order query gave no answer"),
    CHECKBUSINESS_ERROR_SERVER(-21, "checkbusiness_error_server", "The pay server refused the order query"),
    CHECKBUSINESS_EXCEPTION(-22, "checkbusiness_exception", "The order query failed"),
    CHECKBUSINESS_FORBIDDEN(-23, "checkbusiness_forbidden", "The order query's answer failed its signature check"),
    H5PAY_URL_NULL(-30, "h5pay_url_null", "The pay page's address is missing"),
    H5PAY_ERROR(-31, "h5pay_error", "The pay page's order is not paid"),
    ALIPAY_ERROR(-40, "alipay_error", "The Alipay pay failed"),
    /**
     * Has its own code -41 apart from ALIPAY_ERROR's -40, so callers can tell a pending Alipay pay
     * from a failed one.
     */
    ALIPAY_INPROCESS(-41, "alipay_inprocess", "The Alipay pay waits for confirmation"),
    WXPAY_APPID_NULL(-50, "wxpay_appid_null", "The WeChat pay app id is missing"),
    WXPAY_UNINSTALL(-51, "wxpay_uninstall", "WeChat is not installed or cannot pay"),
    WXPAY_PAYERROR_OTHER(-52, "wxpay_payerror_other", "The WeChat pay failed"),
    WALLETPAY_URL_NULL(-60, "walletpay_url_null", "The wallet pay address is missing"),
    BALANCE_NOT_ENOUGH(-61, "balance_not_enough", "The wallet balance is not enough"),
    ABCPAY_URL_ERROR(-70, "abcpay_url_error", "The ABC pay address is wrong"),
    ABCPAY_AGAIN_ERROR(-71, "abcpay_again_error", "The ABC pay cannot be started again");

    /**
     * All three fields are final and set only by the constructor.
     */
    private final int errCode;
    private final String errStr;
    private final String errMsg;

    NCPPayResultStatus(int errCode, String errStr, String errMsg) {
        this.errCode = errCode;
        this.errStr = errStr;
        this.errMsg = errMsg;
    }

    public int errCode() {
        return errCode;
    }

    public String errStr() {
        return errStr;
    }

    public String errMsg() {
        return errMsg;
    }
}
