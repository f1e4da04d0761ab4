package com.unicom.wounipaysms.bean;

/**
 * What the notice dialog tells after an order: whether it succeeded, which kind of order it was
 * (1 purchase, 2 cancellation) and what was ordered.
 */
public class NoticeDialogBean {

	private boolean isSuccess;
	private int payIndex;
	private String subject;

	public boolean getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public int getPayIndex() {
		return payIndex;
	}

	public void setPayIndex(int payIndex) {
		this.payIndex = payIndex;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
