// Stand-in for the maker's delight key-value library: an asynchronous key-value store.
package delight.keyvalue;

import delight.async.callbacks.SimpleCallback;
import delight.async.callbacks.ValueCallback;

public interface Store<K, V> {

	/**
	 * A missing key is answered with null.
	 */
	public void get(K key, ValueCallback<V> callback);

	public void put(K key, V value, SimpleCallback callback);

	public void remove(K key, SimpleCallback callback);

}
