/*
 * Copies a bounded part of a versioned network into a new network, starting at a root node and
 * descending depth first. Each visited node first gets references to all its children. A child's
 * value then replaces its reference if it lies under the root's URI, measures at most 240, and
 * still fits the size budget; primitive values are copied regardless of size or budget. The
 * visited set and the extracted network belong to the instance, so each run() works on fresh state
 * only on a fresh instance.
 */
package com.mivarex.database.network.internal.resolution;

import com.mivarex.database.network.NodeSizeService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nx.core.Addressable;
import nx.core.Network;
import nx.core.Nx;
import nx.core.NxExt;
import nx.core.domain.Tree;
import nx.versions.VersionedNetwork;

public final class ResolveProcess {
    private final int maxExtractionSize;
    private final NodeSizeService sizeService;
    private final Addressable rootNode;
    private final VersionedNetwork source;
    final Network extracted;
    final Tree<Addressable> tree;
    private final String directParentUri;
    /**
     * URIs already visited, so each node is expanded at most once even when children are shared or
     * form cycles.
     */
    private final Set<String> resolved;
    private final int includeChildLevels;

    public Tree<Addressable> run() {
        // The root's own size counts against the budget from the start.
        addChildren(sizeService.size(rootNode), rootNode, 0);
        return tree;
    }

    private int addChildren(int usedSize, Addressable rootNode, int depth) {
        // The URI is marked before the defined check, so an undefined node is also never retried.
        if (resolved.contains(rootNode.getURI())) {
            return 0;
        }
        resolved.add(rootNode.getURI());
        if (!(Boolean) Nx.test().ifNode(rootNode).isDefined().in(source)) {
            return 0;
        }
        List<String> children = (List<String>) Nx.getChildrenReferences().ofNode(rootNode).in(source);
        int extractedSize = 0;
        for (String childUri : children) {
            // Reference URI lengths count towards this node's extracted size.
            extractedSize += childUri.length();
            
            // at least add the reference
            Nx.append(Nx.reference(childUri)).to(rootNode).in(extracted);
        }
        // With includeChildLevels at 3, nodes at depths 0 to 3 get their children resolved, while
        // a node at depth 4 keeps only the child references added above.
        if (depth > includeChildLevels) {
            return 0;
        }
        for (String childUri : children) {
            // Prefix test against the process root's URI, not the current node's. Children outside
            // it stay as references.
            if(!childUri.startsWith(directParentUri)) {
                continue;
            }
            Object childValue = Nx.dereference(Nx.reference(childUri)).in(source);
            if (childValue == null) {
                throw new RuntimeException("Child cannot be dereferenced " + childUri);
            }
            int childSize = sizeService.size(childValue);
            boolean resolve = true;
            if (childSize > 240) {
                resolve = false;
            }
            // Example: with a budget of 1000, root size 100, 300 already extracted and a child of
            // size 650, the total is 1050, so the child stays a reference unless it is primitive.
            if (usedSize + extractedSize + childSize > maxExtractionSize) {
                resolve = false;
            }
            
            // Special case: primitive values must be resolved
            if (!(childValue instanceof Addressable)) {
                resolve = true;
            }
            
            if (resolve) {
                extractedSize += childSize;
                Addressable addressableChild = NxExt.identify(childValue).with(childUri);
                Nx.replace(Nx.reference(childUri)).with(addressableChild).in(extracted);
                // The recursive call sees the budget used so far, including this child, and
                // whatever it extracts is added to this level's total.
                extractedSize += addChildren(usedSize + extractedSize, addressableChild, depth + 1);
            }
        }
        return extractedSize;
    }

    public ResolveProcess(int maxExtractionSize, NodeSizeService sizeService, Addressable rootNode, VersionedNetwork source) {
        super();
        this.maxExtractionSize = maxExtractionSize;
        this.sizeService = sizeService;
        this.rootNode = rootNode;
        this.source = source;
        this.extracted = Nx.newNetwork();
        this.tree = new Tree<Addressable>(extracted, rootNode);
        this.directParentUri = rootNode.getURI();
        this.resolved = new HashSet<String>();
        this.includeChildLevels = 3;
    }

}
