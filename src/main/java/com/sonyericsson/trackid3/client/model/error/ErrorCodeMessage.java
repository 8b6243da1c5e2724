package com.sonyericsson.trackid3.client.model.error;

/**
 * @file ErrorCodeMessage.java 
 * @brief This class is a simple data class containing an integer that represent and error code and a 
 * string that represents the corresponding error message.
 */
public class ErrorCodeMessage {
	/**
	 * Both fields are set only by the constructor and have no setters, so an instance never
	 * changes. The message may be null.
	 */
	private int errorCode;
	private String errorMsg;
	
	/**
	 * Constructor
	 * @param errorCode the integer value of the error
	 * @param errMsg the corresponding error message as a string.
	 */
	public ErrorCodeMessage(int errorCode, String errMsg) {
		this.errorMsg=errMsg;
		this.errorCode=errorCode;
	}
	/**
	 * 
	 * @return The error code as a integer
	 */
	public int getErrorCode() {
		return errorCode;
	}
	
	/**
	 * 
	 * @return The corresponding error message as a string
	 */
	public String getErrorMsg() {
		return errorMsg;
	}
}
