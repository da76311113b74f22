// Stand-in for the maker's nextweb promise library: the result of a failed request.
package io.nextweb.promise.exceptions;

public class ExceptionResult {

	private final Throwable exception;

	public ExceptionResult(final Throwable exception) {
		this.exception = exception;
	}

	public Throwable exception() {
		return exception;
	}

}
