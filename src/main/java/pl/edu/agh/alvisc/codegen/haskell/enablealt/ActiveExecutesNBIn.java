/*
 * Turns a Pnbin instruction run by the host agent at program counter pc into enable data for
 * generated Haskell code. The host port comes from the instruction's port name at construction.
 * Each destination reached then adds an NBIn transition through the data factory, the F form for
 * active agents and the AP form for passive ones, and a failed communication yields a new
 * alternative.
 */
package pl.edu.agh.alvisc.codegen.haskell.enablealt;

import java.util.ArrayList;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pnbin;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.structures.LinkInfoFilter;
import pl.edu.agh.alvisc.alvismodel.structures.LinkInfoFilterFactory;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph;
import pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItem;
import pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItemFactory;

class ActiveExecutesNBIn extends TransitionInserterImpl {
	private Pnbin nbin;
	
	public ActiveExecutesNBIn(EnableDataFactory dataFactory, EnableAlternativeFactory.PrefixedEnableAlternativeFactory eaFactory, Pnbin nbin, PAgent hostAgent, String pc) {
		// hostPort is resolved here, before any insert call, and every later transition and the
		// failed alternative use it.
		super(dataFactory, eaFactory, hostAgent, pc, hostAgent.getPortByName(nbin.getPortName()));
		this.nbin = nbin;
	}
	
	@Override
	public void insertDestinationActiveAgent(PFullCommunicationGraph.LinkInfo info, PAgent destAgent, PPort destPort) {
		dataFactory.insertTransitionWithConditionNBInF(nbin, hostAgent, pc, hostPort, destAgent, destPort);
	}
	@Override
	public void insertDestinationPassiveAgent(PFullCommunicationGraph.LinkInfo info, PAgent destAgent, PPort destPort) {
		dataFactory.insertTransitionWithConditionNBInAP(nbin, hostAgent, pc, hostPort, destAgent, destPort);
		commonProcCondition = true;
	}
	@Override
	public EnableAlternative insertCommunicationFailed(ArrayList<String> cond) {
		EnableAlternative ea = eaFactory.createInstance();
		ea.addConditions(cond);
		// The failed alternative carries the caller's conditions and a single NBIn transition on
		// the host port.
		TransitionItem ti = TransitionItemFactory.createNBIn(nbin, hostAgent, hostPort, pc);
		ea.addTransition(ti);
		return ea;
	}
	@Override
	public LinkInfoFilter getLinkInfoFilter() {
		return LinkInfoFilterFactory.getDistinctConnectionForInstruction(nbin, pc);
	}
}
