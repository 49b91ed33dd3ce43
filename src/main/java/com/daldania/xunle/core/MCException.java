package com.daldania.xunle.core;

public class MCException extends Exception {

	public static final int ERROR_NONE = 0;
	public static final int ERROR_GENERIC = 1;
	private static final long serialVersionUID = -1438496563715140162L;
	/**
	 * Stays Integer.MAX_VALUE unless a code is given; that value has no built-in message.
	 */
	private int errorCode = Integer.MAX_VALUE;

	public MCException(int errorCode) {
		super();
		this.errorCode = errorCode;
	}

	public MCException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * A given detail text is returned as is; otherwise the text comes from ErrorMessages by error code.
	 */
	@Override
	public String getMessage() {
		String detailMessage = super.getMessage();
		if (detailMessage != null) {
			return detailMessage;
		}
		return ErrorMessages.getErrorMessage(errorCode);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

}
