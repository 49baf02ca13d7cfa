/*
 * Unchecked exception that carries an ErrorDto and takes its message from that DTO, so callers can
 * read the structured error back through getError.
 */
package com.renlelia.exception;

import com.renlelia.dto.ErrorDto;

public class WebServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final ErrorDto error;

	public WebServiceException(ErrorDto error) {
		super(error.getMessage());
		this.error = error;
	}

	public WebServiceException(ErrorDto error, Throwable cause) {
		super(error.getMessage(), cause);
		this.error = error;
	}

	public ErrorDto getError() {
		return error;
	}
}
