// Stand-in for the maker's nextweb promise library: the listener for an undefined node.
package io.nextweb.promise.exceptions;

public interface UndefinedListener {

	public void onUndefined(UndefinedResult r);

}
