// Stand-in for the maker's delight concurrency library: runs operations one after another.
package delight.concurrency;

import delight.async.AsyncCommon;
import delight.async.Operation;
import delight.async.callbacks.ValueCallback;
import delight.functional.Closure2;

import java.util.List;

public class Concurrent {

	/**
	 * Each operation starts when the previous one has called back; the results keep list order.
	 */
	public static <T> void sequential(final List<Operation<T>> operations, final Concurrency concurrency,
			final ValueCallback<List<T>> callback) {
		AsyncCommon.forEach(operations, new Closure2<Operation<T>, ValueCallback<T>>() {

			@Override
			public void apply(final Operation<T> operation, final ValueCallback<T> cb) {
				operation.apply(cb);
			}
		}, callback);
	}

}
