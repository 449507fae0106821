/*
 * Turns a Pout instruction run by the host agent at program counter pc into enable data for
 * generated Haskell code. The constructor resolves the host port from the instruction's port name.
 * Destinations then add Out transitions through the data factory, F for active and AP for passive
 * agents, and a failed communication returns a fresh alternative holding its own Out transition.
 */
package pl.edu.agh.alvisc.codegen.haskell.enablealt;

import java.util.ArrayList;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pout;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.structures.LinkInfoFilter;
import pl.edu.agh.alvisc.alvismodel.structures.LinkInfoFilterFactory;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph;
import pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItem;
import pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItemFactory;

class ActiveExecutesOut extends TransitionInserterImpl {
	private Pout out;
	
	public ActiveExecutesOut(EnableDataFactory dataFactory, EnableAlternativeFactory.PrefixedEnableAlternativeFactory eaFactory, Pout out, PAgent hostAgent, String pc) {
		super(dataFactory, eaFactory, hostAgent, pc, hostAgent.getPortByName(out.getPortName()));
		this.out = out;
	}
	
	@Override
	public void insertDestinationActiveAgent(PFullCommunicationGraph.LinkInfo info, PAgent destAgent, PPort destPort) {
		dataFactory.insertTransitionWithConditionOutF(out, hostAgent, pc, hostPort, destAgent, destPort);
	}
	@Override
	public void insertDestinationPassiveAgent(PFullCommunicationGraph.LinkInfo info, PAgent destAgent, PPort destPort) {
		dataFactory.insertTransitionWithConditionOutAP(out, hostAgent, pc, hostPort, destAgent, destPort);
		// Set after the AP insert, so it reflects passive destinations only.
		commonProcCondition = true;
	}
	@Override
	public EnableAlternative insertCommunicationFailed(ArrayList<String> cond) {
		EnableAlternative ea = eaFactory.createInstance();
		ea.addConditions(cond);
		TransitionItem ti = TransitionItemFactory.createOut(out, hostAgent, hostPort, pc);
		ea.addTransition(ti);
		return ea;
	}
	@Override
	public LinkInfoFilter getLinkInfoFilter() {
		// The filter uses the same instruction and pc as every transition inserted here.
		return LinkInfoFilterFactory.getDistinctConnectionForInstruction(out, pc);
	}
}
