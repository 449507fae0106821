/*
 * Holds one communication between a local and a remote port: the two port ids, a program counter
 * for each side, optional variables on each side, and the direction seen from the local port.
 * Public code can only read it. The package-private constructor and setters let
 * CommunicationLinkBuilder fill it after validating the values, and FullCommunicationGraphBuilder
 * reads it to add the link to a graph and derive port input and output flags.
 */
package pl.edu.agh.alvisc.alvismodel.structures;

import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PortID;

public class CommunicationLink {
    private PortID localPortId;
    private PortID remotePortId;
    private Integer localPc;
    private Integer remotePc;
    /**
     * Stays null for links made by buildPassiveInternalConnection, which sets neither variable;
     * buildGeneralConnection always sets both.
     */
    private PVariable localVariable;
    private PVariable remoteVariable;
    /**
     * When the graph builder records the link, IN marks the local port as input and the remote one
     * as output, and OUT does the reverse.
     */
    private PFCommGraphConnectionItem.Type communicationTypeWithRespectToLocalPort;

    public static CommunicationLinkBuilder builder() {
        return new CommunicationLinkBuilder();
    }

    public PortID getLocalPortId() {
        return localPortId;
    }

    public PortID getRemotePortId() {
        return remotePortId;
    }

    public Integer getLocalPc() {
        return localPc;
    }

    public Integer getRemotePc() {
        return remotePc;
    }

    public PFCommGraphConnectionItem.Type getCommunicationTypeWithRespectToLocalPort() {
        return communicationTypeWithRespectToLocalPort;
    }

    public PVariable getLocalVariable() {
        return localVariable;
    }

    public PVariable getRemoteVariable() {
        return remoteVariable;
    }

    CommunicationLink(PortID localPortId, PortID remotePortId, Integer localPc, Integer remotePc) {
        this.localPortId = localPortId;
        this.remotePortId = remotePortId;
        this.localPc = localPc;
        this.remotePc = remotePc;
    }

    void setLocalPortId(PortID localPortId) {
        this.localPortId = localPortId;
    }

    void setRemotePortId(PortID remotePortId) {
        this.remotePortId = remotePortId;
    }

    void setLocalPc(Integer localPc) {
        this.localPc = localPc;
    }

    void setRemotePc(Integer remotePc) {
        this.remotePc = remotePc;
    }

    void setLocalVariable(PVariable localVariable) {
        this.localVariable = localVariable;
    }

    void setRemoteVariable(PVariable remoteVariable) {
        this.remoteVariable = remoteVariable;
    }

    void setCommunicationTypeWithRespectToLocalPort(PFCommGraphConnectionItem.Type communicationTypeWithRespectToLocalPort) {
        this.communicationTypeWithRespectToLocalPort = communicationTypeWithRespectToLocalPort;
    }

}
