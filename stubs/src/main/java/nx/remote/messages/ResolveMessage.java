// Stand-in for the maker's nx remote library: a message that resolves a node.
package nx.remote.messages;

public interface ResolveMessage extends RemoteNetworkMessage {

}
