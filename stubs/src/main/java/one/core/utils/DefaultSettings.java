// Stand-in for the maker's one engine: settings from an api key and the serializable classes.
package one.core.utils;

import java.util.List;

import one.core.OneSettings;

public class DefaultSettings implements OneSettings {

	private final List<Class<?>> serializableClasses;

	public DefaultSettings(final String apiKey, final List<Class<?>> serializableClasses) {
		this.serializableClasses = serializableClasses;
	}

	@Override
	public List<Class<?>> getServerNodeTypes() {
		return serializableClasses;
	}

}
