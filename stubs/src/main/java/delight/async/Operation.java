// Stand-in for the maker's delight async library: an asynchronous operation.
package delight.async;

import delight.async.callbacks.ValueCallback;

public interface Operation<T> {

	public void apply(ValueCallback<T> callback);

}
