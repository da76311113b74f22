package com.mivarex.server.common;

/**
 * What the host server hands to the database: its engine, services and factories.
 */
public interface MivarexServerContext {

	public ServerEngine engine();

	public ServerServices services();

	public ServerFactories factories();

}
