// Stand-in for the maker's nextweb promise library: the listener for a refused request.
package io.nextweb.promise.exceptions;

public interface UnauthorizedListener {

	public void onUnauthorized(UnauthorizedResult r);

}
