/*
 * Lets code outside the package obtain the package-private StoreKeyValueDatabase. Construction
 * only stores the scheduler and the store and does not read or write.
 */
package com.mivarex.persistence.database;

import delight.concurrency.schedule.SequentialOperationScheduler;
import delight.keyvalue.Store;

public final class KeyValueDatabases {

	public static KeyValueDatabase create(final SequentialOperationScheduler scheduler,
			final Store<String, Object> store) {
		return new StoreKeyValueDatabase(scheduler, store);
	}

	private KeyValueDatabases() {
	}

}
