// Stand-in for the maker's gwtutils library: string and list helpers.
package mx.gwtutils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MxroGWTUtils {

	/**
	 * The input without one trailing "/".
	 */
	public static String assertNoSlash(final String s) {
		return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
	}

	/**
	 * Keeps only the ASCII letters and digits.
	 */
	public static String getSimpleName(final String s) {
		final StringBuilder res = new StringBuilder(s.length());
		for (final char c : s.toCharArray()) {
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				res.append(c);
			}
		}
		return res.toString();
	}

	public static String getSimpleName(final String s, final int maxLength) {
		final String simple = getSimpleName(s);
		return simple.length() > maxLength ? simple.substring(0, maxLength) : simple;
	}

	/**
	 * A new, mutable list in reverse order.
	 */
	public static <T> List<T> flip(final List<T> list) {
		final List<T> res = new ArrayList<T>(list);
		Collections.reverse(res);
		return res;
	}

}
