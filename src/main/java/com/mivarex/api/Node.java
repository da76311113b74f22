package com.mivarex.api;

import java.util.List;

/**
 * A resolved node: its value and its resolved children.
 */
public interface Node {

	public Object value();

	public List<Node> children();

}
