// Stand-in for the host server's client: reads and appends nodes through a remote connection.
package host;

import com.mivarex.api.Client;
import com.mivarex.api.Link;
import com.mivarex.api.Node;
import com.mivarex.messages.shared.v01.UnauthorizedResponseData;

import delight.async.AsyncCommon;
import delight.async.Operation;
import delight.async.callbacks.ListCallback;
import delight.async.callbacks.ValueCallback;
import delight.concurrency.wrappers.SimpleAtomicBoolean;
import delight.functional.Closure;
import delight.functional.Closure2;
import delight.functional.Success;
import delight.rpc.RemoteConnection;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;

import io.nextweb.promise.exceptions.ExceptionListener;
import io.nextweb.promise.exceptions.ExceptionResult;
import io.nextweb.promise.exceptions.UnauthorizedListener;
import io.nextweb.promise.exceptions.UnauthorizedResult;
import io.nextweb.promise.exceptions.UndefinedListener;
import io.nextweb.promise.exceptions.UndefinedResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nx.auth.NxAuth;
import nx.core.Addressable;
import nx.core.Nodes;
import nx.core.Nx;
import nx.core.NxExt;
import nx.core.nodes.v01.Reference;
import nx.core.utils.lighttree.TreeNode;
import nx.remote.messages.v01.CommitMessageData;
import nx.remote.messages.v01.CommitSuccessData;
import nx.remote.messages.v01.ResolveMessageData;
import nx.remote.messages.v01.ResolveResponseData;
import nx.sync.nodes.v01.VersionedNode;
import nx.versions.NxVersionsExt;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

/**
 * Links collect appends into the client's shared changes map; commit takes and clears them,
 * resolves each changed node's current version, and sends every append in one connection call,
 * while get resolves one node and hands it to listeners.
 */
public class HostClient implements Client {

	/**
	 * Carries both the resolve calls and the commit batch.
	 */
	private final RemoteConnection connection;
	/**
	 * Per node uri: the secret, then the nodes to append, in order.
	 */
	private final Map<String, List<Object>> changes = new LinkedHashMap<String, List<Object>>();

	public HostClient(final RemoteConnection connection) {
		this.connection = connection;
	}

	@Override
	public Link link(final String nodeUri, final String secret) {
		// Each call makes a new link with no listeners set; all links share the changes map, so
		// two links to the same uri add to one list.
		return new HostLink(nodeUri, secret);
	}

	private final class HostLink implements Link {

		private final String uri;
		private final String secret;
		/**
		 * Null until set, and get checks each for null; setting again replaces the earlier
		 * listener.
		 */
		private UndefinedListener undefined;
		private UnauthorizedListener unauthorized;
		private ExceptionListener exceptions;

		HostLink(final String uri, final String secret) {
			this.uri = uri;
			this.secret = secret;
		}

		@Override
		public void catchUndefined(final UndefinedListener listener) {
			undefined = listener;
		}

		@Override
		public void catchUnauthorized(final UnauthorizedListener listener) {
			unauthorized = listener;
		}

		@Override
		public void catchExceptions(final ExceptionListener listener) {
			exceptions = listener;
		}

		@Override
		public void get(final Closure<Node> closure) {
			resolve(uri, secret, new ValueCallback<ResolveResponseData<?>>() {

				@Override
				public void onSuccess(final ResolveResponseData<?> response) {
					// With no undefined listener, an undefined node goes through this callback's
					// own onFailure and so reaches the exceptions listener.
					if (!response.isUndefined) {
						closure.apply(toNode(response.resolved));
					} else if (undefined != null) {
						undefined.onUndefined(new UndefinedResult("Node is undefined [" + uri + "]"));
					} else {
						onFailure(new Exception("Node is undefined [" + uri + "]"));
					}
				}

				@Override
				public void onFailure(final Throwable t) {
					// An unauthorized failure goes to the exceptions listener when no unauthorized
					// listener is set; with neither listener set, the closure is not called and
					// nothing is reported.
					if (t instanceof UnauthorizedException && unauthorized != null) {
						unauthorized.onUnauthorized(new UnauthorizedResult(t.getMessage()));
					} else if (exceptions != null) {
						exceptions.onFailure(new ExceptionResult(t));
					}
				}
			});
		}

		@Override
		public void appendValue(final Object value) {
			// A fresh random token gives each appended value its own child address under the
			// link's uri.
			add(NxExt.identify(value).with(uri + "/" + NxAuth.newRandomToken()));
		}

		@Override
		public void append(final String value, final String relativePath) {
			add(Nodes.define(value).at(uri + "/" + relativePath.replaceFirst("^\\./", "")));
		}

		/**
		 * The first add for a uri stores the link's secret at index 0, which commitMessages reads
		 * back; later adds, even from a link with another secret, keep that first secret.
		 */
		private void add(final Addressable node) {
			if (!changes.containsKey(uri)) {
				changes.put(uri, new ArrayList<Object>(Collections.singletonList(secret)));
			}
			changes.get(uri).add(node);
		}

	}

	/**
	 * Marks an unauthorized response so that get can route it to the unauthorized listener.
	 */
	private static class UnauthorizedException extends Exception {

		private static final long serialVersionUID = 1L;

		UnauthorizedException(final String message) {
			super(message);
		}

	}

	private void resolve(final String uri, final String secret, final ValueCallback<ResolveResponseData<?>> callback) {
		final List<RemoteMessage> messages = new ArrayList<RemoteMessage>();
		// One resolve message is sent, so only the first response is read.
		messages.add(new ResolveMessageData(Nx.reference(uri), secret));
		call(messages, new ListCallback<RemoteResponse>() {

			@Override
			public void onSuccess(final List<RemoteResponse> responses) {
				final RemoteResponse response = responses.get(0);
				if (response instanceof ResolveResponseData) {
					callback.onSuccess((ResolveResponseData<?>) response);
				} else if (response instanceof UnauthorizedResponseData) {
					callback.onFailure(new UnauthorizedException(((UnauthorizedResponseData) response).message));
				} else {
					callback.onFailure(new Exception("Unexpected response [" + response + "]"));
				}
			}

			@Override
			public void onFailure(final Throwable t) {
				callback.onFailure(t);
			}
		});
	}

	/**
	 * Calls the connection; a throw from the call before it answers is reported as its failure.
	 */
	private void call(final List<RemoteMessage> messages, final ListCallback<RemoteResponse> callback) {
		// Tells a throw before the answer, which is reported as a failure, from a throw out of the
		// callback chain after the answer, which is rethrown so the callback is not answered
		// twice; only RuntimeException is caught.
		final SimpleAtomicBoolean answered = new SimpleAtomicBoolean(false);
		try {
			connection.call(messages, new ListCallback<RemoteResponse>() {

				@Override
				public void onSuccess(final List<RemoteResponse> responses) {
					answered.set(true);
					callback.onSuccess(responses);
				}

				@Override
				public void onFailure(final Throwable t) {
					answered.set(true);
					callback.onFailure(t);
				}
			});
		} catch (final RuntimeException e) {
			if (answered.get()) {
				throw e;
			}
			callback.onFailure(e);
		}
	}

	/**
	 * Children are converted once, recursively, when the node is built, while value reads the tree
	 * node's value on each call.
	 */
	private static Node toNode(final TreeNode<VersionedNode> tree) {
		final List<Node> children = new ArrayList<Node>();
		for (final TreeNode<VersionedNode> child : tree.getChildren()) {
			children.add(toNode(child));
		}
		return new Node() {

			@Override
			public Object value() {
				return tree.getValue().getValue();
			}

			@Override
			public List<Node> children() {
				return children;
			}
		};
	}

	/**
	 * Learns each changed node's latest version, then sends all appends as one batch; the n-th
	 * append to a node is relative to that version by n.
	 */
	@Override
	public Operation<Success> commit() {
		// The snapshot is taken when commit is called, not when the operation is applied, so
		// appends made afterwards wait for a later commit, and applying the operation twice sends
		// the same appends again.
		final List<Map.Entry<String, List<Object>>> pending = new ArrayList<Map.Entry<String, List<Object>>>(
				changes.entrySet());
		changes.clear();
		return new Operation<Success>() {

			@Override
			public void apply(final ValueCallback<Success> callback) {
				// Nodes are resolved one at a time in the order they were first changed; a failure
				// reaches the callback through embed and send is never called.
				AsyncCommon.forEach(pending,
						new Closure2<Map.Entry<String, List<Object>>, ValueCallback<List<RemoteMessage>>>() {

							@Override
							public void apply(final Map.Entry<String, List<Object>> change,
									final ValueCallback<List<RemoteMessage>> cb) {
								commitMessages(change.getKey(), change.getValue(), cb);
							}
						}, AsyncCommon.embed(callback, new Closure<List<List<RemoteMessage>>>() {

							@Override
							public void apply(final List<List<RemoteMessage>> perNode) {
								// Flattens in node order: two nodes with two appends and one
								// append give three messages. With nothing pending, forEach
								// answers with an empty list and send calls the connection with no
								// messages.
								final List<RemoteMessage> messages = new ArrayList<RemoteMessage>();
								for (final List<RemoteMessage> m : perNode) {
									messages.addAll(m);
								}
								send(messages, callback);
							}
						}));
			}
		};
	}

	private void commitMessages(final String uri, final List<Object> change,
			final ValueCallback<List<RemoteMessage>> callback) {
		// Index 0 is the secret stored by add; the appended nodes follow it.
		final String secret = (String) change.get(0);
		resolve(uri, secret, AsyncCommon.embed(callback, new Closure<ResolveResponseData<?>>() {

			@Override
			public void apply(final ResolveResponseData<?> response) {
				final Reference<?> parent = Nx.reference(uri);
				// An undefined node is based on the parent's undefined version; otherwise the base
				// is the version of the resolved root.
				final Reference<ChainedVersionData> base = response.isUndefined ? Nx.reference(NxVersionsExt
						.undefinedVersion(parent)) : response.resolved.getValue().getVersion();
				final List<RemoteMessage> messages = new ArrayList<RemoteMessage>();
				// Starting at 1 skips the secret, so appends get offsets 0, 1, 2 and so on from
				// the base: three appends give offsets 0, 1 and 2.
				for (int i = 1; i < change.size(); i++) {
					final Addressable node = (Addressable) change.get(i);
					final ChainedVersionData version = new ChainedVersionData(parent, Nx.append(node).to(parent), Nx
							.remove(node).fromNode(parent));
					messages.add(new CommitMessageData(version, new RelativeVersionData(base, i - 1), secret));
				}
				callback.onSuccess(messages);
			}
		}));
	}

	private void send(final List<RemoteMessage> messages, final ValueCallback<Success> callback) {
		call(messages, new ListCallback<RemoteResponse>() {

			@Override
			public void onSuccess(final List<RemoteResponse> responses) {
				// The first response that is not a commit success fails the whole commit; an empty
				// response list counts as success.
				for (final RemoteResponse response : responses) {
					if (!(response instanceof CommitSuccessData)) {
						callback.onFailure(new Exception("Commit failed [" + response + "]"));
						return;
					}
				}
				callback.onSuccess(Success.INSTANCE);
			}

			@Override
			public void onFailure(final Throwable t) {
				callback.onFailure(t);
			}
		});
	}

	/**
	 * Drops the changes not committed; done at once, whether or not the operation is applied.
	 */
	@Override
	public Operation<Success> close() {
		// Pending appends are dropped when close is called, before the returned operation is
		// applied.
		changes.clear();
		return new Operation<Success>() {

			@Override
			public void apply(final ValueCallback<Success> callback) {
				callback.onSuccess(Success.INSTANCE);
			}
		};
	}

}
