/*
 * Holds no state; its one method, onModuleLoad, does nothing.
 */
package com.mivarex.database.internal;

public class DummyEntryPoint {

	public void onModuleLoad() {

	}

}
