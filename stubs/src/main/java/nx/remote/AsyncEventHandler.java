// Stand-in for the maker's nx client framework: is told of succeeded and failed operations.
package nx.remote;

public interface AsyncEventHandler {

	public class DebugInformation {
		public Object origin;
	}

	public void onSuccessfulOperation(Object operation);

	public void onFailedOperation(Object operation, Throwable t, DebugInformation debugInformation);

}
