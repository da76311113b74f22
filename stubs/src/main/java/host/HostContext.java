// Stand-in for the host server: the context it hands to the database (engine, services, factories).
package host;

import cloud.services.definitions.CloudQuotaForwardReporterService;

import com.mivarex.api.Client;
import com.mivarex.server.common.MivarexServerContext;
import com.mivarex.server.common.ServerEngine;
import com.mivarex.server.common.ServerFactories;
import com.mivarex.server.common.ServerServices;

import delight.async.Operation;
import delight.async.callbacks.ListCallback;
import delight.async.callbacks.SimpleCallback;
import delight.async.callbacks.ValueCallback;
import delight.concurrency.Concurrency;
import delight.concurrency.configuration.ConcurrencyConfiguration;
import delight.concurrency.jre.JreConcurrency;
import delight.factories.Dependencies;
import delight.rpc.DeprecatedRemoteConnection;
import delight.rpc.RemoteConnection;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;

import java.util.ArrayList;
import java.util.List;

public class HostContext implements MivarexServerContext {

	/**
	 * The node uris told to the quota reporter, and the services unsubscribed.
	 */
	public final List<String> reported = new ArrayList<String>();
	public final List<Object> unsubscribed = new ArrayList<Object>();

	private DeprecatedRemoteConnection database;

	/**
	 * The global network forwards to this connection.
	 */
	public void setDatabase(final DeprecatedRemoteConnection database) {
		this.database = database;
	}

	@Override
	public ServerEngine engine() {
		return new ServerEngine() {

			@Override
			public Client createClient(final RemoteConnection connection) {
				return new HostClient(connection);
			}

			@Override
			public DeprecatedRemoteConnection createRemoteConnection() {
				return new DeprecatedRemoteConnection() {

					@Override
					public void call(final List<RemoteMessage> messages, final ListCallback<RemoteResponse> callback) {
						if (database == null) {
							callback.onFailure(new IllegalStateException("The host has no database"));
							return;
						}
						database.call(messages, callback);
					}
				};
			}
		};
	}

	@Override
	public ServerServices services() {
		return new ServerServices() {

			@Override
			public <T> Operation<T> subscribe(final Class<T> service) {
				return new Operation<T>() {

					@Override
					public void apply(final ValueCallback<T> callback) {
						if (service != CloudQuotaForwardReporterService.class) {
							callback.onFailure(new IllegalArgumentException("No service " + service));
							return;
						}
						callback.onSuccess(service.cast(new CloudQuotaForwardReporterService() {

							@Override
							public void report(final String nodeUri) {
								reported.add(nodeUri);
							}
						}));
					}
				};
			}

			@Override
			public void unsubscribe(final Object service, final SimpleCallback callback) {
				unsubscribed.add(service);
				callback.onSuccess();
			}
		};
	}

	@Override
	public ServerFactories factories() {
		return new ServerFactories() {

			@Override
			public Concurrency create(final ConcurrencyConfiguration configuration, final Dependencies dependencies) {
				return new JreConcurrency();
			}
		};
	}

}
