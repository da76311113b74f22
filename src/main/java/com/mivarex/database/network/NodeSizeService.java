/*
 * Declares a pluggable measure that returns an integer size for any node object.
 */
package com.mivarex.database.network;

public interface NodeSizeService {
	
	public int size(Object node);

}
