package com.mivarex.server.common;

import delight.async.Operation;
import delight.async.callbacks.SimpleCallback;

/**
 * The host's services, to which the database subscribes.
 */
public interface ServerServices {

	public <T> Operation<T> subscribe(Class<T> service);

	public void unsubscribe(Object service, SimpleCallback callback);

}
