// Stand-in for the maker's cloud services: the service that quota usage is reported to.
package cloud.services.definitions;

public interface CloudQuotaForwardReporterService {

	/**
	 * Reports one network message for the node with the given uri.
	 */
	public void report(String nodeUri);

}
