// Stand-in for the maker's nx server library: authorization of network messages by policies.
package nx.server.auth;

import com.mivarex.api.Client;
import com.mivarex.api.Link;
import com.mivarex.api.Node;
import com.mivarex.api.nodes.Values;
import com.mivarex.messages.shared.SharedResponses;
import com.mivarex.server.common.ServerEngine;

import de.mxro.service.callbacks.ShutdownCallback;

import delight.async.AsyncCommon;
import delight.async.callbacks.ListCallback;
import delight.async.callbacks.ValueCallback;
import delight.functional.Closure;
import delight.functional.Closure2;
import delight.rpc.RemoteConnection;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;
import delight.strings.UriUtils;

import io.nextweb.promise.exceptions.ExceptionListener;
import io.nextweb.promise.exceptions.ExceptionResult;
import io.nextweb.promise.exceptions.UnauthorizedListener;
import io.nextweb.promise.exceptions.UnauthorizedResult;
import io.nextweb.promise.exceptions.UndefinedListener;
import io.nextweb.promise.exceptions.UndefinedResult;

import java.util.ArrayList;
import java.util.List;

import nx.core.Addressable;
import nx.remote.messages.AuthorizedRemoteNetworkMessage;
import nx.remote.messages.ResolveMessage;
import nx.remote.messages.auth.RemoteInvalidAuthorizationCause;
import nx.remote.messages.v01.PullVersionsMessageData;
import nx.server.auth.AuthorizationPolicy.AuthCallback;

public class NxServerAuth {

	/**
	 * The master secret allows everything; a secret allows a node when the node or an ancestor
	 * holds its token; a node or ancestor holding publicRead allows resolves and pulls to anyone.
	 */
	public static List<AuthorizationPolicy> createDefaultAuthorizationPolicies(final String masterSecret) {
		final List<AuthorizationPolicy> policies = new ArrayList<AuthorizationPolicy>();
		policies.add(new AuthorizationPolicy() {

			@Override
			public void authorize(final AuthorizedRemoteNetworkMessage message, final Client client,
					final AuthCallback callback) {
				if (isMaster(masterSecret, message)) {
					callback.onAuthorized(message.getNode());
					return;
				}
				final boolean read = message instanceof ResolveMessage || message instanceof PullVersionsMessageData;
				checkNodeAndAncestors(message, message.getNode().getURI(), read, client, masterSecret, callback);
			}
		});
		return policies;
	}

	public static List<AuthorizationPolicy> createOnlyMasterSecretAuthorizationPolicies(final String masterSecret) {
		final List<AuthorizationPolicy> policies = new ArrayList<AuthorizationPolicy>();
		policies.add(new AuthorizationPolicy() {

			@Override
			public void authorize(final AuthorizedRemoteNetworkMessage message, final Client client,
					final AuthCallback callback) {
				if (isMaster(masterSecret, message)) {
					callback.onAuthorized(message.getNode());
				} else {
					callback.onUnauthorized(null);
				}
			}
		});
		return policies;
	}

	private static boolean isMaster(final String masterSecret, final AuthorizedRemoteNetworkMessage message) {
		return masterSecret != null && masterSecret.equals(message.getSecret());
	}

	private static void checkNodeAndAncestors(final AuthorizedRemoteNetworkMessage message, final String uri,
			final boolean read, final Client client, final String readSecret, final AuthCallback callback) {
		final Runnable checkParent = new Runnable() {

			@Override
			public void run() {
				if (UriUtils.getPathComponents(uri).length <= 1) {
					callback.onUnauthorized(null);
					return;
				}
				checkNodeAndAncestors(message, uri.substring(0, uri.lastIndexOf('/')), read, client, readSecret,
						callback);
			}
		};
		final Link link = client.link(uri, readSecret);
		link.catchUndefined(new UndefinedListener() {

			@Override
			public void onUndefined(final UndefinedResult r) {
				checkParent.run();
			}
		});
		link.catchUnauthorized(new UnauthorizedListener() {

			@Override
			public void onUnauthorized(final UnauthorizedResult r) {
				callback.onFailure(new Exception("Cannot read node [" + uri + "]: " + r.getMessage()));
			}
		});
		link.catchExceptions(new ExceptionListener() {

			@Override
			public void onFailure(final ExceptionResult r) {
				callback.onFailure(r.exception());
			}
		});
		link.get(new Closure<Node>() {

			@Override
			public void apply(final Node node) {
				for (final Node child : node.children()) {
					if ((message.getSecret() != null && Values.token(message.getSecret()).equals(child.value()))
							|| (read && Values.publicRead().equals(child.value()))) {
						callback.onAuthorized(message.getNode());
						return;
					}
				}
				checkParent.run();
			}
		});
	}

	/**
	 * Every policy must authorize a message; refused messages are answered with an unauthorized
	 * response, the others are forwarded in one call and the responses merged back in order.
	 */
	public static RemoteConnection newAuthorizationPolicyConnection(final RemoteConnection decorated,
			final List<AuthorizationPolicy> policies, final RemoteConnection networksConnection,
			final ServerEngine engine, final String masterSecret) {
		return new RemoteConnection() {

			@Override
			public void call(final List<RemoteMessage> messages, final ListCallback<RemoteResponse> callback) {
				final Client client = engine.createClient(networksConnection);
				AsyncCommon.forEach(messages, new Closure2<RemoteMessage, ValueCallback<RemoteResponse>>() {

					@Override
					public void apply(final RemoteMessage message, final ValueCallback<RemoteResponse> cb) {
						refusal(message, 0, policies, client, cb);
					}
				}, new ValueCallback<List<RemoteResponse>>() {

					@Override
					public void onSuccess(final List<RemoteResponse> refusals) {
						client.close();
						forward(messages, refusals, callback);
					}

					@Override
					public void onFailure(final Throwable t) {
						client.close();
						callback.onFailure(t);
					}
				});
			}

			private void forward(final List<RemoteMessage> messages, final List<RemoteResponse> refusals,
					final ListCallback<RemoteResponse> callback) {
				final List<RemoteMessage> authorized = new ArrayList<RemoteMessage>();
				for (int i = 0; i < messages.size(); i++) {
					if (refusals.get(i) == null) {
						authorized.add(messages.get(i));
					}
				}
				if (authorized.isEmpty()) {
					callback.onSuccess(refusals);
					return;
				}
				decorated.call(authorized, new ListCallback<RemoteResponse>() {

					@Override
					public void onSuccess(final List<RemoteResponse> responses) {
						final List<RemoteResponse> merged = new ArrayList<RemoteResponse>(responses.size());
						int next = 0;
						for (final RemoteResponse refusal : refusals) {
							merged.add(refusal != null ? refusal : responses.get(next++));
						}
						merged.addAll(responses.subList(next, responses.size()));
						callback.onSuccess(merged);
					}

					@Override
					public void onFailure(final Throwable t) {
						callback.onFailure(t);
					}
				});
			}

			@Override
			public void stop(final ShutdownCallback callback) {
				decorated.stop(callback);
			}
		};
	}

	/**
	 * Answers null when all policies from index on authorize the message, else the refusal.
	 */
	private static void refusal(final RemoteMessage message, final int index, final List<AuthorizationPolicy> policies,
			final Client client, final ValueCallback<RemoteResponse> callback) {
		if (!(message instanceof AuthorizedRemoteNetworkMessage)) {
			callback.onSuccess(SharedResponses.unauthorized("Message carries no secret [" + message + "]", null));
			return;
		}
		if (index == policies.size()) {
			callback.onSuccess(null);
			return;
		}
		final AuthorizedRemoteNetworkMessage authorizable = (AuthorizedRemoteNetworkMessage) message;
		policies.get(index).authorize(authorizable, client, new AuthCallback() {

			@Override
			public void onAuthorized(final Addressable node) {
				refusal(message, index + 1, policies, client, callback);
			}

			@Override
			public void onUnauthorized(final RemoteInvalidAuthorizationCause cause) {
				callback.onSuccess(SharedResponses.unauthorized("Not authorized for node ["
						+ authorizable.getNode().getURI() + "]", cause));
			}

			@Override
			public void onFailure(final Throwable t) {
				callback.onFailure(t);
			}
		});
	}

}
