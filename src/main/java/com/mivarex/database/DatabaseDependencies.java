/*
 * Supplies what a database needs: server context, concurrency for schedulers, store names and the
 * backing key-value store.
 */
package com.mivarex.database;

import com.mivarex.server.common.MivarexServerContext;

import delight.concurrency.Concurrency;
import delight.keyvalue.Store;

/**
 * Dependencies required to run an Mivarex database.
 */
public interface DatabaseDependencies {

	public MivarexServerContext ctx();

	public Concurrency concurrency();

	public KeyBuilder keyBuilder();

	public Store<String, Object> store();

}
