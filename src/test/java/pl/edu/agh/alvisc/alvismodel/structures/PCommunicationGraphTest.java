/*
 * Builds a four-port graph with one one-way link and one two-way link, then checks directed
 * lookups, neighbour lists, cloning and the distinct-port filter. graph() registers ports A and C
 * on agent X and B and D on agent Y before linking them. The first two tests each start from a
 * fresh graph. The filter test needs only a single LinkInfo.
 */
package pl.edu.agh.alvisc.alvismodel.structures;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PortID;

/**
 * Connections of the graphical layer as AlvisModelLoader adds them: per-edge
 * direction for "target"/"source" links and both directions for "none" links.
 */
public class PCommunicationGraphTest {

	/**
	 * Ids 1 to 4, each used for one port in graph().
	 */
	private static final PortID A = new PortID(1), B = new PortID(2), C = new PortID(3), D = new PortID(4);

	/**
	 * addInfo leaves the communication type null; tests set one only where they need it.
	 */
	private static PCommunicationGraph graph() {
		PCommunicationGraph g = new PCommunicationGraph();
		g.addInfo("X", new PPort(A, "a"), null);
		g.addInfo("Y", new PPort(B, "b"), null);
		g.addInfo("X", new PPort(C, "c"), null);
		g.addInfo("Y", new PPort(D, "d"), null);
		// The receiving port comes first and the sending port second, as the output and input
		// lookups below confirm.
		g.addCommunicationInputFromOutput(B, A); // A sends to B
		g.addBidirectionalCommunication(C, D);
		return g;
	}

	@Test
	public void connectionsKeepTheirDirection() {
		PCommunicationGraph g = graph();

		assertEquals(asList(B), g.getOutputConnectionsOf(A));
		assertEquals(Collections.emptyList(), g.getInputConnectionsOf(A));
		assertEquals(asList(A), g.getInputConnectionsOf(B));
		assertEquals(Collections.emptyList(), g.getOutputConnectionsOf(B));

		assertEquals(asList(D), g.getInputConnectionsOf(C));
		assertEquals(asList(D), g.getOutputConnectionsOf(C));
		assertEquals(asList(C), g.getInputConnectionsOf(D));
		assertEquals(asList(C), g.getOutputConnectionsOf(D));

		// undirected neighbours, each once
		for (Map.Entry<PortID, PCommGraphItem> e : g.getAllPorts()) {
			// Each port has exactly one neighbour, so the two-way C-D link must not be listed
			// twice for either end.
			assertEquals(1, e.getValue().getDestPID().size());
		}
		assertEquals(asList(D), get(g, C).getDestPID());
	}

	@Test
	public void cloneIsIndependent() {
		PCommunicationGraph g = graph();
		// B gets a type before cloning so that changing its procedure flag on the clone can be
		// compared with the original.
		g.setInfo(B, PCommunicationType.PIn());

		// Every change below touches only the clone. The original must keep B undecided, A without
		// a type, and no A-D link in either direction.
		PCommunicationGraph c = g.clone();
		c.setProcInfo(B, true);
		c.setInfo(A, PCommunicationType.AOut());
		c.addCommunicationInputFromOutput(A, D);

		assertEquals(PCommunicationType.ProcType.Undecided, g.getProcInfo(B));
		assertEquals(PCommunicationType.ProcType.Yes, c.getProcInfo(B));
		assertEquals(null, g.getCommType(A));
		assertEquals(Collections.emptyList(), g.getInputConnectionsOf(A));
		assertEquals(asList(C), g.getOutputConnectionsOf(D));
		assertEquals(asList(B), get(g, A).getDestPID());
		assertTrue(get(c, A).getDestPID().contains(D));
		// Host agent names carry over into the clone.
		assertEquals("X", c.getHostAgentNameOf(A));
	}

	@Test
	public void distinctLocalPortFilterAcceptsEachPortOnce() {
		LinkInfoFilter filter = SimpleLinkInfoFilterFactory.distinctLocalPortIdFilter();
		PFullCommunicationGraph.LinkInfo info = new PFullCommunicationGraph.LinkInfo();
		info.destPortID = A;
		// The filter keeps state: the first LinkInfo with destination A passes and a second one
		// with the same destination is rejected.
		assertTrue(filter.accept(info));
		assertFalse(filter.accept(info));
	}

	/**
	 * Linear search over all ports; returns null when the id is absent.
	 */
	private static PCommGraphItem get(PCommunicationGraph g, PortID pid) {
		for (Map.Entry<PortID, PCommGraphItem> e : g.getAllPorts()) {
			if (e.getKey().equals(pid)) {
				return e.getValue();
			}
		}
		return null;
	}
}
