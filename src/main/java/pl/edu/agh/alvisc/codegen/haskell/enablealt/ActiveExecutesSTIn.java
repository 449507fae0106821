/*
 * Handles a port-and-argument in instruction for the host agent at program counter pc when
 * building enable data for generated Haskell code. Only passive destination agents produce an STIn
 * transition and active ones add nothing. commonProcCondition is never set here, and failed
 * communication yields the factory's null alternative rather than one built from conditions.
 */
package pl.edu.agh.alvisc.codegen.haskell.enablealt;

import java.util.ArrayList;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PortNameAndCommunicationArgument;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.structures.LinkInfoFilter;
import pl.edu.agh.alvisc.alvismodel.structures.LinkInfoFilterFactory;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph;

class ActiveExecutesSTIn extends TransitionInserterImpl {
	private PortNameAndCommunicationArgument in;

	public ActiveExecutesSTIn(EnableDataFactory dataFactory, EnableAlternativeFactory.PrefixedEnableAlternativeFactory eaFactory, PortNameAndCommunicationArgument in, PAgent hostAgent, String pc) {
		super(dataFactory, eaFactory, hostAgent, pc, hostAgent.getPortByName(in.getPortName()));
		this.in = in;
	}
	@Override
	public void insertDestinationActiveAgent(PFullCommunicationGraph.LinkInfo info, PAgent destAgent, PPort destPort) {
		// Nothing is inserted for an active destination agent.
	}
	@Override
	public void insertDestinationPassiveAgent(PFullCommunicationGraph.LinkInfo info, PAgent destAgent, PPort destPort) {
		dataFactory.insertTransitionWithConditionSTInAP(in, hostAgent, pc, hostPort, destAgent, destPort);
	}
	@Override
	public EnableAlternative insertCommunicationFailed(ArrayList<String> cond) {
		// The conditions in cond are not used on this path.
		return eaFactory.createNullInstance();
	}
	@Override
	public LinkInfoFilter getLinkInfoFilter() {
		// The in, nbin and out classes use getDistinctConnectionForInstruction, but this filter
		// comes from the in-specific factory method.
		return LinkInfoFilterFactory.getDistinctConnectionForInInstruction(in, pc);
	}
}
