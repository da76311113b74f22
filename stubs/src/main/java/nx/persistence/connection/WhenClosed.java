// Stand-in for the maker's nx framework: the callback of closing a persistence connection.
package nx.persistence.connection;

public interface WhenClosed {

	public void thenDo();

	public void onFailure(Throwable t);

}
