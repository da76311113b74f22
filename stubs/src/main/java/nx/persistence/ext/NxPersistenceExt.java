// Stand-in for the maker's nx framework: a persistence connection over an asynchronous key-value store.
package nx.persistence.ext;

import delight.async.callbacks.SimpleCallback;
import delight.async.callbacks.ValueCallback;
import delight.keyvalue.Store;

import nx.persistence.connection.PersistenceConnection;
import nx.persistence.connection.WhenClosed;
import nx.persistence.nodes.v01.PersistedNode;

public final class NxPersistenceExt {

	/**
	 * Keys are full node URIs, values PersistedNodes. The store must answer before its methods
	 * return.
	 */
	public static PersistenceConnection fromAsyncMap(final Store<String, Object> store) {
		return new PersistenceConnection() {

			@Override
			public PersistedNode read(final String uri) {
				final Answer answer = new Answer();
				store.get(uri, answer);
				return (PersistedNode) answer.value("get " + uri);
			}

			@Override
			public void write(final String uri, final PersistedNode entry) {
				final Answer answer = new Answer();
				if (entry == null) {
					store.remove(uri, answer);
				} else {
					store.put(uri, entry, answer);
				}
				answer.value("write " + uri);
			}

			@Override
			public void close(final WhenClosed whenClosed) {
				whenClosed.thenDo();
			}
		};
	}

	private static final class Answer implements ValueCallback<Object>, SimpleCallback {
		private boolean done;
		private Object value;
		private Throwable failure;

		@Override
		public void onSuccess(final Object value) {
			this.value = value;
			done = true;
		}

		@Override
		public void onSuccess() {
			done = true;
		}

		@Override
		public void onFailure(final Throwable t) {
			failure = t;
			done = true;
		}

		Object value(final String operation) {
			if (failure != null) {
				throw new RuntimeException("Store failed: " + operation, failure);
			}
			if (!done) {
				throw new IllegalStateException("Store did not answer synchronously: " + operation);
			}
			return value;
		}
	}

}
