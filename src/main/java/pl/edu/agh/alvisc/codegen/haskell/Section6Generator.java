package pl.edu.agh.alvisc.codegen.haskell;

import pl.edu.agh.alvisc.alvismodel.pagent.PActiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PInstruction;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.codegen.AgentTypeSpecificCodeGeneratorTask;
import pl.edu.agh.alvisc.codegen.haskell.enablealt.EnableAlternative;
import pl.edu.agh.alvisc.codegen.haskell.enablealt.EnableAlternativeFactory;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.ModelMethodUtils;
import pl.edu.agh.alvisc.expressions.printer.PAbstractExpressionPrinter;

/**
 * The enable function of each agent: the transitions the agent can take in a
 * state, one guarded alternative per instruction and communication case
 * (the first guard that holds wins). Printing an alternative registers its
 * transitions for the fire section.
 */
class Section6Generator extends SubSectionGenerator {

	Section6Generator(LTSModelGenerator parentGenerator,
			PAbstractExpressionPrinter printer) {
		super(parentGenerator, printer);
	}

	static String enableFunctionName(PAgent agent) {
		return ModelMethodUtils.enable() + agent.getName();
	}

	private class EnableFunctionGenerator implements AgentTypeSpecificCodeGeneratorTask {

		private EnableAlternativeFactory factory = new EnableAlternativeFactory(gen);

		@Override
		public void initTask() {
			gen.output.println(LTSStringUtils.COMMENT_LINE);
			gen.output.println();
			gen.output.println("-- | Transitions enabled in the given state, for each agent.");
		}

		private void startOfAnyAgent(PAgent agent) {
			gen.output.println();
			gen.output.println(enableFunctionName(agent) + " :: State -> [TTransition]");
			gen.output.println(enableFunctionName(agent) + " " + gen.getSystemParamStr());
		}

		@Override
		public void startOfAgent(PActiveAgent agent) {
			startOfAnyAgent(agent);
		}

		@Override
		public void startOfAgent(PPassiveAgent agent) {
			startOfAnyAgent(agent);
		}

		@Override
		public void startOfProcedure(PProcedure proc) {
		}

		@Override
		public void execute(PActiveAgent agent, Integer pc, PInstruction instr) {
			for (EnableAlternative ea : factory.createActive(instr, agent, gen.getAgentIdx(agent), pc.toString())) {
				ea.print(gen);
			}
		}

		@Override
		public void execute(PPassiveAgent agent, Integer pc, PProcedure proc, PInstruction instr) {
			for (EnableAlternative ea : factory.createPassive(instr, agent, gen.getAgentIdx(agent), proc, pc.toString())) {
				ea.print(gen);
			}
		}

		@Override
		public void endOfProcedure(PProcedure proc) {
		}

		@Override
		public void endOfAgent(PActiveAgent agent) {
			gen.output.println("  | otherwise = []");
		}

		@Override
		public void endOfAgent(PPassiveAgent agent) {
			gen.output.println("  | otherwise = []");
		}

		@Override
		public void finishTask() {
		}
	}

	@Override
	void generate() {
		gen.forEach(new EnableFunctionGenerator());
	}
}
