// Stand-in for the maker's nx server library: a rule deciding whether a message may pass.
package nx.server.auth;

import com.mivarex.api.Client;

import nx.core.Addressable;
import nx.remote.messages.AuthorizedRemoteNetworkMessage;
import nx.remote.messages.auth.RemoteInvalidAuthorizationCause;

public interface AuthorizationPolicy {

	/**
	 * Calls exactly one method of the callback, once. The client reads nodes without authorization.
	 */
	public void authorize(AuthorizedRemoteNetworkMessage message, Client client, AuthCallback callback);

	public interface AuthCallback {

		public void onAuthorized(Addressable node);

		public void onUnauthorized(RemoteInvalidAuthorizationCause cause);

		public void onFailure(Throwable t);

	}

}
