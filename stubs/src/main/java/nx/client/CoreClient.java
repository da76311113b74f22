// Stand-in for the maker's nx client framework: a client.
package nx.client;

public interface CoreClient {

	public AsyncMonitor getAsyncMonitor();

}
