/*
 * Plain bean that fastjson fills from each element of the order's "gateways" array; the accessor
 * names keep the underscores so their property names equal the server's keys.
 */
package net.drarara.pay.model;

/**
 * One gateway of the pay server's pay-way list: its type, name, info line, icon URL and whether it is disabled ("true").
 */
public class ThirdPayWayRes {

    /**
     * Passed to PayChannels.pay as the key that picks the channel and its pay_params entry.
     */
    private String gateway_type;

    private String gateway_name;

    private String gateway_info;

    private String gateway_icon;

    /**
     * Kept as a string, not a boolean; the pay-way page disables a row only when it equals "true".
     */
    private String gateway_disable;

    public String getGateway_type() {
        return gateway_type;
    }

    public void setGateway_type(String gateway_type) {
        this.gateway_type = gateway_type;
    }

    public String getGateway_name() {
        return gateway_name;
    }

    public void setGateway_name(String gateway_name) {
        this.gateway_name = gateway_name;
    }

    public String getGateway_info() {
        return gateway_info;
    }

    public void setGateway_info(String gateway_info) {
        this.gateway_info = gateway_info;
    }

    public String getGateway_icon() {
        return gateway_icon;
    }

    public void setGateway_icon(String gateway_icon) {
        this.gateway_icon = gateway_icon;
    }

    public String getGateway_disable() {
        return gateway_disable;
    }

    public void setGateway_disable(String gateway_disable) {
        this.gateway_disable = gateway_disable;
    }
}
