package com.mivarex.persistence.database;

import delight.async.callbacks.ValueCallback;
import delight.concurrency.schedule.SequentialOperationScheduler;
import delight.functional.Maybe;
import delight.functional.Success;
import delight.keyvalue.Store;

/**
 * A registry of named sub-stores inside one store. Every operation runs through the scheduler.
 */
public interface KeyValueDatabase {

	/**
	 * A view of the store whose keys are prefixed by the name.
	 */
	public Store<String, Object> connect(String name);

	public void add(ValueCallback<StoreId> callback);

	public void add(String id, ValueCallback<StoreId> callback);

	/**
	 * Answers the removed entry.
	 */
	public void delete(String id, ValueCallback<StoreId> callback);

	public void find(String id, ValueCallback<Maybe<StoreId>> callback);

	public void count(String prefix, ValueCallback<Integer> callback);

	public void init(String prefix, ValueCallback<Success> callback);

	/**
	 * Initialises the database only when it is not initialised yet.
	 */
	public void assertInitialized(String prefix, ValueCallback<Success> callback);

	public SequentialOperationScheduler getScheduler();

}
