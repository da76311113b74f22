// Stand-in for the maker's nx remote library: a network message carrying the sender's secret.
package nx.remote.messages;

public interface AuthorizedRemoteNetworkMessage extends RemoteNetworkMessage {

	public String getSecret();

}
