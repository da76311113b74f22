// Stand-in for the maker's delight async library: one callback per key, results in key order.
package delight.async.flow;

import delight.async.callbacks.ListCallback;
import delight.async.callbacks.ValueCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CallbackMap<K, V> {

	private final List<K> keys;
	private final ListCallback<V> whenAll;
	private final Object[] results;
	private final boolean[] created;
	private int answered;
	private boolean done;

	/**
	 * Without keys, whenAll is answered at once with an empty list.
	 */
	public CallbackMap(final List<K> keys, final ListCallback<V> whenAll) {
		this.keys = keys;
		this.whenAll = whenAll;
		this.results = new Object[keys.size()];
		this.created = new boolean[keys.size()];
		if (keys.isEmpty()) {
			done = true;
			whenAll.onSuccess(new ArrayList<V>(0));
		}
	}

	/**
	 * A key listed twice gets the positions of its occurrences one after another.
	 */
	public ValueCallback<V> createCallback(final K key) {
		int found = -1;
		synchronized (this) {
			for (int i = 0; i < keys.size() && found < 0; i++) {
				if (!created[i] && (key == null ? keys.get(i) == null : key.equals(keys.get(i)))) {
					created[i] = true;
					found = i;
				}
			}
		}
		if (found < 0) {
			throw new IllegalArgumentException("No callback left for key [" + key + "]");
		}
		final int index = found;
		return new ValueCallback<V>() {

			private boolean called;

			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(final V value) {
				final List<V> list;
				synchronized (CallbackMap.this) {
					if (called || done) {
						return;
					}
					called = true;
					results[index] = value;
					answered++;
					if (answered < results.length) {
						return;
					}
					done = true;
					list = new ArrayList<V>((List<V>) Arrays.asList(results));
				}
				whenAll.onSuccess(list);
			}

			@Override
			public void onFailure(final Throwable t) {
				synchronized (CallbackMap.this) {
					if (called || done) {
						return;
					}
					called = true;
					done = true;
				}
				whenAll.onFailure(t);
			}
		};
	}

}
