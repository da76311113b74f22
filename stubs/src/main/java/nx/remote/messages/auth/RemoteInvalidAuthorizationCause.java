// Stand-in for the maker's nx remote library: why a message was not authorized.
package nx.remote.messages.auth;

import java.io.Serializable;

public interface RemoteInvalidAuthorizationCause extends Serializable {

}
