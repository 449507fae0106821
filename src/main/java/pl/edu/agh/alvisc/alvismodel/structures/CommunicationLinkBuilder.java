/*
 * Collects the fields of a CommunicationLink step by step and checks them when the link is built,
 * using Guava preconditions. Each setter rejects null with NullPointerException, and the program
 * counter setters reject negative values with IllegalArgumentException, so bad input fails at the
 * call that supplies it. Two build methods produce two kinds of link: a passive internal one with
 * no variables and a fixed INTERNAL type, and a general one that needs every field. Missing or
 * wrong state at build time throws NullPointerException or IllegalStateException with a message
 * naming the field.
 */
package pl.edu.agh.alvisc.alvismodel.structures;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PortID;

public class CommunicationLinkBuilder {
    private PortID localPort;
    private PortID remotePort;
    /**
     * Kept as Integer so that null can mark a counter that was never set; the int setters box the
     * value.
     */
    private Integer localPc;
    private Integer remotePc;
    private PVariable localVariable;
    private PVariable remoteVariable;
    private PFCommGraphConnectionItem.Type communicationTypeWithRespectToLocalPort;

    public CommunicationLinkBuilder localPort(PortID localPort) {
        this.localPort = checkNotNull(localPort);
        return this;
    }

    public CommunicationLinkBuilder remotePort(PortID remotePort) {
        this.remotePort = checkNotNull(remotePort);
        return this;
    }

    public CommunicationLinkBuilder localPc(int localPc) {
        checkArgument(localPc >= 0);
        this.localPc = localPc;
        return this;
    }

    public CommunicationLinkBuilder remotePc(int remotePc) {
        checkArgument(remotePc >= 0);
        this.remotePc = remotePc;
        return this;
    }

    public CommunicationLinkBuilder localVar(PVariable localVar) {
        this.localVariable = checkNotNull(localVar);
        return this;
    }

    public CommunicationLinkBuilder remoteVar(PVariable remoteVar) {
        this.remoteVariable = checkNotNull(remoteVar);
        return this;
    }

    public CommunicationLinkBuilder communicationTypeWithRespectToLocalPort(PFCommGraphConnectionItem.Type direction) {
        this.communicationTypeWithRespectToLocalPort = checkNotNull(direction);
        return this;
    }

    public CommunicationLink buildPassiveInternalConnection() {
        // Overwrites any direction given earlier, so the caller does not need to set one for this
        // kind of link.
        this.communicationTypeWithRespectToLocalPort = PFCommGraphConnectionItem.Type.INTERNAL;
        validatePassiveInternalConnectionState();
        // Variables are not passed on, so the link's variables remain null; validation has already
        // required that none were set on the builder.
        CommunicationLink communicationLink = new CommunicationLink(localPort, remotePort, localPc, remotePc);
        communicationLink.setCommunicationTypeWithRespectToLocalPort(this.communicationTypeWithRespectToLocalPort);
        return communicationLink;
    }

    /**
     * Requires both ports, both counters, both variables and the direction. The same builder can
     * be built again, and each call returns a new link holding the same port and variable objects.
     */
    public CommunicationLink buildGeneralConnection() {
        validateGeneralConnectionState();
        CommunicationLink communicationLink = new CommunicationLink(localPort, remotePort, localPc, remotePc);
        communicationLink.setCommunicationTypeWithRespectToLocalPort(this.communicationTypeWithRespectToLocalPort);
        communicationLink.setLocalVariable(localVariable);
        communicationLink.setRemoteVariable(remoteVariable);
        return communicationLink;
    }

    /**
     * Package-private, so outside code gets a builder through CommunicationLink.builder().
     */
    CommunicationLinkBuilder() {
    }

    private void validatePassiveInternalConnectionState() {
        checkNotNull(localPort, "local port was not initilised during construction");
        checkNotNull(remotePort, "remote port was not initilised during construction");
        checkNotNull(localPc, "local program counter was not initilised during construction");
        checkNotNull(remotePc, "remote program counter was not initilised during construction");

        checkState(localPc >= 0, "local program counter cannot be negative was %s", localPc);
        checkState(remotePc >= 0, "remote program counter cannot be negative was %s", remotePc);

        checkNotNull(communicationTypeWithRespectToLocalPort, "communication type with respect to local port was not initilised during construction");

        // Setting a variable before building a passive internal link is a state error: for
        // example, calling localVar(v) then buildPassiveInternalConnection() throws
        // IllegalStateException here.
        checkState(localVariable == null, "local variable was set to %s but should be null", localVariable);
        checkState(remoteVariable == null, "remote variable was set to %s but should be null", remoteVariable);

    }

    private void validateGeneralConnectionState() {
        checkNotNull(localPort, "local port was not initilised during construction");
        checkNotNull(remotePort, "remote port was not initilised during construction");
        checkNotNull(localPc, "local program counter was not initilised during construction");
        checkNotNull(remotePc, "remote program counter was not initilised during construction");

        checkNotNull(localVariable, "local variable was not initilised during construction");
        checkNotNull(remoteVariable, "remote variable was not initilised during construction");

        checkState(localPc >= 0, "local program counter cannot be negative was %s", localPc);
        checkState(remotePc >= 0, "remote program counter cannot be negative was %s", remotePc);

        checkNotNull(communicationTypeWithRespectToLocalPort, "communication type with respect to local port was not initilised during construction");
    }

}
