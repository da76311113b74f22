package com.mivarex.api.nodes;

import java.io.Serializable;
import java.util.Objects;

/**
 * Values that, appended to a node, grant access to it and the nodes below it.
 */
public final class Values {

	/**
	 * Anyone may read.
	 */
	public static Object publicRead() {
		return new PublicRead();
	}

	/**
	 * Holders of the secret may read and write.
	 */
	public static Object token(final String secret) {
		return new Token(secret);
	}

	private static final class PublicRead implements Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public boolean equals(final Object o) {
			return o instanceof PublicRead;
		}

		@Override
		public int hashCode() {
			return 4;
		}

		@Override
		public String toString() {
			return "publicRead";
		}

	}

	private static final class Token implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String secret;

		Token(final String secret) {
			this.secret = secret;
		}

		@Override
		public boolean equals(final Object o) {
			return o instanceof Token && Objects.equals(secret, ((Token) o).secret);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(secret);
		}

		@Override
		public String toString() {
			return "token";
		}

	}

	private Values() {
	}

}
