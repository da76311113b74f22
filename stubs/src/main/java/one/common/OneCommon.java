// Stand-in for the maker's one engine: the common serializable classes (the values put on nodes).
package one.common;

import com.mivarex.api.nodes.Values;

import java.util.ArrayList;
import java.util.List;

public class OneCommon {

	public static List<Class<?>> getSerializableClasses() {
		final List<Class<?>> classes = new ArrayList<>();
		classes.add(Values.publicRead().getClass());
		classes.add(Values.token("").getClass());
		return classes;
	}

}
