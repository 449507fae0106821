/*
 * Holds a port name and an optional argument variable; it has no setters, so holders such as Pnb
 * replace the whole object to change either value.
 */
package pl.edu.agh.alvisc.alvismodel.pagent.code.instructions;

import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;

public class PortNameAndCommunicationArgumentImpl implements
        PortNameAndCommunicationArgument {

    /**
     * Both field initializers are overwritten by the two-argument constructor, which every
     * construction path reaches.
     */
    private String portName = "@defaultNotSetName";

    private PVariable argument = null;

    public PortNameAndCommunicationArgumentImpl(final String portName) {
        this(portName, null);
    }

    public PortNameAndCommunicationArgumentImpl(final String portName,
            final PVariable argument) {
        super();
        this.portName = portName;
        this.argument = argument;
    }

    /**
     * @see pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PortNameAndCommunicationArgument#getPortName()
     * @return String */
    @Override
    public String getPortName() {
        return portName;
    }

    /**
     * @see pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PortNameAndCommunicationArgument#getCommunicationArgument()
     * @return PVariable */
    @Override
    public PVariable getCommunicationArgument() {
        return argument;
    }

    /**
     * Placeholder used before a port name is set; its argument is null.
     */
    public static PortNameAndCommunicationArgumentImpl createNullInstance() {
        return new PortNameAndCommunicationArgumentImpl("@defaultNotSetName");
    }
}
