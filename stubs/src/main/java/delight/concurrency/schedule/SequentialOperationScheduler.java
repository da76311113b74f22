// Stand-in for the maker's delight concurrency library: a queue that runs one operation at a time.
package delight.concurrency.schedule;

import delight.async.Operation;
import delight.async.callbacks.ValueCallback;
import delight.concurrency.Concurrency;
import delight.functional.Success;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs the scheduled operations in order on the threads that call in; the next one starts when the
 * running one has called back. Nothing here blocks.
 */
public class SequentialOperationScheduler {

	private final LinkedList<Runnable> queue = new LinkedList<Runnable>();
	private final List<ValueCallback<Success>> shutdownCallbacks = new ArrayList<ValueCallback<Success>>();
	private boolean running;
	private boolean draining;

	public SequentialOperationScheduler(final Concurrency concurrency) {
	}

	public <T> void schedule(final Operation<T> operation, final ValueCallback<T> callback) {
		queue.add(new Runnable() {

			private boolean answered;

			private boolean answer() {
				if (answered) {
					return false;
				}
				answered = true;
				running = false;
				return true;
			}

			@Override
			public void run() {
				try {
					operation.apply(new ValueCallback<T>() {

						@Override
						public void onSuccess(final T value) {
							if (answer()) {
								callback.onSuccess(value);
								next();
							}
						}

						@Override
						public void onFailure(final Throwable t) {
							if (answer()) {
								callback.onFailure(t);
								next();
							}
						}
					});
				} catch (final Throwable t) {
					// A throw before the answer fails the operation; a throw after it is the caller's.
					if (!answer()) {
						throw t;
					}
					callback.onFailure(t);
				}
			}
		});
		next();
	}

	/**
	 * Answers once no operation is running or waiting; operations scheduled later still run.
	 */
	public void shutdown(final ValueCallback<Success> callback) {
		shutdownCallbacks.add(callback);
		next();
	}

	private void next() {
		if (draining) {
			return;
		}
		draining = true;
		try {
			// An operation that answers synchronously lets this loop start the next one.
			while (!running) {
				if (!queue.isEmpty()) {
					running = true;
					queue.removeFirst().run();
				} else if (!shutdownCallbacks.isEmpty()) {
					shutdownCallbacks.remove(0).onSuccess(Success.INSTANCE);
				} else {
					return;
				}
			}
		} finally {
			draining = false;
		}
	}

}
