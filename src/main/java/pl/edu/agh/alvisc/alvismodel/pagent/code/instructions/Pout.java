package pl.edu.agh.alvisc.alvismodel.pagent.code.instructions;

import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;

/**
 * Describes generation of the PEvent onto a port.
 * 
 * Behaves similar to pnbout
 */
public class Pout extends PSingleStepInstruction implements PortNameAndCommunicationArgument {

    private PortNameAndCommunicationArgument communicationDesc = PortNameAndCommunicationArgumentImpl
            .createNullInstance();

    @Override
    public String getInstructionID() {
        // Same ID as Pnbout.
        return "Out";
    }

    /**
     * @see pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PortNameAndCommunicationArgument#getPortName()
     * @return String */
    @Override
    public String getPortName() {
        return communicationDesc.getPortName();
    }

    /**
     * Sets the name of the port, keeping the current communication argument.
     * 
     * @param name
     *            The name of the port.
     */
    public void setPortName(final String name) {
        communicationDesc = new PortNameAndCommunicationArgumentImpl(name, communicationDesc
                .getCommunicationArgument());
    }

    /**
     * Builds a new description that keeps the current port name; passing null clears the argument.
     */
    public void setArgument(final PVariable var) {
        communicationDesc = new PortNameAndCommunicationArgumentImpl(communicationDesc.getPortName(),
                var);
    }

    /**
     * @see pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PortNameAndCommunicationArgument#getCommunicationArgument()
     * @return PVariable */
    @Override
    public PVariable getCommunicationArgument() {
        return communicationDesc.getCommunicationArgument();
    }

}
