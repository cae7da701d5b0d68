/*
 * Holds one payment order's request fields as strings, several with preset defaults, and renders
 * them two ways. getSignStr joins every field except the signature into the text to be signed, in
 * a fixed order and with no separators. getSignedXml wraps each field, the signature included, in
 * its own element inside an ORDER root, using buildNode. The signature enters only the XML, so
 * setSign has to run before getSignedXml for a SIGN element to appear.
 */
package com.brinofen.b2c.api.util;

/**
 * 订单信息
 *
 */
public class OrderBean 
{
	/**
	 * 商户名称
	 */
	private String merName ;
	
	/**
	 * Appended next to last in the sign string, and placed right after SIGN in the XML.
	 */
	private String cmpayOrderId;
		
    /**
     * * 商户公钥
     */
    private String mercPubKey;
    
    /**
     * <实单> 优惠券支持标志 00
     */
    private String couponsFlag = "00";
    
    /**
     * <非实单> 用户登陆云平台令牌
     */
    private String userToken;
    
    /**
     * <非实单> 预留字段 2
     */
    private String rsvfld2 = "";
    
    /**
     * <非实单> 预留字段 1
     */
    private String rsvfld1 = "";
    
    /**
     * <实单> 商品数量
     */
    private String proNum;
    
    /**
     * <实单> 商品名称
     */
    private String proName; 
    
    /**
     * <实单> 商品编号
     */
    private String proId;
    
    /**
     * <实单> 商品描述
     */
    private String proDesc;
    
    /**
     * **定单允许支付时长
     */
    private String period = "24";
    
    /**
     * 允许支付的时间单位
     */
    private String periodUnit = "00";
    
    /**
     * * 账户日期
     */
    private String acDate;
    
    /**
     * 订单号
     */
    private String orderNo;
    
    /**
     * 订单日期
     */
    private String orderDate;
    
    /**
     * 币种 00
     */
    private String ccy = "00";
    
    /**
     * 交易金额
     */
    private String txnAmt;
    
    /**
     * 接口版本号
     */
    private String itfVer = "2.0.0";

    /**
     * *类型 CASDirectPayConfirm
     */
    private String type = "CASDirectPayConfirm";

    /**
     * *签名方式
     */
    private String signType = "";
    
    /**
     * *请求流水号
     */
    private String requestId;

    /**
     * *字符集编码
     */
    private String character = "00";

    /**
     * 异步通知地址
     */
    private String notifyUrl;
    
    /**
     * *合作方户号
     */
    private String partner;
    
    /**
     * *签名
     */
    private String sign;
    
    /**
     * Last field of both the sign string and the XML. It has no default, so it is left out of the
     * XML until it is set.
     */
    private String orderType;
    
    /**
     * 按固定顺序拼接除签名外的各字段（空值按空串），作为签名原文
     */
    public String getSignStr()
    {
	    // No separators are added, so the signed text depends on field order alone. With character
	    // "00", notifyUrl null and partner "P1", the text starts "00P1". Reordering any append, or
	    // adding a field, changes every signature computed over this text. Null fields add nothing
	    // through getNotNullStr. sign is left out because it is the value computed from this text.
	    return   new StringBuffer()
			.append(getNotNullStr(character))
			.append(getNotNullStr(notifyUrl))
			.append(getNotNullStr(partner))
			.append(getNotNullStr(requestId))
			.append(getNotNullStr(signType))
			.append(getNotNullStr(type))
			.append(getNotNullStr(itfVer))
			.append(getNotNullStr(txnAmt))
			.append(getNotNullStr(ccy))
			.append(getNotNullStr(orderDate))
			.append(getNotNullStr(orderNo))
			.append(getNotNullStr(acDate))
			.append(getNotNullStr(period))
			.append(getNotNullStr(periodUnit))
			.append(getNotNullStr(proDesc))
			.append(getNotNullStr(proId))
			.append(getNotNullStr(proName))
			.append(getNotNullStr(proNum))
			.append(getNotNullStr(rsvfld1))
			.append(getNotNullStr(rsvfld2))
			.append(getNotNullStr(userToken))
			.append(getNotNullStr(couponsFlag))
			.append(getNotNullStr(mercPubKey))
			.append(getNotNullStr(cmpayOrderId))
			.append(getNotNullStr(merName))
			.append(getNotNullStr(orderType))
			.toString();
    }
    
    /**
     * Builds one element as <key>value</key> for getSignedXml; the value is inserted exactly as
     * given.
     */
    public String buildNode(String key,String value)
    {
    	// A null key or value yields an empty string, so unset fields vanish from the XML rather
    	// than becoming empty elements. An empty but non-null value still gives a pair of tags:
    	// key PERIOD with value "" gives <PERIOD></PERIOD>.
    	if(value == null || key == null)
    	{
    		return "";
    	}
    	else
    	{
    		return "<"+key+">"+value+"</"+key+">";
    	}
    }
    
    /**
     * Produces the request body by appending one buildNode result per field between <ORDER> and
     * </ORDER>.
     */
    public String getSignedXml()
    {
    	// Elements follow the same order as getSignStr, with SIGN inserted between MERCPUBKEY and
    	// CMPAYORDERID. Fields with defaults appear even when never set; for example, the default
    	// couponsFlag gives <COUPONSFLAG>00</COUPONSFLAG>. Fields left null are omitted.
    	StringBuffer sb = new StringBuffer("<ORDER>")
    	.append(buildNode("CHARACTER",character))
		.append(buildNode("NOTIFYURL",notifyUrl))
		.append(buildNode("PARTNER",partner))
		.append(buildNode("REQUESTID",requestId))
		.append(buildNode("SIGNTYPE",signType))
		.append(buildNode("TYPE",type))
		.append(buildNode("ITFVER",itfVer))
		.append(buildNode("",txnAmt))
		.append(buildNode("",ccy))
		.append(buildNode("ORDDT",orderDate))
		.append(buildNode("",orderNo))
		.append(buildNode("",acDate))
		.append(buildNode("PERIOD",period))
		.append(buildNode("PERIODUNIT",periodUnit))
		.append(buildNode("PRODESC",proDesc))
		.append(buildNode("PROID",proId))
		.append(buildNode("PRONAME",proName))
		.append(buildNode("PRONUM",proNum))
		.append(buildNode("",rsvfld1))
		.append(buildNode("",rsvfld2))
		.append(buildNode("USRTOKEN",userToken))
		.append(buildNode("COUPONSFLAG",couponsFlag))
		.append(buildNode("MERCPUBKEY",mercPubKey))
		.append(buildNode("SIGN",sign))
		.append(buildNode("CMPAYORDERID",cmpayOrderId))
		.append(buildNode("MERNAME",merName))
		.append(buildNode("ORDTYP",orderType))
		.append("</ORDER>");
    	
    	return sb.toString();
    }

	public String getOrderType() {
		return orderType;
	}

	/**
	 * Setting this changes the last segment of the sign text, so it must be set before the
	 * signature is computed.
	 */
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	/**
	* @return 获取mercPubKey属性的值
	*/
	public String getMercPubKey() {
		return mercPubKey;
	}

	/**
	* @param 对mercPubKey进行赋值
	*/
	public void setMercPubKey(String mercPubKey) {
		this.mercPubKey = mercPubKey;
	}

	/**
	* @return 获取couponsFlag属性的值
	*/
	public String getCouponsFlag() {
		return couponsFlag;
	}

	/**
	* @param 对couponsFlag进行赋值
	*/
	public void setCouponsFlag(String couponsFlag) {
		this.couponsFlag = couponsFlag;
	}

	/**
	* @return 获取userToken属性的值
	*/
	public String getUserToken() {
		return userToken;
	}

	/**
	* @param 对userToken进行赋值
	*/
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	/**
	* @return 获取rsvfld2属性的值
	*/
	public String getRsvfld2() {
		return rsvfld2;
	}

	/**
	* @param 对rsvfld2进行赋值
	*/
	public void setRsvfld2(String rsvfld2) {
		this.rsvfld2 = rsvfld2;
	}

	/**
	* @return 获取rsvfld1属性的值
	*/
	public String getRsvfld1() {
		return rsvfld1;
	}

	/**
	* @param 对rsvfld1进行赋值
	*/
	public void setRsvfld1(String rsvfld1) {
		this.rsvfld1 = rsvfld1;
	}

	/**
	* @return 获取proNum属性的值
	*/
	public String getProNum() {
		return proNum;
	}

	/**
	* @param 对proNum进行赋值
	*/
	public void setProNum(String proNum) {
		this.proNum = proNum;
	}

	/**
	* @return 获取proName属性的值
	*/
	public String getProName() {
		return proName;
	}

	/**
	* @param 对proName进行赋值
	*/
	public void setProName(String proName) {
		this.proName = proName;
	}

	/**
	* @return 获取proId属性的值
	*/
	public String getProId() {
		return proId;
	}

	/**
	* @param 对proId进行赋值
	*/
	public void setProId(String proId) {
		this.proId = proId;
	}

	/**
	* @return 获取proDesc属性的值
	*/
	public String getProDesc() {
		return proDesc;
	}

	/**
	* @param 对proDesc进行赋值
	*/
	public void setProDesc(String proDesc) {
		this.proDesc = proDesc;
	}

	/**
	* @return 获取period属性的值
	*/
	public String getPeriod() {
		return period;
	}

	/**
	* @param 对period进行赋值
	*/
	public void setPeriod(String period) {
		// Together with periodUnit this defaults to "24" and "00". Both take part in the sign
		// string and the XML even if never set.
		this.period = period;
	}

	/**
	* @return 获取periodUnit属性的值
	*/
	public String getPeriodUnit() {
		return periodUnit;
	}

	/**
	* @param 对periodUnit进行赋值
	*/
	public void setPeriodUnit(String periodUnit) {
		this.periodUnit = periodUnit;
	}

	/**
	* @return 获取acDate属性的值
	*/
	public String getAcDate() {
		return acDate;
	}

	/**
	* @param 对acDate进行赋值
	*/
	public void setAcDate(String acDate) {
		this.acDate = acDate;
	}

	/**
	* @return 获取orderNo属性的值
	*/
	public String getOrderNo() {
		return orderNo;
	}

	/**
	* @param 对orderNo进行赋值
	*/
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	/**
	* @return 获取orderDate属性的值
	*/
	public String getOrderDate() {
		return orderDate;
	}

	/**
	* @param 对orderDate进行赋值
	*/
	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	/**
	* @return 获取ccy属性的值
	*/
	public String getCcy() {
		return ccy;
	}

	/**
	* @param 对ccy进行赋值
	*/
	public void setCcy(String ccy) {
		this.ccy = ccy;
	}

	/**
	* @return 获取txnAmt属性的值
	*/
	public String getTxnAmt() {
		return txnAmt;
	}

	/**
	* @param 对txnAmt进行赋值
	*/
	public void setTxnAmt(String txnAmt) {
		this.txnAmt = txnAmt;
	}

	/**
	* @return 获取itfVer属性的值
	*/
	public String getItfVer() {
		return itfVer;
	}

	/**
	* @param 对itfVer进行赋值
	*/
	public void setItfVer(String itfVer) {
		this.itfVer = itfVer;
	}

	/**
	* @return 获取type属性的值
	*/
	public String getType() {
		return type;
	}

	/**
	* @param 对type进行赋值
	*/
	public void setType(String type) {
		this.type = type;
	}

	/**
	* @return 获取signType属性的值
	*/
	public String getSignType() {
		return signType;
	}

	/**
	* @param 对signType进行赋值
	*/
	public void setSignType(String signType) {
		this.signType = signType;
	}

	/**
	* @return 获取requestId属性的值
	*/
	public String getRequestId() {
		return requestId;
	}

	/**
	* @param 对requestId进行赋值
	*/
	public void setRequestId(String requestId) {
		// Part of the sign text, placed fourth after character, notifyUrl and partner.
		this.requestId = requestId;
	}

	/**
	* @return 获取character属性的值
	*/
	public String getCharacter() {
		return character;
	}

	/**
	* @param 对character进行赋值
	*/
	public void setCharacter(String character) {
		this.character = character;
	}
	
	/**
	* @return 获取notifyUrl属性的值
	*/
	public String getNotifyUrl() {
		return notifyUrl;
	}

	/**
	* @param 对notifyUrl进行赋值
	*/
	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	/**
	* @return 获取partner属性的值
	*/
	public String getPartner() {
		return partner;
	}

	/**
	* @param 对partner进行赋值
	*/
	public void setPartner(String partner) {
		this.partner = partner;
	}

	/**
	* @return 获取sign属性的值
	*/
	public String getSign() {
		return sign;
	}

	/**
	* @param 对sign进行赋值
	*/
	public void setSign(String sign) {
		// Only getSignedXml reads this value. getSignStr ignores it, so setting it never alters
		// the text being signed.
		this.sign = sign;
	}
	
	/**
	* @return 获取cmpayOrderId属性的值
	*/
	public String getCmpayOrderId() {
		return cmpayOrderId;
	}

	/**
	* @param 对cmpayOrderId进行赋值
	*/
	public void setCmpayOrderId(String cmpayOrderId) {
		this.cmpayOrderId = cmpayOrderId;
	}

	/**
	* @return 获取merName属性的值
	*/
	public String getMerName() {
		return merName;
	}

	/**
	* @param 对merName进行赋值
	*/
	public void setMerName(String merName) {
		this.merName = merName;
	}
	
	/**
	* @see java.lang.Object#toString()
	*/
	@Override
	public String toString() {
		// Null fields print as the text null here, unlike getSignStr, where they become empty
		// strings. The output includes sign and mercPubKey.
		return "OrderBean [sign=" + sign + ", mercPubKey=" + mercPubKey
				+ ", couponsFlag=" + couponsFlag + ", userToken=" + userToken
				+ "" + rsvfld2 + "" + rsvfld1 + "" + proNum
				+ "" + proName + "" + proId + "" + proDesc
				+ ", period=" + period + ", periodUnit=" + periodUnit
				+ ", acDate=" + acDate + ", orderNo=" + orderNo + ", orderDate="
				+ orderDate + "" + ccy + "" + txnAmt + ""
				+ itfVer + ", type=" + type + ", signType="
				+ signType + ", requestId=" + requestId + ", character="
				+ character + ", notifyUrl=" + notifyUrl + ", partner="
				+ partner + ", cmpayOrderId=" + cmpayOrderId + "" + merName
				+ ", orderType=" + orderType + "]";
	}
	
	/**
	 * Used by getSignStr so that a null field adds nothing to the sign text. Non-null values,
	 * empty strings included, pass through unchanged.
	 */
	public String getNotNullStr(String key)
    {
    	return  key == null ? "" : key;
    }
}
