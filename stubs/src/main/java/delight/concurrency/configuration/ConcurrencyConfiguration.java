// Stand-in for the maker's delight concurrency library: the configuration of a concurrency.
package delight.concurrency.configuration;

public class ConcurrencyConfiguration {

}
