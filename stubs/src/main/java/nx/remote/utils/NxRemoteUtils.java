// Stand-in for the maker's nx remote library: tests and casts of messages.
package nx.remote.utils;

import delight.rpc.RemoteMessage;

import nx.remote.messages.CommitMessage;
import nx.remote.messages.RemoteNetworkMessage;

public class NxRemoteUtils {

	public static boolean isCommitMessage(final RemoteMessage message) {
		return message instanceof CommitMessage;
	}

	public static boolean isNetworkMessage(final RemoteMessage message) {
		return message instanceof RemoteNetworkMessage;
	}

	public static CommitMessage asCommitMessage(final RemoteMessage message) {
		return (CommitMessage) message;
	}

	public static RemoteNetworkMessage asNetworkMessage(final RemoteMessage message) {
		return (RemoteNetworkMessage) message;
	}

}
