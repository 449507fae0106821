/*
 * Accumulates facts about one port for the graph builder and turns them into a GraphPortData. Each
 * fact is an Optional that is absent until first set. Setting it again with the same value does
 * nothing, and with a different value throws IllegalGraphBuilderException, so conflicts between
 * links and explicit calls are caught where they meet. build() validates first, requiring owner
 * name and owner kind, at least one direction, and a procedural flag for passive owners, then
 * fills any remaining absent flags with false.
 */
package pl.edu.agh.alvisc.alvismodel.structures;

import com.google.common.base.Optional;

import pl.edu.agh.alvisc.alvismodel.pagent.structures.PortID;
import pl.edu.agh.alvisc.alvismodel.structures.FullCommunicationGraphBuilder.IllegalGraphBuilderException;

public class GraphPortDataBuilder {

    private PortID port;
    /**
     * Absent means not stated; isProceduralPort() and build() treat absent as false.
     */
    private Optional<Boolean> portIsProcedural;
    private Optional<String> ownerAgentName;
    private Optional<Boolean> ownerAgentPassive;
    private Optional<Boolean> portHasInputCommunication;
    private Optional<Boolean> portHasOutputCommunication;

    public GraphPortDataBuilder(PortID port) {
        this.port = port;
        this.ownerAgentName = Optional.absent();
        this.ownerAgentPassive = Optional.absent();
        this.portIsProcedural = Optional.absent();
        this.portHasInputCommunication = Optional.absent();
        this.portHasOutputCommunication = Optional.absent();
    }

    public GraphPortDataBuilder procedural(boolean isProcedural) {
        // Stating procedurality also settles the owner kind: either value on a port whose owner is
        // unknown records the owner as passive, so a later ownerAgentPassive(false) on that port
        // throws.
        if (ownerAgentPassive.isPresent()) {
            // Only the procedural-with-active-owner combination is rejected; a non-procedural port
            // may belong to either kind of owner.
            if (isProcedural && !ownerAgentPassive.get()) {
                throw new IllegalGraphBuilderException(String.format("contradictory data provided about port: %d is procedural but owner agent is active", port.getPid()));
            }
        } else {
            this.ownerAgentPassive = Optional.of(true);
        }

        if (portIsProcedural.isPresent()) {
            if (portIsProcedural.get() != isProcedural) {
                throw new IllegalGraphBuilderException(String.format("contradictory data provided about port: %d is procedural", port.getPid()));
            }
        } else {
            this.portIsProcedural = Optional.of(isProcedural);
        }

        return this;
    }

    public GraphPortDataBuilder addInput() {
        this.setInput(true);
        return this;
    }

    public GraphPortDataBuilder addOutput() {
        this.setOutput(true);
        return this;
    }

    public GraphPortDataBuilder ownerAgentName(String agentName) {

        if (ownerAgentName.isPresent()) {
            if (!ownerAgentName.get().equals(agentName)) {
                throw new IllegalGraphBuilderException(String.format("contradictory data provided about port: %d owner agent name set to: %s but now changed to: %s", port.getPid(), ownerAgentName.get(), agentName));
            }
        } else {
            ownerAgentName = Optional.of(agentName);
        }

        return this;
    }

    public GraphPortDataBuilder ownerAgentPassive(boolean isPassive) {
        if (ownerAgentPassive.isPresent()) {
            // Parsed as (!stored) == isPassive, which is true exactly when the stored value
            // differs from the new one; for example, stored true and new false gives false ==
            // false, so it throws.
            if (!ownerAgentPassive.get() == isPassive) {
                throw new IllegalGraphBuilderException(String.format("contradictory data provided about port: %d owner agent is passive", port.getPid()));
            }
        } else {
            ownerAgentPassive = Optional.of(isPassive);
        }

        return this;
    }

    public GraphPortData build() {

        validate();

        // get() cannot fail here because validate() has already required both values to be
        // present.
        return new GraphPortData(ownerAgentName.get(),
                ownerAgentPassive.get(),
                portIsProcedural.or(false),
                portHasInputCommunication.or(false),
                portHasOutputCommunication.or(false));
    }

    // public so that the graph builder can query it during its validation
    public boolean isProceduralPort() {
        return portIsProcedural.or(false);
    }

    void setInput(boolean input) {
        if (portHasInputCommunication.isPresent()) {
            if (portHasInputCommunication.get() != input) {
                throw new IllegalGraphBuilderException(String.format("contradictory data provided about port: %d is input", port.getPid()));
            }
        } else {
            this.portHasInputCommunication = Optional.of(input);
        }

    }

    void setOutput(boolean output) {
        if (portHasOutputCommunication.isPresent()) {
            if (portHasOutputCommunication.get() != output) {
                throw new IllegalGraphBuilderException(String.format("contradictory data provided about port: %d is output", port.getPid()));
            }
        } else {
            this.portHasOutputCommunication = Optional.of(output);
        }
    }

    void validateAllRequiredOptionalValuesAreSet() {
        if (!this.ownerAgentName.isPresent()) {
            throw new IllegalGraphBuilderException("Owner agent name was not set");
        }

        if (!this.ownerAgentPassive.isPresent()) {
            throw new IllegalGraphBuilderException("Owner agent type was not set");
        }

        // Passes if either flag is present, even as false; the case where both are present but
        // false is caught by neitherInputNorOutput() afterwards.
        if (!this.portHasInputCommunication.isPresent() && !this.portHasOutputCommunication.isPresent()) {
            throw new IllegalGraphBuilderException(
                    String.format("Type of port: <%d> of agent: <%s> was not set", port.getPid(), this.ownerAgentName.or("unknown at runtime"))
            );
        }

        // ownerAgentPassive is known to be present here, because the check above throws otherwise.
        if (this.ownerAgentPassive.get() && !this.portIsProcedural.isPresent()) {
            throw new IllegalGraphBuilderException("Passive agent's port hasn't set procedural type");
        }

    }

    void validateInternalStateConsistency() {
        //if port is procedural it must have exclusively input or output communication
        if (this.portIsProcedural.or(false) && !exclusivelyInputOrOutput()) {
            throw new IllegalGraphBuilderException("Procedural port has to be eigher input or output");
        }

        //port must have input or output communication, or both
        if (neitherInputNorOutput()) {
            throw new IllegalGraphBuilderException("Port has to be either input or output or both");
        }
    }

    boolean neitherInputNorOutput() {
        return !portHasInputCommunication.or(false) && !portHasOutputCommunication.or(false);
    }

    boolean exclusivelyInputOrOutput() {
        return portHasInputCommunication.or(false) ^ portHasOutputCommunication.or(false);
    }

    public void validate() {
        validateAllRequiredOptionalValuesAreSet();
        validateInternalStateConsistency();
    }
}
