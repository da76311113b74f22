// Stand-in for the maker's nextweb promise library: the result of reading an undefined node.
package io.nextweb.promise.exceptions;

public class UndefinedResult {

	private final String message;

	public UndefinedResult(final String message) {
		this.message = message;
	}

	public String message() {
		return message;
	}

}
