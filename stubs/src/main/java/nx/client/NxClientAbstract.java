// Stand-in for the maker's nx client framework: makes clients from settings.
package nx.client;

public abstract class NxClientAbstract {

	public enum SynchronizedNetworkFactory {
		DEFAULT
	}

	public static CoreClient newClient(final ClientSettings settings) {
		return new SettingsClient();
	}

	private static class SettingsClient implements CoreClient {

		private final AsyncMonitor asyncMonitor = new AsyncMonitor();

		@Override
		public AsyncMonitor getAsyncMonitor() {
			return asyncMonitor;
		}

	}

}
