package net.drarara.pay.model;

/**
 * One pay way of the pay page's list, as the pay server lists it: its logo URL, name and description.
 */
public class PayWayBean {

    private String paywaylogo;

    private String paywayname;

    private String paywaydesc;

    public String getPaywaylogo() {
        return paywaylogo;
    }

    public void setPaywaylogo(String paywaylogo) {
        this.paywaylogo = paywaylogo;
    }

    public String getPaywayname() {
        return paywayname;
    }

    public void setPaywayname(String paywayname) {
        this.paywayname = paywayname;
    }

    public String getPaywaydesc() {
        return paywaydesc;
    }

    public void setPaywaydesc(String paywaydesc) {
        this.paywaydesc = paywaydesc;
    }
}
