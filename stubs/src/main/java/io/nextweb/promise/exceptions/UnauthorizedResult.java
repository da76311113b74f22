// Stand-in for the maker's nextweb promise library: the result of a refused request.
package io.nextweb.promise.exceptions;

public class UnauthorizedResult {

	private final String message;

	public UnauthorizedResult(final String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

}
