// Stand-in for the maker's delight async library: helpers that combine callbacks.
package delight.async;

import delight.async.callbacks.ListCallback;
import delight.async.callbacks.SimpleCallback;
import delight.async.callbacks.ValueCallback;
import delight.async.helper.Aggregator;
import delight.functional.Closure;
import delight.functional.Closure2;
import delight.functional.Success;

import java.util.ArrayList;
import java.util.List;

public class AsyncCommon {

	/**
	 * A success goes to the closure, a failure to the outer callback.
	 */
	public static <T> ValueCallback<T> embed(final ValueCallback<?> outer, final Closure<T> onSuccess) {
		return new ValueCallback<T>() {

			@Override
			public void onSuccess(final T value) {
				onSuccess.apply(value);
			}

			@Override
			public void onFailure(final Throwable t) {
				outer.onFailure(t);
			}
		};
	}

	public static SimpleCallback asSimpleCallback(final ValueCallback<Success> callback) {
		return new SimpleCallback() {

			@Override
			public void onSuccess() {
				callback.onSuccess(Success.INSTANCE);
			}

			@Override
			public void onFailure(final Throwable t) {
				callback.onFailure(t);
			}
		};
	}

	public static ValueCallback<Success> asValueCallback(final SimpleCallback callback) {
		return new ValueCallback<Success>() {

			@Override
			public void onSuccess(final Success value) {
				callback.onSuccess();
			}

			@Override
			public void onFailure(final Throwable t) {
				callback.onFailure(t);
			}
		};
	}

	public static <T> ValueCallback<List<T>> asValueCallback(final ListCallback<T> callback) {
		return new ValueCallback<List<T>>() {

			@Override
			public void onSuccess(final List<T> value) {
				callback.onSuccess(value);
			}

			@Override
			public void onFailure(final Throwable t) {
				callback.onFailure(t);
			}
		};
	}

	/**
	 * Runs the closure for one element after another, each starting when the previous one has
	 * called back. The results keep the element order; the first failure ends the run.
	 */
	public static <T, R> void forEach(final List<T> elements, final Closure2<T, ValueCallback<R>> closure,
			final ValueCallback<List<R>> callback) {
		new Runnable() {

			private final List<R> results = new ArrayList<R>(elements.size());
			private int started;
			private boolean looping;
			private boolean done;

			@Override
			public void run() {
				looping = true;
				try {
					// Synchronous answers continue this loop instead of nesting calls.
					while (!done && started == results.size()) {
						if (started == elements.size()) {
							done = true;
							callback.onSuccess(results);
							return;
						}
						closure.apply(elements.get(started++), new ValueCallback<R>() {

							private boolean answered;

							@Override
							public void onSuccess(final R value) {
								if (answered || done) {
									return;
								}
								answered = true;
								results.add(value);
								if (!looping) {
									run();
								}
							}

							@Override
							public void onFailure(final Throwable t) {
								if (answered || done) {
									return;
								}
								answered = true;
								done = true;
								callback.onFailure(t);
							}
						});
					}
				} finally {
					looping = false;
				}
			}
		}.run();
	}

	/**
	 * Counts results, not callbacks. Completes at once when nothing is expected; the first failure
	 * is forwarded and later calls are ignored.
	 */
	public static <T> Aggregator<T> collect(final int expected, final ValueCallback<List<T>> whenDone) {
		final List<T> results = new ArrayList<T>(expected);
		final boolean[] done = new boolean[] { false };
		if (expected == 0) {
			done[0] = true;
			whenDone.onSuccess(results);
		}
		return new Aggregator<T>() {

			@Override
			public ValueCallback<T> createCallback() {
				return new ValueCallback<T>() {

					@Override
					public void onSuccess(final T value) {
						synchronized (results) {
							if (done[0]) {
								return;
							}
							results.add(value);
							if (results.size() < expected) {
								return;
							}
							done[0] = true;
						}
						whenDone.onSuccess(new ArrayList<T>(results));
					}

					@Override
					public void onFailure(final Throwable t) {
						synchronized (results) {
							if (done[0]) {
								return;
							}
							done[0] = true;
						}
						whenDone.onFailure(t);
					}
				};
			}
		};
	}

	/**
	 * Applies the function to one input after another, in input order.
	 */
	public static <I, O> void map(final List<I> inputs, final AsyncFunction<I, O> function,
			final ListCallback<O> callback) {
		forEach(inputs, new Closure2<I, ValueCallback<O>>() {

			@Override
			public void apply(final I input, final ValueCallback<O> cb) {
				function.apply(input, cb);
			}
		}, asValueCallback(callback));
	}

	/**
	 * Runs the operation and returns its value; the operation must call back before it returns.
	 */
	public static <T> T getDirty(final Operation<T> operation) {
		final List<T> value = new ArrayList<T>(1);
		final List<Throwable> failure = new ArrayList<Throwable>(1);
		operation.apply(new ValueCallback<T>() {

			@Override
			public void onSuccess(final T v) {
				value.add(v);
			}

			@Override
			public void onFailure(final Throwable t) {
				failure.add(t);
			}
		});
		if (!failure.isEmpty()) {
			throw new RuntimeException(failure.get(0));
		}
		if (value.isEmpty()) {
			throw new IllegalStateException("Operation did not call back synchronously: " + operation);
		}
		return value.get(0);
	}

}
