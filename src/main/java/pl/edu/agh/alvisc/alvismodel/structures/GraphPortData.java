/*
 * Read-only result of GraphPortDataBuilder.build() for one port: owner agent name, whether that
 * owner is passive, whether the port is procedural, and whether it takes input, output or both.
 * Flags left unset in the builder arrive here as false.
 */
package pl.edu.agh.alvisc.alvismodel.structures;

public class GraphPortData {

    private String ownerAgentName;
    private boolean ownerAgentIsPassive;
    private boolean isProceduralPort;
    private boolean isInput;
    private boolean isOutput;

    public GraphPortData(String ownerAgentName, boolean ownerAgentIsPassive, boolean isProceduralPort, boolean isInput, boolean isOutput) {
        this.ownerAgentName = ownerAgentName;
        this.ownerAgentIsPassive = ownerAgentIsPassive;
        this.isProceduralPort = isProceduralPort;
        this.isInput = isInput;
        this.isOutput = isOutput;
    }

    public String getOwnerAgentName() {
        return ownerAgentName;
    }

    public boolean isOwnerAgentIsPassive() {
        return ownerAgentIsPassive;
    }

    public boolean isProceduralPort() {
        return isProceduralPort;
    }

    public boolean isInput() {
        return isInput;
    }

    public boolean isOutput() {
        return isOutput;
    }
}
