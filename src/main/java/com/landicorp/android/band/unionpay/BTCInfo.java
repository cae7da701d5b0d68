/*
 * Carries the fields that LDUnionPayServiceAPI.setBTCInfo copies into its own state, which init
 * then joins into one string of hex digits. The eight fields with defaults start with the same
 * values LDUnionPayServiceAPI starts with, so passing a fresh instance changes only the batch
 * number and SE id. Setters store values as given, with no checks.
 */
package com.landicorp.android.band.unionpay;

public class BTCInfo {
    private String constantMark = "1812";

    private String protocalVersionNo = "0105";

    private String cosInfo = "0001";

    private String hardwareConfigurationFlag = "03020000";

    private String carrierIssuer = "4C616B616C61";

    private String securityCarrierType = "424C57";

    private String businessImplementationModel = "01";

    private String SEManufacturer = "03";

    /**
     * Null until set; init returns -1 while the copied batch number is null.
     */
    private String batchNum;

    /**
     * init needs this to be at least 20 characters and takes character 9 plus characters 12 to 18
     * from it.
     */
    private String seId;

    public String getConstantMark() {
        return constantMark;
    }

    public void setConstantMark(String constantMark) {
        this.constantMark = constantMark;
    }

    public String getProtocalVersionNo() {
        return protocalVersionNo;
    }

    public void setProtocalVersionNo(String protocalVersionNo) {
        this.protocalVersionNo = protocalVersionNo;
    }

    public String getCosInfo() {
        return cosInfo;
    }

    public void setCosInfo(String cosInfo) {
        this.cosInfo = cosInfo;
    }

    public String getHardwareConfigurationFlag() {
        return hardwareConfigurationFlag;
    }

    public void setHardwareConfigurationFlag(String hardwareConfigurationFlag) {
        this.hardwareConfigurationFlag = hardwareConfigurationFlag;
    }

    public String getCarrierIssuer() {
        return carrierIssuer;
    }

    public void setCarrierIssuer(String carrierIssuer) {
        this.carrierIssuer = carrierIssuer;
    }

    public String getSecurityCarrierType() {
        return securityCarrierType;
    }

    public void setSecurityCarrierType(String securityCarrierType) {
        this.securityCarrierType = securityCarrierType;
    }

    public String getBusinessImplementationModel() {
        return businessImplementationModel;
    }

    public void setBusinessImplementationModel(String businessImplementationModel) {
        this.businessImplementationModel = businessImplementationModel;
    }

    public String getSEManufacturer() {
        return SEManufacturer;
    }

    public void setSEManufacturer(String sEManufacturer) {
        SEManufacturer = sEManufacturer;
    }

    public String getBatchNum() {
        return batchNum;
    }

    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }

    public String getSeId() {
        return seId;
    }

    public void setSeId(String seId) {
        this.seId = seId;
    }
}
