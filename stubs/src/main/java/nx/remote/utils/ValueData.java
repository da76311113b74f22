// Stand-in for the maker's nx remote library: data objects compared by their public fields.
package nx.remote.utils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Arrays;

public abstract class ValueData implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object[] values() {
		final Field[] fields = getClass().getFields();
		final Object[] values = new Object[fields.length];
		try {
			for (int i = 0; i < fields.length; i++) {
				values[i] = fields[i].get(this);
			}
		} catch (final IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj != null && obj.getClass() == getClass() && Arrays.deepEquals(values(), ((ValueData) obj).values());
	}

	@Override
	public int hashCode() {
		return getClass().hashCode() * 31 + Arrays.deepHashCode(values());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + Arrays.deepToString(values());
	}

}
