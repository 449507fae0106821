package pl.edu.agh.alvisc.codegen;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;

/**
 * Task executed for each agent, in code order (see CodeGenerator.forEachAgent).
 */
public interface AgentGeneratorTask
{
    void execute(PAgent agent, int agentIdx);
}
