// Stand-in for the maker's nx server library: reports the nodes of passing messages for quotas.
package nx.server.quotapolicy;

import cloud.services.definitions.CloudQuotaForwardReporterService;

import de.mxro.service.callbacks.ShutdownCallback;

import delight.async.callbacks.ListCallback;
import delight.rpc.RemoteConnection;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;

import java.util.List;

import nx.remote.utils.NxRemoteUtils;

public class NxServerQuotaPolicy {

	/**
	 * Reports the node uri of every network message, then forwards the call.
	 */
	public static RemoteConnection newQuoataUpdater(final CloudQuotaForwardReporterService reporter,
			final RemoteConnection decorated) {
		return new RemoteConnection() {

			@Override
			public void call(final List<RemoteMessage> messages, final ListCallback<RemoteResponse> callback) {
				for (final RemoteMessage message : messages) {
					if (NxRemoteUtils.isNetworkMessage(message)) {
						reporter.report(NxRemoteUtils.asNetworkMessage(message).getNode().getURI());
					}
				}
				decorated.call(messages, callback);
			}

			@Override
			public void stop(final ShutdownCallback callback) {
				decorated.stop(callback);
			}
		};
	}

}
