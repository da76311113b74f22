/*
 * Resolution strategy that builds a new ResolveProcess for each resolve call, passing on its size
 * budget and size measurer, so no extraction state carries over between calls.
 */
package com.mivarex.database.network.internal.resolution;

import com.mivarex.database.network.NodeSizeService;

import nx.core.Addressable;
import nx.core.domain.Tree;
import nx.sync.ResolutionStrategy;
import nx.versions.VersionedNetwork;

public class ResolveBySizeResolutionStrategy implements ResolutionStrategy {

    /**
     * Upper limit on the summed sizes a single extraction may include, compared against
     * NodeSizeService results.
     */
    private final int maxExtractionSize;
    private final NodeSizeService sizeService;
    
    @Override
    public Tree<Addressable> performResolve(Addressable rootNode, VersionedNetwork source) {
        return new ResolveProcess(maxExtractionSize, sizeService, rootNode, source).run();
    }

    public ResolveBySizeResolutionStrategy(int maxExtractionSize, NodeSizeService sizeService) {
        this.maxExtractionSize = maxExtractionSize;
        this.sizeService = sizeService;
    }
}
