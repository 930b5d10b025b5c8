/*
 * Models a directed graph over arbitrary nodes and orders them topologically. A map links each
 * node to its list of outgoing nodes, or to null while it has none, and those lists come from and
 * return to a small pool. topologicalSort runs a depth-first visit from every node and throws on a
 * cycle. It reuses the sorted and visited fields, so the next sort overwrites the returned list,
 * and calls must not overlap.
 */
package util.graph;

import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class Graph <T> {

    /**
     * SimplePool keeps at most ten released lists; further releases are dropped.
     */
    public final Pools.Pool <ArrayList <T> > listPool = new Pools.SimplePool <>(10);
    public final SimpleArrayMap <T, ArrayList <T> > adjacency = new SimpleArrayMap <>();
    public final ArrayList <T> sorted = new ArrayList <> ();
    public final HashSet <T> visited = new HashSet <>();

    /**
     * Adds an arrow from `from` to `to`. Both nodes must already be added via {@link #addNode(T)}.
     */
    public void addEdge(T from, T to) {
        if (!adjacency.containsKey(from) || !adjacency.containsKey(to)) {
            throw new IllegalArgumentException("All nodes must be present in the graph before being"
                    + " added as an edge");
        }

        // The list is created on the first outgoing edge; duplicates are not checked, so adding
        // the same edge twice stores it twice.
        ArrayList <T> branch = adjacency.get(from);

        if (branch == null) {
            branch = obtainList();
            adjacency.put(from, branch);
        }

        branch.add(to);
    }

    public void addNode(T node) {
        if (!adjacency.containsKey(node)) {
            adjacency.put(node, null);
        }
    }

    public void clear() {
        final int size = adjacency.size();
        for (int i = 0; i < size; i++) {
            ArrayList <T> list = adjacency.valueAt(i);
            if (list != null) {
                recycleList(list);
            }
        }
        adjacency.clear();
    }

    public boolean containsNode(T key) {
        return adjacency.containsKey(key);
    }

    // Depth-first visit: a node is appended after all nodes it points to; meeting a node
    // that is still on the current path means the graph has a cycle.
    public final void visit(T node, ArrayList <T> sorted, HashSet <T> visited) {
        // Example: edges A→B and B→C give [C, B, A]; with A→B and B→A, visiting A reaches B, then
        // reaches A again while A is still on the path, and throws.
        if (sorted.contains(node)) {
            return;
        }

        if (visited.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }

        visited.add(node);

        final ArrayList <T> outgoing = adjacency.get(node);

        if (outgoing != null) {
            final int size = outgoing.size();
            for (int i = 0; i < size; i++) {
                visit(outgoing.get(i), sorted, visited);
            }
        }

        // Removing the node here limits visited to the current path, so a node reached through two
        // branches hits the sorted check instead of counting as a cycle.
        visited.remove(node);
        sorted.add(node);
    }

    public final ArrayList<T> obtainList() {
        ArrayList<T> list = listPool.acquire();
        return list == null ? new ArrayList<T>() : list;
    }

    public List<T> getAdjacent(T node) {

        // Returns the stored list itself, or null for a node without edges or not in the graph;
        // changing the list changes the graph.
        return adjacency.get(node);
    }

    /**
     * Scans every node's list and returns null rather than an empty list when nothing points to
     * the node.
     */
    public List<T> getPredecessors(T node) {
        List<T> result = null;
        final int size = adjacency.size();
        for (int i = 0; i < size; i++) {
            final ArrayList<T> connections = adjacency.valueAt(i);
            if (connections != null && connections.contains(node)) {
                if (result == null) {
                    result = new ArrayList<>();
                }
                result.add(adjacency.keyAt(i));
            }
        }

        return result;
    }

    public ArrayList<T> topologicalSort() {
        sorted.clear();
        visited.clear();
        final int size = adjacency.size();
        for (int i = 0; i < size; i++) {
            visit(adjacency.keyAt(i), sorted, visited);
        }

        return sorted;
    }

    public boolean hasPredecessor(T node) {
        final int size = adjacency.size();
        for (int i = 0; i < size; i++) {
            final ArrayList<T> predecessors = adjacency.valueAt(i);
            if (predecessors != null && predecessors.contains(node)) {
                return true;
            }
        }

        return false;
    }

    public final void recycleList(ArrayList<T> list) {
        list.clear();
        listPool.release(list);
    }

}
