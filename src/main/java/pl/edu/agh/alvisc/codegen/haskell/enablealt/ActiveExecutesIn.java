/*
 * Turns an in instruction run by the host agent at program counter pc into enable data for
 * generated Haskell code. The constructor finds the host port by the instruction's port name and
 * hands it to TransitionInserterImpl. The insert methods then add transitions through the shared
 * data factory, picked by whether the destination agent is active or passive, or build an
 * alternative for failed communication.
 */
package pl.edu.agh.alvisc.codegen.haskell.enablealt;

import java.util.ArrayList;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pin;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.structures.LinkInfoFilter;
import pl.edu.agh.alvisc.alvismodel.structures.LinkInfoFilterFactory;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph;
import pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItem;
import pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItemFactory;

class ActiveExecutesIn extends TransitionInserterImpl {
	
	private Pin in;
	public ActiveExecutesIn(EnableDataFactory dataFactory, EnableAlternativeFactory.PrefixedEnableAlternativeFactory eaFactory, Pin in, PAgent hostAgent, String pc) {
		super(dataFactory, eaFactory, hostAgent, pc, hostAgent.getPortByName(in.getPortName()));
		this.in = in;
	}
	@Override
	public void insertDestinationActiveAgent(PFullCommunicationGraph.LinkInfo info, PAgent destAgent, PPort destPort) {
		this.dataFactory.insertTransitionWithConditionInF(in, hostAgent, pc, hostPort, destAgent, destPort);
	}
	@Override
	public void insertDestinationPassiveAgent(PFullCommunicationGraph.LinkInfo info, PAgent destAgent, PPort destPort) {
		this.dataFactory.insertTransitionWithConditionInAP(in, hostAgent, pc, hostPort, destAgent, destPort);
		// Set only on the passive path, so it marks that a passive destination was handled for
		// this instruction.
		commonProcCondition = true;
	}
	@Override
	public EnableAlternative insertCommunicationFailed(ArrayList<String> cond) {
		EnableAlternative ea = eaFactory.createInstance();
		ea.addConditions(cond);
		// The failed case keeps the caller's conditions and adds one plain in transition on the
		// host port at pc.
		TransitionItem ti = TransitionItemFactory.createIn(in, hostAgent, hostPort, pc);
		ea.addTransition(ti);
		return ea;
	}
	@Override
	public LinkInfoFilter getLinkInfoFilter() {
		return LinkInfoFilterFactory.getDistinctConnectionForInstruction(in, pc);
	}
}
