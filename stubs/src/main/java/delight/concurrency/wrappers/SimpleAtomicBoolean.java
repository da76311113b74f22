// Stand-in for the maker's delight concurrency library: a boolean shared between threads.
package delight.concurrency.wrappers;

public class SimpleAtomicBoolean {

	private volatile boolean value;

	public SimpleAtomicBoolean(final boolean value) {
		this.value = value;
	}

	public boolean get() {
		return value;
	}

	public void set(final boolean value) {
		this.value = value;
	}

}
