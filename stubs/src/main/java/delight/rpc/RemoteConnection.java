// Stand-in for the maker's delight rpc library: a connection that can be stopped.
package delight.rpc;

import de.mxro.service.callbacks.ShutdownCallback;

public interface RemoteConnection extends DeprecatedRemoteConnection {

	public void stop(ShutdownCallback callback);

}
