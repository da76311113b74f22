// Stand-in for the maker's delight async library: an asynchronous function.
package delight.async;

import delight.async.callbacks.ValueCallback;

public interface AsyncFunction<I, O> {

	public void apply(I input, ValueCallback<O> callback);

}
