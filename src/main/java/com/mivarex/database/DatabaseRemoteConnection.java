package com.mivarex.database;

import delight.async.callbacks.ValueCallback;
import delight.functional.Success;
import delight.rpc.RemoteConnection;

/**
 * RemoteConnection extended with a setup step that ensures storage exists.
 */
public interface DatabaseRemoteConnection extends RemoteConnection {

	/**
	 * Makes sure the databases and the root node exist.
	 */
	public void assertDbsAndRootNode(final ValueCallback<Success> ready);

}
