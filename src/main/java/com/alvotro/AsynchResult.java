package com.alvotro;

/**
 * The answer of one MediaClient call as the native client fills it: an error code (0 for success),
 * its message, and the value.
 */
public class AsynchResult<T> {
	private final int errorCode;
	private final String errorMessage;
	private final T result;

	public AsynchResult(int errorCode, String errorMessage, T result) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.result = result;
	}

	public int getErrorCode() { return errorCode; }

	public String getErrorMessage() { return errorMessage; }

	public T getResult() { return result; }
}
