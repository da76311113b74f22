package com.mivarex.api;

import delight.functional.Closure;

import io.nextweb.promise.exceptions.ExceptionListener;
import io.nextweb.promise.exceptions.UnauthorizedListener;
import io.nextweb.promise.exceptions.UndefinedListener;

/**
 * A link to a node, used with the secret it was created with. get resolves the node and calls
 * exactly one of the closure or the listeners.
 */
public interface Link {

	public void catchUndefined(UndefinedListener listener);

	public void catchUnauthorized(UnauthorizedListener listener);

	public void catchExceptions(ExceptionListener listener);

	public void get(Closure<Node> closure);

	/**
	 * Appends a value as a new child of the node.
	 */
	public void appendValue(Object value);

	/**
	 * Appends a value as the child at the given path relative to the node, such as "./d".
	 */
	public void append(String value, String relativePath);

}
