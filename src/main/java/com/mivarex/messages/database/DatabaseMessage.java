package com.mivarex.messages.database;

import delight.rpc.RemoteMessage;

/**
 * A message that manages the databases of a node.
 */
public interface DatabaseMessage extends RemoteMessage {

	public String nodeUri();

	public String secret();

}
