// Stand-in for the maker's nx client framework: makes clients from settings.
package nx.client;

public abstract class NxClientAbstract {

	public enum SynchronizedNetworkFactory {
		DEFAULT
	}

	public static CoreClient newClient(final ClientSettings settings) {
		return new SettingsClient(settings);
	}

	private static class SettingsClient implements CoreClient {

		private final ClientSettings settings;
		private final AsyncMonitor asyncMonitor = new AsyncMonitor();

		SettingsClient(final ClientSettings settings) {
			this.settings = settings;
		}

		@Override
		public AsyncMonitor getAsyncMonitor() {
			return asyncMonitor;
		}

	}

}
