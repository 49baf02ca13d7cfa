package com.renlelia.dto;

/**
 * Error sent by a web service; its message becomes the message of a WebServiceException.
 */
public class ErrorDto {
	/**
	 * Set once in the constructor; a null message is stored as is.
	 */
	private final String message;

	public ErrorDto(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
