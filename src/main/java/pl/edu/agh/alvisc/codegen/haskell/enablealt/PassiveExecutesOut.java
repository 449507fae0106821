/*
 * Builds the enable alternatives for a passive agent that runs a blocking out instruction, with
 * the same flow as the non-blocking variant. Each destination call either emits one procedural-out
 * transition, shared through a flag, or inserts a transition for that destination port. The
 * failure call afterwards yields a guarded out transition, or a null alternative when the
 * procedural one exists. Destination calls must therefore precede insertCommunicationFailed.
 */
package pl.edu.agh.alvisc.codegen.haskell.enablealt;

import java.util.ArrayList;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pout;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.alvismodel.structures.LinkInfoFilter;
import pl.edu.agh.alvisc.alvismodel.structures.LinkInfoFilterFactory;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentAtomicConditionUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentCompoundConditionUtils;
import pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItem;
import pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItemFactory;

public class PassiveExecutesOut extends TransitionInserterImpl {
	/**
	 * The out instruction whose transitions are emitted.
	 */
	private Pout out;

	/**
	 * Set by the first procedural-out emission. It keeps later destination calls from emitting
	 * again, and it switches insertCommunicationFailed to the null alternative.
	 */
	private boolean proceduralPortCommunicationDone = false;

	public PassiveExecutesOut(EnableDataFactory dataFactory, EnableAlternativeFactory.PrefixedEnableAlternativeFactory eaFactory, Pout instr,
			PAgent agent, String pc) {
		// The host port is resolved by the port name that the instruction writes to.
		super(dataFactory, eaFactory, agent, pc, agent.getPortByName(instr.getPortName()));
		this.out = instr;
	}

	@Override
	public void insertDestinationActiveAgent(PFullCommunicationGraph.LinkInfo info, PAgent destAgent, PPort destPort) {
		// Every active destination routes to the single procedural emission.
		insertOutFromProceduralPort(destAgent, destPort);
	}

	@Override
	public void insertDestinationPassiveAgent(PFullCommunicationGraph.LinkInfo info, PAgent destAgent, PPort destPort) {
		PPassiveAgent passiveAgent = (PPassiveAgent) this.hostAgent;
		// Throws NumberFormatException if pc is not numeric; the result is the host's procedure
		// that owns this pc.
		PProcedure proc = passiveAgent.getProcedureByPc(Integer.parseInt(this.pc));

		// A matching procedure and port name means the out runs on the procedure's own port, so
		// one shared transition is emitted. Otherwise each destination gets its own transition.
		if (proc.getName().equals(this.hostPort.getName())) {
			insertOutFromProceduralPort(destAgent, destPort);
		} else {
			dataFactory.insertTransitionWithConditionOutPP(out, hostAgent, pc, hostPort, destAgent, destPort);
		}

	}

	private void insertOutFromProceduralPort(PAgent destAgent, PPort destPort) {
		// Guarded so that several destinations still produce exactly one procedural transition.
		if (!proceduralPortCommunicationDone) {
			this.dataFactory.insertTransitionWithConditionProceduralOut(out, this.hostAgent, this.pc, this.hostPort);
			proceduralPortCommunicationDone = true;
		}
	}

	@Override
	public EnableAlternative insertCommunicationFailed(ArrayList<String> cond) {
		EnableAlternative ea;
		if (!proceduralPortCommunicationDone) {
			// The guard is the context agent running together with the procedure being free. It is
			// added to the caller-supplied list, which is modified in place.
			LTSModelGenerator.AgentIndex idx = dataFactory.gen.getAgentIdx(hostAgent);
			String isContextRunning = LTSAgentAtomicConditionUtils.createCondIsContextAgentRunning(idx);
			String isProcFree = LTSAgentAtomicConditionUtils.createCondProcFree(idx);

			String condition = LTSAgentCompoundConditionUtils.createCompoundCondition(isContextRunning, isProcFree);
			cond.add(condition);

			ea = eaFactory.createInstance();
			ea.addConditions(cond);

			// Uses createOut here, not the non-blocking item used for nbout.
			TransitionItem ti = TransitionItemFactory.createOut(out, hostAgent, hostPort, pc);
			ea.addTransition(ti);
		} else {
			// Returned when the procedural transition already handles the instruction.
			ea = eaFactory.createNullInstance();
		}
		return ea;
	}

	@Override
	public LinkInfoFilter getLinkInfoFilter() {
		// Destinations are deduplicated per connection of this instruction at this pc.
		return LinkInfoFilterFactory.getDistinctConnectionForInstruction(out, pc);
	}

}
