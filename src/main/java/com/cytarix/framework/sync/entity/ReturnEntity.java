package com.cytarix.framework.sync.entity;

/**
 * 同步结果。successFlag 为 true 时，同步以 returnDetail 作为失败信息提示
 */
public class ReturnEntity {
	private boolean successFlag;
	private String returnMessage;
	private String returnDetail;
	private String dateTime;

	public boolean isSuccessFlag() {
		return successFlag;
	}

	public void setSuccessFlag(boolean successFlag) {
		this.successFlag = successFlag;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}

	public String getReturnDetail() {
		return returnDetail;
	}

	public void setReturnDetail(String returnDetail) {
		this.returnDetail = returnDetail;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
