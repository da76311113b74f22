/*
 * Wraps a key-value store with a cache held in a new HashMap, through Stores.cache.
 */
package com.mivarex.database.internal.network;

import delight.keyvalue.Store;
import delight.keyvalue.Stores;

import java.util.HashMap;

public class NetworkStoreFactory {

	public static Store<String, Object> wrap(Store<String, Object> store) {
		return Stores.cache(new HashMap<String, Object>(), store);
	}

}
