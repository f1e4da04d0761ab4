package com.alrovia.tk.pay.unionpay.objects;

/**
 * 提交订单报文(SubmitOrder.Req / 应答)
 */
public class SubmitOrder extends MerchantObject {
	private static final long serialVersionUID = 1L;

	private String application;
	private String version;
	private String merchantId;
	private String merchantName;
	private String merchantOrderId;
	private String merchantOrderTime;
	private String merchantOrderAmt;
	private String merchantOrderDesc;
	private String transTimeout;
	private String sign;
	private String merchantPublicCert;
	private String respCode;
	private String respDesc;
	private String backEndUrl;

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getMerchantOrderId() {
		return merchantOrderId;
	}

	public void setMerchantOrderId(String merchantOrderId) {
		this.merchantOrderId = merchantOrderId;
	}

	public String getMerchantOrderTime() {
		return merchantOrderTime;
	}

	public void setMerchantOrderTime(String merchantOrderTime) {
		this.merchantOrderTime = merchantOrderTime;
	}

	public String getMerchantOrderAmt() {
		return merchantOrderAmt;
	}

	public void setMerchantOrderAmt(String merchantOrderAmt) {
		this.merchantOrderAmt = merchantOrderAmt;
	}

	public String getMerchantOrderDesc() {
		return merchantOrderDesc;
	}

	public void setMerchantOrderDesc(String merchantOrderDesc) {
		this.merchantOrderDesc = merchantOrderDesc;
	}

	public String getTransTimeout() {
		return transTimeout;
	}

	public void setTransTimeout(String transTimeout) {
		this.transTimeout = transTimeout;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getMerchantPublicCert() {
		return merchantPublicCert;
	}

	public void setMerchantPublicCert(String merchantPublicCert) {
		this.merchantPublicCert = merchantPublicCert;
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}

	public String getBackEndUrl() {
		return backEndUrl;
	}

	public void setBackEndUrl(String backEndUrl) {
		this.backEndUrl = backEndUrl;
	}

	@Override
	public String toString() {
		return "SubmitOrder[" + "application=" + application + ", " + "version=" + version + ", " + "merchantId=" + merchantId + ", " + "merchantName=" + merchantName + ", " + "merchantOrderId=" + merchantOrderId + ", " + "merchantOrderTime=" + merchantOrderTime + ", " + "merchantOrderAmt=" + merchantOrderAmt + ", " + "merchantOrderDesc=" + merchantOrderDesc + ", " + "transTimeout=" + transTimeout + ", " + "sign=" + sign + ", " + "merchantPublicCert=" + merchantPublicCert + ", " + "respCode=" + respCode + ", " + "respDesc=" + respDesc + ", " + "backEndUrl=" + backEndUrl + "]";
	}
}
