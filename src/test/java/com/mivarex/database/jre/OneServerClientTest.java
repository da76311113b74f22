/*
 * Checks that createDefaults builds an engine whose settings are the same object on every
 * getSettings call and whose server node types are OneEngineNx's serializable classes followed by
 * OneCommon's.
 */
package com.mivarex.database.jre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.List;

import one.common.OneCommon;
import one.core.OneEngine;
import one.core.OneSettings;
import one.engine.nx.OneEngineNx;

import org.junit.Test;

public class OneServerClientTest {

	@Test
	public void settingsAreBuiltOnceFromBothListsOfSerializableClasses() {
		final OneEngine engine = OneServerClient.createDefaults(null, "key");

		final OneSettings settings = engine.getSettings();
		assertSame(settings, engine.getSettings());

		final List<Class<?>> expected = OneEngineNx.getSerializableClasses();
		// The list comparison is order-sensitive, so the two groups must appear in this order.
		expected.addAll(OneCommon.getSerializableClasses());
		assertEquals(expected, settings.getServerNodeTypes());
	}

}
