/*
 * Derives database identifiers and paths from slash-separated URIs by splitting them into path
 * components. A database URI is the owning node's URI plus one last component holding the store
 * id. That id gets MivarexDatabase.DB_PREFIX unless the node URI has a single component.
 * getDatabaseId and getOwningNodeUri split that last component back off.
 */
package com.mivarex.database.utils;

import com.mivarex.database.MivarexDatabase;
import com.mivarex.database.internal.NodeUri;

import delight.strings.UriUtils;

public class UriMappings {

    public static String getDatabaseId(String databaseUri) {
        String[] components = UriUtils.getPathComponents(databaseUri);
        // A single-component URI is returned whole as the id.
        if (components.length == 1) {
            return databaseUri;
        }
        return components[components.length - 1];
    }

    public static String getOwningNodeUri(String databaseUri) {
        String[] components = UriUtils.getPathComponents(databaseUri);
        if (components.length == 0) {
            throw new IllegalArgumentException("Cannot identify path [" + databaseUri + "]");
        }
        if (components.length == 1) {
            return databaseUri;
        }
        String res = "";
        // Joins every component except the last, each followed by a slash, then drops the trailing
        // slash. For example, components a, b, c give a/b.
        for (int i = 0; i <= components.length - 2; i++) {
            res += components[i] + "/";
        }
        return res.substring(0, res.length() - 1);
    }
    public static String getDatabaseUri(NodeUri nodeUri, String storeId) {
        String uri = nodeUri.uri;
        String[] comps = UriUtils.getPathComponents(uri);
        if (comps.length > 1) {
            return uri + "/" + MivarexDatabase.DB_PREFIX + storeId;
        } else {
            return uri + "/" + storeId;
        }
    }

    public static String getDatabaseRootPath(String nodeUri) {
        String[] components = UriUtils.getPathComponents(nodeUri);
        if (components.length == 0) {
            throw new IllegalArgumentException("Cannot identify path [" + nodeUri + "]");
        }
        if (components.length == 1) {
            return components[0];
        }
        // Scans from the last component towards the front and returns the path up to the deepest
        // component starting with DB_PREFIX. If none matches, the scan stops at index 1 and
        // returns the first two components. For example, a, b, c with no prefixed component gives
        // a/b.
        for (int i = components.length - 1; i > 0; i--) {
            if (components[i].startsWith(MivarexDatabase.DB_PREFIX) || i == 1) {
                String res = "";
                for (int j = 0; j <= i; j++) {
                    res += components[j] + "/";
                }
                return res.substring(0, res.length() - 1);
            }
        }
        return components[0];        
    }
    
}
