/*
 * Measures a node's size as the character length of its toString result.
 */
package com.mivarex.database.network.internal.resolution;

import com.mivarex.database.network.NodeSizeService;

public class ByToStringSizeService implements NodeSizeService {

    @Override
    public int size(Object node) {
        return node.toString().length();
    }
    
}
