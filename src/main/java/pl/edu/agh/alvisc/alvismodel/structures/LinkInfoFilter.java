package pl.edu.agh.alvisc.alvismodel.structures;

import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph.LinkInfo;

/**
 * Filter of the connections of the full communication graph.
 */
public interface LinkInfoFilter {
	boolean accept(LinkInfo info);
}
