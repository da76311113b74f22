// Stand-in for the maker's nx client framework: what a client is built from.
package nx.client;

import delight.concurrency.Concurrency;
import delight.rpc.RemoteConnection;

import nx.persistence.connection.PersistenceConnection;
import nx.sync.cached.CacheConfiguration;

public interface ClientSettings {

	public RemoteConnection getConnection();

	public ClientNodeSerializer getNodeSerializer();

	public CacheConfiguration getCached();

	public NxClientAbstract.SynchronizedNetworkFactory getSynchronizedNetworkFactory();

	public Concurrency getConcurrencyEngine();

	public int getNumberOfRetries();

	public NodePredicate getSerializabilityTest();

	public PersistenceConnection getPersistenceConnection();

}
