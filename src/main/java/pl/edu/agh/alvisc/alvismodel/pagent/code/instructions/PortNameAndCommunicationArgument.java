/*
 * Read access to a port name and its argument variable, implemented by port instructions.
 */
package pl.edu.agh.alvisc.alvismodel.pagent.code.instructions;

import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;

public interface PortNameAndCommunicationArgument {

    public String getPortName();

    public PVariable getCommunicationArgument();

}
