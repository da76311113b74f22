/*
 * Lets the host build a Concurrency from a configuration and dependencies supplied by the caller.
 */
package com.mivarex.server.common;

import delight.concurrency.Concurrency;
import delight.concurrency.configuration.ConcurrencyConfiguration;
import delight.factories.Dependencies;

public interface ServerFactories {

	public Concurrency create(ConcurrencyConfiguration configuration, Dependencies dependencies);

}
