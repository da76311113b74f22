// Stand-in for the maker's delight strings library: helpers for node uris.
package delight.strings;

import java.util.ArrayList;
import java.util.List;

public class UriUtils {

	public static String removeProtocol(final String uri) {
		if (uri.startsWith("http://")) {
			return uri.substring("http://".length());
		}
		if (uri.startsWith("https://")) {
			return uri.substring("https://".length());
		}
		return uri;
	}

	/**
	 * The non-empty segments after the protocol: "https://h/a/b" gives h, a, b.
	 */
	public static String[] getPathComponents(final String uri) {
		final List<String> components = new ArrayList<String>();
		for (final String segment : removeProtocol(uri).split("/")) {
			if (!segment.isEmpty()) {
				components.add(segment);
			}
		}
		return components.toArray(new String[components.size()]);
	}

	/**
	 * The root of the versions of a node: the node uri followed by "/.v".
	 */
	public static String nodeUriToVersionUri(final String nodeUri) {
		return nodeUri + "/.v";
	}

}
