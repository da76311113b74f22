/*
 * Checks that the callback returned by assureDatabaseClosed holds back a success or a failure
 * until the database's scheduler has finished its running operation. runningOperation schedules an
 * operation that completes only when the test invokes its callback, and events records the order
 * in which things happen.
 */
package com.mivarex.database.utils;

import static org.junit.Assert.assertEquals;

import com.mivarex.persistence.database.KeyValueDatabase;
import com.mivarex.persistence.database.KeyValueDatabases;

import delight.async.Operation;
import delight.async.callbacks.ValueCallback;
import delight.concurrency.jre.JreConcurrency;
import delight.concurrency.schedule.SequentialOperationScheduler;
import delight.functional.Success;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DatabaseUtilTest {

	private final List<String> events = new ArrayList<String>();
	private final SequentialOperationScheduler scheduler = new SequentialOperationScheduler(new JreConcurrency());
	// The store is not touched: only the scheduler matters here.
	private final KeyValueDatabase database = KeyValueDatabases.create(scheduler, null);

	private final ValueCallback<String> callback = new ValueCallback<String>() {

		@Override
		public void onSuccess(final String value) {
			events.add("success " + value);
		}

		@Override
		public void onFailure(final Throwable t) {
			events.add("failure " + t.getMessage());
		}
	};

	/**
	 * Schedules an operation that is still running until the returned callback is called.
	 */
	private ValueCallback<Success> runningOperation() {
		final List<ValueCallback<Success>> running = new ArrayList<ValueCallback<Success>>();
		scheduler.schedule(new Operation<Success>() {

			@Override
			public void apply(final ValueCallback<Success> cb) {
				running.add(cb);
			}
		}, new ValueCallback<Success>() {

			@Override
			public void onSuccess(final Success value) {
				events.add("operation done");
			}

			@Override
			public void onFailure(final Throwable t) {
			}
		});
		// get(0) works only if schedule has already called apply before returning; otherwise the
		// list is empty and it throws.
		return running.get(0);
	}

	@Test
	public void theCallbackWaitsForTheSchedulerToShutDown() {
		ValueCallback<Success> running = runningOperation();
		DatabaseUtil.assureDatabaseClosed(database, callback).onSuccess("v");
		// Nothing has been recorded yet because the scheduled operation is still running.
		assertEquals("[]", events.toString());
		running.onSuccess(Success.INSTANCE);
		// The operation finishes first, and only then is the held-back success delivered.
		assertEquals("[operation done, success v]", events.toString());

		running = runningOperation();
		DatabaseUtil.assureDatabaseClosed(database, callback).onFailure(new Exception("e"));
		// A failure is held back in the same way until the second operation ends.
		assertEquals("[operation done, success v]", events.toString());
		running.onSuccess(Success.INSTANCE);
		assertEquals("[operation done, success v, operation done, failure e]", events.toString());
	}

}
