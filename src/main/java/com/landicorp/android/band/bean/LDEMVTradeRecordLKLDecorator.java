/*
 * Copies the fields of an LDEMVTradeRecord once at construction into its own fields, turning the
 * two amounts into BigDecimal and the trade type into an Integer. After that, the getters return
 * these stored values and never read the source record again.
 */
package com.landicorp.android.band.bean;

import com.landicorp.android.band.emv.bean.LDEMVTradeRecord;

import java.math.BigDecimal;

/**
 * 类描述：对外暴露的交易记录<br>
 * 功能详细描述：
 * 对通讯类提供的基础交易记录进行包装，优化UI层的调用
 *
 * @see LDEMVTradeRecord
 */
public class LDEMVTradeRecordLKLDecorator {
    private String TAG = getClass().getSimpleName();
    private String mTradeDate;                           //交易日期
    private String mTradeTime;                           //交易时间
    private BigDecimal mTradeAmount;                     //交易金额
    private BigDecimal mOtherAmount;                     //其他金额
    private String mCountryCode;                         //国家代码
    private String mCurrencyCode;                        //货币代码
    private String mMerchantName;                        //商户名称
    private Integer mTradeType;                          //交易类型


    /**
     * The record must be non-null; each field is read from it only here, so any later change to
     * that record does not show up in this object.
     */
    public LDEMVTradeRecordLKLDecorator(LDEMVTradeRecord emvTradeRecord) {
        mTradeDate = emvTradeRecord.getDate();
        mTradeTime = emvTradeRecord.getTime();
        mTradeAmount = new BigDecimal(emvTradeRecord.getAuthAmount());
        mOtherAmount = new BigDecimal(emvTradeRecord.getOtherAmount());
        mCountryCode = emvTradeRecord.getCountryCode();
        mCurrencyCode = emvTradeRecord.getCurrencyCode();
        mMerchantName = emvTradeRecord.getMerchantName();
        // Boxes the type once, so getTradeType returns the same Integer object on every call.
        mTradeType = new Integer(emvTradeRecord.getType());
    }

    /****************************Getter*************************/
    public String getTradeDate() {
        return mTradeDate;
    }

    public String getTradeTime() {
        return mTradeTime;
    }

    public BigDecimal getTradeAmount() {
        return mTradeAmount;
    }

    public BigDecimal getOtherAmount() {
        return mOtherAmount;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getMerchantName() {
        return mMerchantName;
    }

    public Integer getTradeType() {
        return mTradeType;
    }
}
