/*
 * Keeps a registry of named sub-stores inside one key-value store: a map from id to idx, a
 * next-idx counter and an initialised flag, each under its own bookkeeping key. Registry
 * operations are queued on the scheduler. Each one reads the map and counter afresh, works on a
 * private copy and writes both back before answering. connect is not scheduled; it only prefixes
 * keys.
 */
package com.mivarex.persistence.database;

import static delight.async.AsyncCommon.asSimpleCallback;
import static delight.async.AsyncCommon.embed;

import delight.async.Operation;
import delight.async.callbacks.SimpleCallback;
import delight.async.callbacks.ValueCallback;
import delight.concurrency.schedule.SequentialOperationScheduler;
import delight.functional.Closure;
import delight.functional.Maybe;
import delight.functional.Success;
import delight.keyvalue.Store;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keys of connect(name) views are the escaped name, "/" and the view's key; the bookkeeping keys
 * below contain no "/", so no view can produce them. The entries map id to idx; it is copied
 * before every change, since the store may keep the object it was given.
 */
final class StoreKeyValueDatabase implements KeyValueDatabase {

	private static final String INITIALIZED = "#i";
	private static final String NEXT_IDX = "#n";
	private static final String ENTRIES = "#e";

	private final SequentialOperationScheduler scheduler;
	private final Store<String, Object> store;

	StoreKeyValueDatabase(final SequentialOperationScheduler scheduler, final Store<String, Object> store) {
		this.scheduler = scheduler;
		this.store = store;
	}

	@Override
	public Store<String, Object> connect(final String name) {
		// "%" is escaped before "/", which keeps names apart. "a/" becomes "a%2F/" while "a%2F"
		// becomes "a%252F/". The text before a key's first "/" therefore matches one name only,
		// and no view reaches another view's keys.
		final String prefix = name.replace("%", "%25").replace("/", "%2F") + "/";
		return new Store<String, Object>() {

			@Override
			public void get(final String key, final ValueCallback<Object> callback) {
				store.get(prefix + key, callback);
			}

			@Override
			public void put(final String key, final Object value, final SimpleCallback callback) {
				store.put(prefix + key, value, callback);
			}

			@Override
			public void remove(final String key, final SimpleCallback callback) {
				store.remove(prefix + key, callback);
			}
		};
	}

	/**
	 * A step on the entries and the next idx, run as one scheduled operation.
	 */
	private abstract class EntriesOperation<T> implements Operation<T> {

		/**
		 * Receives a mutable copy of the stored map and the stored counter, and must answer
		 * through the given callback.
		 */
		abstract void apply(LinkedHashMap<String, Integer> entries, int nextIdx, ValueCallback<T> callback);

		@Override
		public void apply(final ValueCallback<T> callback) {
			store.get(ENTRIES, embed(callback, new Closure<Object>() {

				@Override
				public void apply(final Object entries) {
					store.get(NEXT_IDX, embed(callback, new Closure<Object>() {

						@Override
						@SuppressWarnings("unchecked")
						public void apply(final Object next) {
							// A missing map reads as empty and a missing counter as 0, so an
							// uninitialised store behaves as an empty registry.
							EntriesOperation.this.apply(entries == null ? new LinkedHashMap<String, Integer>()
									: new LinkedHashMap<String, Integer>((Map<String, Integer>) entries),
									next == null ? 0 : (Integer) next, callback);
						}
					}));
				}
			}));
		}
	}

	/**
	 * The counter is written only after the map has been stored. The callback succeeds once both
	 * puts have.
	 */
	private void write(final LinkedHashMap<String, Integer> entries, final int nextIdx,
			final ValueCallback<Success> callback) {
		store.put(ENTRIES, entries, asSimpleCallback(embed(callback, new Closure<Success>() {

			@Override
			public void apply(final Success o) {
				store.put(NEXT_IDX, nextIdx, asSimpleCallback(callback));
			}
		})));
	}

	private void addEntry(final String id, final ValueCallback<StoreId> callback) {
		scheduler.schedule(new EntriesOperation<StoreId>() {

			@Override
			void apply(final LinkedHashMap<String, Integer> entries, int idx, final ValueCallback<StoreId> callback) {
				// A duplicate explicit id fails without writing anything.
				if (id != null && entries.containsKey(id)) {
					callback.onFailure(new IllegalStateException("Store [" + id + "] exists already."));
					return;
				}
				// A generated id skips counter values already taken as explicit ids. With counter
				// 3 and an entry "3", the new entry is "4" with idx 4, and the counter becomes 5.
				while (id == null && entries.containsKey(String.valueOf(idx))) {
					idx++;
				}
				// An explicit id also takes the current counter as its idx, so add("3") at counter
				// 2 stores "3" with idx 2.
				final StoreId storeId = new StoreId(id == null ? String.valueOf(idx) : id, idx);
				entries.put(storeId.id(), idx);
				// The counter moves to one past the idx used, so each add advances it by at least
				// one.
				write(entries, idx + 1, embed(callback, new Closure<Success>() {

					@Override
					public void apply(final Success o) {
						callback.onSuccess(storeId);
					}
				}));
			}
		}, callback);
	}

	@Override
	public void add(final ValueCallback<StoreId> callback) {
		addEntry(null, callback);
	}

	@Override
	public void add(final String id, final ValueCallback<StoreId> callback) {
		addEntry(id, callback);
	}

	@Override
	public void delete(final String id, final ValueCallback<StoreId> callback) {
		scheduler.schedule(new EntriesOperation<StoreId>() {

			@Override
			void apply(final LinkedHashMap<String, Integer> entries, final int nextIdx,
					final ValueCallback<StoreId> callback) {
				// Removing first yields the idx to report and the map to write back; an unknown id
				// fails without writing. The counter is written back unchanged, so a deleted idx
				// is not handed out again until init resets it.
				final Integer idx = entries.remove(id);
				if (idx == null) {
					callback.onFailure(new IllegalArgumentException("No store [" + id + "] to delete."));
					return;
				}
				write(entries, nextIdx, embed(callback, new Closure<Success>() {

					@Override
					public void apply(final Success o) {
						callback.onSuccess(new StoreId(id, idx));
					}
				}));
			}
		}, callback);
	}

	@Override
	public void find(final String id, final ValueCallback<Maybe<StoreId>> callback) {
		scheduler.schedule(new EntriesOperation<Maybe<StoreId>>() {

			@Override
			void apply(final LinkedHashMap<String, Integer> entries, final int nextIdx,
					final ValueCallback<Maybe<StoreId>> callback) {
				final Integer idx = entries.get(id);
				callback.onSuccess(idx == null ? Maybe.<StoreId> isNot() : Maybe.is(new StoreId(id, idx)));
			}
		}, callback);
	}

	@Override
	public void count(final String prefix, final ValueCallback<Integer> callback) {
		scheduler.schedule(new EntriesOperation<Integer>() {

			@Override
			void apply(final LinkedHashMap<String, Integer> entries, final int nextIdx,
					final ValueCallback<Integer> callback) {
				// The prefix is not consulted; the count covers every entry.
				callback.onSuccess(entries.size());
			}
		}, callback);
	}

	/**
	 * The flag is stored last. If an earlier put fails, the flag stays unset and the next
	 * assertInitialized writes the empty registry again.
	 */
	private void initialize(final ValueCallback<Success> callback) {
		write(new LinkedHashMap<String, Integer>(), 0, embed(callback, new Closure<Success>() {

			@Override
			public void apply(final Success o) {
				store.put(INITIALIZED, Boolean.TRUE, asSimpleCallback(callback));
			}
		}));
	}

	@Override
	public void init(final String prefix, final ValueCallback<Success> callback) {
		// Unlike assertInitialized, this resets the map and counter whether or not they exist. The
		// prefix is not used.
		scheduler.schedule(new Operation<Success>() {

			@Override
			public void apply(final ValueCallback<Success> callback) {
				initialize(callback);
			}
		}, callback);
	}

	@Override
	public void assertInitialized(final String prefix, final ValueCallback<Success> callback) {
		scheduler.schedule(new Operation<Success>() {

			@Override
			public void apply(final ValueCallback<Success> callback) {
				// The flag check and any initialisation are queued as one scheduled operation
				// rather than two.
				store.get(INITIALIZED, embed(callback, new Closure<Object>() {

					@Override
					public void apply(final Object initialized) {
						if (initialized != null) {
							callback.onSuccess(Success.INSTANCE);
							return;
						}
						initialize(callback);
					}
				}));
			}
		}, callback);
	}

	@Override
	public SequentialOperationScheduler getScheduler() {
		return scheduler;
	}

}
