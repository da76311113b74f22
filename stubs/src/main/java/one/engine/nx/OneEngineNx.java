// Stand-in for the maker's one engine: the engine on nx (DSL, serializable classes, serializability test).
package one.engine.nx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nx.client.NodePredicate;
import nx.core.nodes.v01.Reference;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

import one.core.OneEngine;
import one.core.dsl.BackgroundEventManager;
import one.core.dsl.CoreDsl;
import one.core.dsl.PrivateDsl;

public class OneEngineNx {

	public static CoreDsl newEngineNxDsl(final OneEngine engine) {
		return new EngineDsl();
	}

	public static List<Class<?>> getSerializableClasses() {
		return new ArrayList<Class<?>>(Arrays.<Class<?>> asList(Reference.class, ChainedVersionData.class,
				RelativeVersionData.class));
	}

	public static NodePredicate newListSerializabilityTest(final List<Class<?>> serializableClasses) {
		return new NodePredicate() {
		};
	}

	private static class EngineDsl implements PrivateDsl {

		private final BackgroundEventManager backgroundEventManager = new BackgroundEventManager();

		@Override
		public BackgroundEventManager getBackgroundEventManager() {
			return backgroundEventManager;
		}

	}

}
