// Stand-in for the maker's delight concurrency library: the factory of concurrency primitives.
package delight.concurrency;

import delight.concurrency.wrappers.SimpleAtomicBoolean;

public interface Concurrency {

	public SimpleAtomicBoolean newAtomicBoolean(boolean value);

}
