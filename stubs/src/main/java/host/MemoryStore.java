// Stand-in for the host server's key-value store: a HashMap that answers at once.
package host;

import delight.async.callbacks.SimpleCallback;
import delight.async.callbacks.ValueCallback;
import delight.keyvalue.Store;

import java.util.HashMap;
import java.util.Map;

public class MemoryStore implements Store<String, Object> {

	public final Map<String, Object> map = new HashMap<String, Object>();

	@Override
	public void get(final String key, final ValueCallback<Object> callback) {
		callback.onSuccess(map.get(key));
	}

	@Override
	public void put(final String key, final Object value, final SimpleCallback callback) {
		map.put(key, value);
		callback.onSuccess();
	}

	@Override
	public void remove(final String key, final SimpleCallback callback) {
		map.remove(key);
		callback.onSuccess();
	}

}
