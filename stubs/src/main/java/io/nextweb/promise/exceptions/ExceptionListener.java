// Stand-in for the maker's nextweb promise library: the listener for a failed request.
package io.nextweb.promise.exceptions;

public interface ExceptionListener {

	public void onFailure(ExceptionResult r);

}
