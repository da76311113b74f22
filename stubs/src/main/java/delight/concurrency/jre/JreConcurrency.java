// Stand-in for the maker's delight concurrency library: the concurrency of a JVM.
package delight.concurrency.jre;

import delight.concurrency.Concurrency;
import delight.concurrency.wrappers.SimpleAtomicBoolean;

public class JreConcurrency implements Concurrency {

	@Override
	public SimpleAtomicBoolean newAtomicBoolean(final boolean value) {
		return new SimpleAtomicBoolean(value);
	}

}
