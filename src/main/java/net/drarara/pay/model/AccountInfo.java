package net.drarara.pay.model;

/**
 * The user the host app hands to the pay SDK (PaySdk.payByChannel): its JSON must carry a
 * non-empty source and host_token.
 */
public class AccountInfo {

    private String source;
    private String host_token;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getHost_token() {
        return host_token;
    }

    public void setHost_token(String host_token) {
        this.host_token = host_token;
    }
}
