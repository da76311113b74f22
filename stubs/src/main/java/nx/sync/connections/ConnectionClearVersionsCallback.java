// Stand-in for the maker's nx framework: the outcome of clearing old versions.
package nx.sync.connections;

public interface ConnectionClearVersionsCallback {

	public void onSuccess();

}
