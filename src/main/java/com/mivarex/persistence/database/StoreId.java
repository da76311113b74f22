package com.mivarex.persistence.database;

/**
 * An entry of a KeyValueDatabase: the sub-store's id and its allocation index.
 */
public final class StoreId {

	private final String id;
	private final int idx;

	public StoreId(final String id, final int idx) {
		this.id = id;
		this.idx = idx;
	}

	public String id() {
		return id;
	}

	public int idx() {
		return idx;
	}

}
