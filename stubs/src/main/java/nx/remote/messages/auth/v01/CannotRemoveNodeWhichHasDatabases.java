// Stand-in for the maker's nx remote library: the cause for refusing to remove a node holding databases.
package nx.remote.messages.auth.v01;

import nx.remote.messages.auth.RemoteInvalidAuthorizationCause;
import nx.remote.utils.ValueData;

public class CannotRemoveNodeWhichHasDatabases extends ValueData implements RemoteInvalidAuthorizationCause {

}
