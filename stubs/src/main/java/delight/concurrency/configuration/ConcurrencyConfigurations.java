// Stand-in for the maker's delight concurrency library: the configurations of a concurrency.
package delight.concurrency.configuration;

public class ConcurrencyConfigurations {

	public static ConcurrencyConfiguration any() {
		return new ConcurrencyConfiguration();
	}

}
