// Stand-in for the maker's nx remote library: combinators of remote connections.
package nx.remote;

import de.mxro.service.callbacks.ShutdownCallback;

import delight.async.callbacks.ListCallback;
import delight.concurrency.Concurrency;
import delight.rpc.DeprecatedRemoteConnection;
import delight.rpc.RemoteConnection;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import one.utils.OneUtilsCollections.Predicate;

public class RemoteConnections {

	/**
	 * Messages for which toSecond is true go to second, the others to first. Responses come back
	 * in message order; responses beyond a branch's message count are appended at the end.
	 */
	public static RemoteConnection forkConnection(final DeprecatedRemoteConnection first,
			final DeprecatedRemoteConnection second, final Predicate<RemoteMessage> toSecond) {
		return new RemoteConnection() {

			@Override
			public void call(final List<RemoteMessage> messages, final ListCallback<RemoteResponse> callback) {
				final List<List<RemoteMessage>> branchMessages = new ArrayList<List<RemoteMessage>>();
				branchMessages.add(new ArrayList<RemoteMessage>());
				branchMessages.add(new ArrayList<RemoteMessage>());
				final boolean[] isSecond = new boolean[messages.size()];
				for (int i = 0; i < messages.size(); i++) {
					isSecond[i] = toSecond.testElement(messages.get(i));
					branchMessages.get(isSecond[i] ? 1 : 0).add(messages.get(i));
				}
				final List<List<RemoteResponse>> answers = new ArrayList<List<RemoteResponse>>();
				answers.add(null);
				answers.add(null);
				final boolean[] failed = new boolean[1];
				final Runnable whenAnswered = new Runnable() {

					@Override
					public void run() {
						final int[] next = new int[2];
						final List<RemoteResponse> result = new ArrayList<RemoteResponse>(messages.size());
						for (int b = 0; b < 2; b++) {
							if (answers.get(b) == null && !branchMessages.get(b).isEmpty()) {
								return;
							}
						}
						for (int i = 0; i < messages.size(); i++) {
							final int b = isSecond[i] ? 1 : 0;
							result.add(answers.get(b).get(next[b]++));
						}
						for (int b = 0; b < 2; b++) {
							if (answers.get(b) != null) {
								result.addAll(answers.get(b).subList(next[b], answers.get(b).size()));
							}
						}
						callback.onSuccess(result);
					}
				};
				if (messages.isEmpty()) {
					whenAnswered.run();
					return;
				}
				for (int b = 0; b < 2; b++) {
					if (branchMessages.get(b).isEmpty()) {
						continue;
					}
					final int branch = b;
					(b == 0 ? first : second).call(branchMessages.get(b), new ListCallback<RemoteResponse>() {

						@Override
						public void onSuccess(final List<RemoteResponse> value) {
							if (failed[0]) {
								return;
							}
							answers.set(branch, value);
							whenAnswered.run();
						}

						@Override
						public void onFailure(final Throwable t) {
							if (failed[0]) {
								return;
							}
							failed[0] = true;
							callback.onFailure(t);
						}
					});
				}
			}

			@Override
			public void stop(final ShutdownCallback callback) {
				stopIfStoppable(first, new ShutdownCallback() {

					@Override
					public void onSuccess() {
						stopIfStoppable(second, callback);
					}

					@Override
					public void onFailure(final Throwable t) {
						callback.onFailure(t);
					}
				});
			}
		};
	}

	private static void stopIfStoppable(final DeprecatedRemoteConnection connection, final ShutdownCallback callback) {
		if (connection instanceof RemoteConnection) {
			((RemoteConnection) connection).stop(callback);
		} else {
			callback.onSuccess();
		}
	}

	/**
	 * Calls run one at a time: the next call starts when the previous one has called back.
	 */
	public static RemoteConnection synchronizeConnection(final RemoteConnection decorated,
			final Concurrency concurrency) {
		return new RemoteConnection() {

			private final LinkedList<Object[]> queue = new LinkedList<Object[]>();
			private boolean running;

			@Override
			public void call(final List<RemoteMessage> messages, final ListCallback<RemoteResponse> callback) {
				synchronized (queue) {
					queue.add(new Object[] { messages, callback });
					if (running) {
						return;
					}
					running = true;
				}
				next();
			}

			@SuppressWarnings("unchecked")
			private void next() {
				final Object[] call;
				synchronized (queue) {
					call = queue.poll();
					if (call == null) {
						running = false;
						return;
					}
				}
				final ListCallback<RemoteResponse> callback = (ListCallback<RemoteResponse>) call[1];
				final boolean[] answered = new boolean[1];
				final ListCallback<RemoteResponse> thenNext = new ListCallback<RemoteResponse>() {

					@Override
					public void onSuccess(final List<RemoteResponse> value) {
						if (!answered[0]) {
							answered[0] = true;
							try {
								callback.onSuccess(value);
							} finally {
								next();
							}
						}
					}

					@Override
					public void onFailure(final Throwable t) {
						if (!answered[0]) {
							answered[0] = true;
							try {
								callback.onFailure(t);
							} finally {
								next();
							}
						}
					}
				};
				try {
					decorated.call((List<RemoteMessage>) call[0], thenNext);
				} catch (final Throwable e) {
					// a throw after the answer belongs to the caller's callback
					if (answered[0]) {
						throw e;
					}
					thenNext.onFailure(e);
				}
			}

			@Override
			public void stop(final ShutdownCallback callback) {
				decorated.stop(callback);
			}
		};
	}

}
