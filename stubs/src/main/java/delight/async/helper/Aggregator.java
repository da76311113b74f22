// Stand-in for the maker's delight async library: collects a known number of results.
package delight.async.helper;

import delight.async.callbacks.ValueCallback;

public interface Aggregator<T> {

	/**
	 * Every onSuccess of a created callback counts as one result, so one callback may deliver many.
	 */
	public ValueCallback<T> createCallback();

}
