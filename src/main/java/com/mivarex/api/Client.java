package com.mivarex.api;

import delight.async.Operation;
import delight.functional.Success;

/**
 * A client of the Mivarex network: links to nodes, changes them and commits the changes.
 */
public interface Client {

	public Link link(String nodeUri, String secret);

	/**
	 * Sends all changes made through this client's links.
	 */
	public Operation<Success> commit();

	/**
	 * Closes the client at once; the returned operation reports when closing has completed.
	 */
	public Operation<Success> close();

}
