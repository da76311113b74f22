// Stand-in for the maker's one engine: JVM utilities.
package one.utils.jre;

import delight.concurrency.Concurrency;
import delight.concurrency.jre.JreConcurrency;

public class OneUtilsJre {

	public static Concurrency newJreConcurrency() {
		return new JreConcurrency();
	}

}
