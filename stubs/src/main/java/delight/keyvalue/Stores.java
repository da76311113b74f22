// Stand-in for the maker's delight key-value library: decorators of stores.
package delight.keyvalue;

import delight.async.callbacks.SimpleCallback;
import delight.async.callbacks.ValueCallback;
import delight.functional.Function;

import java.util.Map;

public class Stores {

	/**
	 * Every key is mapped by the function before it reaches the wrapped store.
	 */
	public static Store<String, Object> filterKeys(final Function<String, String> keyMap,
			final Store<String, Object> store) {
		return new Store<String, Object>() {

			@Override
			public void get(final String key, final ValueCallback<Object> callback) {
				store.get(keyMap.apply(key), callback);
			}

			@Override
			public void put(final String key, final Object value, final SimpleCallback callback) {
				store.put(keyMap.apply(key), value, callback);
			}

			@Override
			public void remove(final String key, final SimpleCallback callback) {
				store.remove(keyMap.apply(key), callback);
			}
		};
	}

	/**
	 * Reads through the map and writes through to the store. Missing keys are not cached; a failed
	 * write drops the key from the map.
	 */
	public static Store<String, Object> cache(final Map<String, Object> cache, final Store<String, Object> store) {
		return new Store<String, Object>() {

			@Override
			public void get(final String key, final ValueCallback<Object> callback) {
				final Object cached = cache.get(key);
				if (cached != null) {
					callback.onSuccess(cached);
					return;
				}
				store.get(key, new ValueCallback<Object>() {

					@Override
					public void onSuccess(final Object value) {
						if (value != null) {
							cache.put(key, value);
						}
						callback.onSuccess(value);
					}

					@Override
					public void onFailure(final Throwable t) {
						callback.onFailure(t);
					}
				});
			}

			@Override
			public void put(final String key, final Object value, final SimpleCallback callback) {
				cache.put(key, value);
				store.put(key, value, dropOnFailure(key, callback));
			}

			@Override
			public void remove(final String key, final SimpleCallback callback) {
				cache.remove(key);
				store.remove(key, dropOnFailure(key, callback));
			}

			private SimpleCallback dropOnFailure(final String key, final SimpleCallback callback) {
				return new SimpleCallback() {

					@Override
					public void onSuccess() {
						callback.onSuccess();
					}

					@Override
					public void onFailure(final Throwable t) {
						cache.remove(key);
						callback.onFailure(t);
					}
				};
			}
		};
	}

}
