/*
 * Joins ServerComponent and SimpleExecutor into one type with no members of its own.
 */
package com.mivarex.database;

import de.mxro.server.ServerComponent;

import mx.gwtutils.concurrent.SimpleExecutor;

public interface GeneralServer extends ServerComponent, SimpleExecutor {

}
