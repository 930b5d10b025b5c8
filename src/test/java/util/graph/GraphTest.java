/*
 * Checks Graph's topological order, in which each node comes after the nodes its edges point to.
 * It also checks that a cycle makes the sort throw.
 */
package util.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.Test;

public class GraphTest {

    @Test
    public void sortsEachNodeAfterTheNodesItPointsTo() {
        Graph<String> graph = new Graph<>();
        for (String n : new String[] {"a", "b", "c"}) {
            graph.addNode(n);
        }
        graph.addEdge("a", "b");
        graph.addEdge("b", "c");
        graph.addEdge("a", "c");
        // With edges a→b, b→c and a→c, c has no outgoing edge and comes first, then b, then a.
        assertEquals(Arrays.asList("c", "b", "a"), graph.topologicalSort());
        // The predecessors of c are the sources of the edges into it.
        assertEquals(Arrays.asList("a", "b"), graph.getPredecessors("c"));
    }

    @Test
    public void refusesACycle() {
        Graph<String> graph = new Graph<>();
        graph.addNode("a");
        graph.addNode("b");
        graph.addEdge("a", "b");
        graph.addEdge("b", "a");
        // Any RuntimeException passes; the exact type is not checked.
        assertThrows(RuntimeException.class, graph::topologicalSort);
    }
}
