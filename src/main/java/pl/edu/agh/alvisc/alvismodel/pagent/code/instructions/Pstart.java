/*
 * Single-step instruction with ID "Start" that carries an agent name, which stays null until
 * setAgentName is called.
 */
package pl.edu.agh.alvisc.alvismodel.pagent.code.instructions;

public class Pstart extends PSingleStepInstruction {

    private String agentName;

    @Override
    public String getInstructionID() {
        return "Start";
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(final String agentName) {
        this.agentName = agentName;
    }
}
