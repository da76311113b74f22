// Stand-in for the maker's server library: a component of a server that can be stopped.
package de.mxro.server;

import delight.async.callbacks.SimpleCallback;

public interface ServerComponent {

	public void stop(SimpleCallback callback);

}
