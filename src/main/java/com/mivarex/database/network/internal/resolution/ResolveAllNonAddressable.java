/*
 * Fetches the micro area around the identified node from the versioned network and rewrites it so
 * that the identified node keeps its full content while other nested addressable nodes become
 * references. A node-transformation statement is built, started at the area's root, and run on the
 * area's own network.
 */
package com.mivarex.database.network.internal.resolution;

import nx.core.Addressable;
import nx.core.ForNetwork;
import nx.core.Network;
import nx.core.Nx;
import nx.core.decorators.v01.TemporaryAddressableDecorator;
import nx.core.domain.NodeTransformation;
import nx.core.domain.Tree;
import nx.core.grammars.network.AbstractNetworkStatement;
import nx.core.nodes.v01.Reference;
import nx.persistence.NxPersistenceExt;
import nx.sync.ResolutionStrategy;
import nx.versions.VersionedNetwork;

public class ResolveAllNonAddressable implements ResolutionStrategy {

    @Override
    public Tree<Addressable> performResolve(final Addressable identifiedNode, VersionedNetwork vNet) {
        Tree<Addressable> area = NxPersistenceExt.getMicroArea(identifiedNode, vNet);
        
        Network newNet = area.getNetwork();
        AbstractNetworkStatement transformation = (AbstractNetworkStatement) ForNetwork.forEveryNode().apply(new NodeTransformation() {
            @Override
            public Object transform(Network network, Object node) {
                // The identity comparison keeps only the exact instance passed in. Existing
                // references and TemporaryAddressableDecorator nodes are returned unchanged.
                if (node instanceof Addressable && !(node instanceof Reference) && !(node instanceof TemporaryAddressableDecorator) && node != identifiedNode) {
                    return Nx.reference((Addressable) node);
                }
                return node;
            }
        }).startingAt(area.getRootNode());
        return (Tree<Addressable>) newNet.processStatement(transformation);
    }
}
