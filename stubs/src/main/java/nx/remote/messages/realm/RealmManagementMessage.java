// Stand-in for the maker's nx remote library: a message that manages realms (never sent here).
package nx.remote.messages.realm;

import delight.rpc.RemoteMessage;

public interface RealmManagementMessage extends RemoteMessage {

}
