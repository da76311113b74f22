// Stand-in for the maker's one engine: an engine that makes DSLs, settings and clients.
package one.core;

import com.mivarex.api.common.ClientConfiguration;

import de.mxro.client.BasicClient;

import one.core.domain.OneClient;
import one.core.dsl.CoreDsl;

public interface OneEngine {

	public CoreDsl createDsl();

	public OneClient createClient();

	public OneSettings getSettings();

	public OneClient createClient(ClientConfiguration configuration);

	public String apiKey();

	public BasicClient client();

}
