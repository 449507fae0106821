/*
 * Builds the transition items of the generated Haskell LTS model and the predicates that identify
 * them. `create` picks a concrete TransitionItem subclass from the instruction's runtime type, and
 * the createXxx methods build communication items bound to a host port and a destination agent and
 * port. Every item carries a TransitionPredicate. Its toString renders a whitespace-joined line of
 * id, agent or port value constructors and pc. Its equals/hashCode decide when two transitions are
 * the same, which TransitionItemList relies on to drop duplicates.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PInstruction;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pexec;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pexit;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pif;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pin;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pjump;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Ploop;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pnbin;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pnbout;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pnull;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PortNameAndCommunicationArgument;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pout;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pselect;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pstart;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.codegen.haskell.LTSStringUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.typedeclarations.LTSHaskellTypesUtils;

public class TransitionItemFactory {

  /**
   * Base predicate holding the transition id and the program counter text; equality covers only
   * these two fields plus the exact runtime class.
   */
  public static class TransitionPredicate {
    protected String id;
    protected String pc;

    protected TransitionPredicate(String id, String pc) {
      this.id = id;
      this.pc = pc;
    }

    /**
     * The id is the instruction's own transition ID, so two predicates built from the same
     * instruction, agent and pc compare equal.
     */
    public static TransitionPredicate createAgentTransitionPredicate(PInstruction instr, PAgent agent, String pc) {
      return new AgentTransitionPredicate(instr.getTransitionID(), agent, pc);
    }
    
    /**
     * Same kind of predicate as above, but the caller supplies the id directly instead of taking
     * it from an instruction.
     */
    public static TransitionPredicate createFreeAgentTransitionPredicate(String name, PAgent agent, String pc) {
      return new AgentTransitionPredicate(name, agent, pc);
    }

    public static TransitionPredicate createSinglePortTransitionPredicate(PInstruction instr, PAgent agent, PPort port,
        String pc) {
      return new SinglePortTransitionPredicate(instr.getTransitionID(), agent, port, pc);
    }

    public static TransitionPredicate createSinglePortTransitionPredicate(String name, PAgent agent, PPort port,
        String pc) {
      return new SinglePortTransitionPredicate(name, agent, port, pc);
    }

    /**
     * The id is the instruction's transition ID with `id` appended as a suffix, e.g. an ID "t4"
     * with suffix "PP" gives "t4PP"; the suffix keeps different communication kinds of one
     * instruction distinct.
     */
    public static TransitionPredicate createCommunicationTransitionPredicate(PInstruction instr, String id,
        String fullPortName, PAgent destAgent, PPort destPort, String pc) {
      return createCommunicationTransitionPredicate(instr.getTransitionID() + id, fullPortName, destAgent, destPort,
          pc);
    }

    public static TransitionPredicate createCommunicationTransitionPredicate(String id, String fullPortName,
        PAgent destAgent, PPort destPort, String pc) {
      return new CommunicationTransitionPredicate(id, fullPortName, destAgent, destPort, pc);
    }

    /**
     * Only works for instructions implementing PortNameAndCommunicationArgument, otherwise the
     * cast throws ClassCastException; the port is resolved by name on the given agent.
     */
    public static TransitionPredicate createSinglePortTransitionPredicate(PInstruction instr, PAgent agent, String pc) {
      String portName = ((PortNameAndCommunicationArgument) instr).getPortName();
      PPort port = agent.getPortByName(portName);
      return createSinglePortTransitionPredicate(instr, agent, port, pc);
    }

    /**
     * Same port lookup as the overload above, but the predicate id is the given name rather than
     * the instruction's transition ID.
     */
    public static TransitionPredicate createSinglePortTransitionPredicate(String name, PInstruction instr, PAgent agent, String pc) {
      String portName = ((PortNameAndCommunicationArgument) instr).getPortName();
      PPort port = agent.getPortByName(portName);
      return createSinglePortTransitionPredicate(name, agent, port, pc);
    }

    public String getId() {
      return id;
    }

    /**
     * Standard 31-multiplier hash over id and pc with null counted as 0, kept consistent with
     * equals so predicates can be compared by value.
     */
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((id == null) ? 0 : id.hashCode());
      result = prime * result + ((pc == null) ? 0 : pc.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      // Comparing exact classes means a base predicate never equals a subclass one, and predicates
      // of different subclasses with the same id and pc are distinct.
      if (getClass() != obj.getClass())
        return false;
      TransitionPredicate other = (TransitionPredicate) obj;
      if (id == null) {
        if (other.id != null)
          return false;
      } else if (!id.equals(other.id))
        return false;
      if (pc == null) {
        if (other.pc != null)
          return false;
      } else if (!pc.equals(other.pc))
        return false;
      return true;
    }
  }

  /**
   * Predicate tied to a whole agent; renders as id, the agent name turned into a valid Haskell
   * value constructor, and pc.
   */
  public static class AgentTransitionPredicate extends TransitionPredicate {

    private PAgent agent;

    protected AgentTransitionPredicate(String transitionID, PAgent agent, String pc) {
      super(transitionID, pc);
      this.agent = agent;
    }

    @Override
    public String toString() {
      return LTSStringUtils.wsJoin(id, LTSHaskellTypesUtils.toValidValueConstructor(agent.getName()), pc);
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      // Builds on the base hash of id and pc, then mixes in the agent.
      int result = super.hashCode();
      result = prime * result + ((agent == null) ? 0 : agent.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (!super.equals(obj))
        return false;
      if (getClass() != obj.getClass())
        return false;
      AgentTransitionPredicate other = (AgentTransitionPredicate) obj;
      if (agent == null) {
        if (other.agent != null)
          return false;
      } else if (!agent.equals(other.agent))
        return false;
      return true;
    }

  }

  /**
   * Predicate tied to one port of an agent; renders as id, the combined agent/port value
   * constructor, and pc.
   */
  public static class SinglePortTransitionPredicate extends TransitionPredicate {
    private PAgent agent;
    private PPort port;

    protected SinglePortTransitionPredicate(String transitionID, PAgent agent, PPort port, String pc) {
      super(transitionID, pc);
      this.agent = agent;
      this.port = port;
    }

    @Override
    public String toString() {
      return LTSStringUtils.wsJoin(id, LTSHaskellTypesUtils.toValidPortValueConstructor(agent, port), pc);
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = super.hashCode();
      result = prime * result + ((agent == null) ? 0 : agent.hashCode());
      result = prime * result + ((port == null) ? 0 : port.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (!super.equals(obj))
        return false;
      if (getClass() != obj.getClass())
        return false;
      // Reached only after the base class has matched id, pc and class; agent and port must also
      // match, with null equal only to null.
      SinglePortTransitionPredicate other = (SinglePortTransitionPredicate) obj;
      if (agent == null) {
        if (other.agent != null)
          return false;
      } else if (!agent.equals(other.agent))
        return false;
      if (port == null) {
        if (other.port != null)
          return false;
      } else if (!port.equals(other.port))
        return false;
      return true;
    }

  }

  /**
   * Predicate for a communication between two ports. The host side is kept as an already rendered
   * constructor string in `port`, while the destination is kept as model objects and rendered on
   * demand.
   */
  public static class CommunicationTransitionPredicate extends TransitionPredicate {
    private String port;
    private PAgent destAgent;
    private PPort destPort;

    protected CommunicationTransitionPredicate(String id, String fullPortName, PAgent destAgent, PPort destPort, String pc) {
      super(id, pc);
      this.port = fullPortName;
      this.destAgent = destAgent;
      this.destPort = destPort;
    }

    @Override
    public String toString() {
      // Field order in the output is id, host port, destination port, pc.
      return LTSStringUtils.wsJoin(id, port, getFullDestPortName(), pc);
    }

    public PAgent getDestAgent() {
      return destAgent;
    }

    public PPort getDestPort() {
      return destPort;
    }

    public String getFullDestPortName() {
      return LTSHaskellTypesUtils.toValidPortValueConstructor(getDestAgent(), getDestPort());
    }

    /**
     * Extends the base hash with destination agent, destination port and host port string,
     * matching the fields compared in equals.
     */
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = super.hashCode();
      result = prime * result + ((destAgent == null) ? 0 : destAgent.hashCode());
      result = prime * result + ((destPort == null) ? 0 : destPort.hashCode());
      result = prime * result + ((port == null) ? 0 : port.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (!super.equals(obj))
        return false;
      if (getClass() != obj.getClass())
        return false;
      CommunicationTransitionPredicate other = (CommunicationTransitionPredicate) obj;
      if (destAgent == null) {
        if (other.destAgent != null)
          return false;
      } else if (!destAgent.equals(other.destAgent))
        return false;
      if (destPort == null) {
        if (other.destPort != null)
          return false;
      } else if (!destPort.equals(other.destPort))
        return false;
      if (port == null) {
        if (other.port != null)
          return false;
      } else if (!port.equals(other.port))
        return false;
      return true;
    }

   }

  /**
   * Maps each supported instruction class to its item class; any other instruction throws
   * IllegalArgumentException. The predicate is attached here, but the step is not set;
   * TransitionItemList.add sets it later from the owner's code at pc.
   */
  public static TransitionItem create(PInstruction instr, TransitionPredicate transitionPredicate) {
    TransitionItem item;

    if (instr instanceof Pexec)
      item = new TExec();
    else if (instr instanceof Pif)
      item = new TIf();
    else if (instr instanceof Ploop)
      item = new TLoop();
    else if (instr instanceof Pselect)
      item = new TSelect();
    else if (instr instanceof Pjump)
      item = new TJump();
    else if (instr instanceof Pstart)
      item = new TStart();
    else if (instr instanceof Pexit)
      item = new TExit();
    else if (instr instanceof Pin)
      item = new TIn();
    else if (instr instanceof Pout)
      item = new TOut();
    else if (instr instanceof Pnull)
      item = new TNull();
    else if (instr instanceof Pnbin)
      item = new TNBIn();
    else if (instr instanceof Pnbout)
      item = new TNBOut();
    else
      throw new IllegalArgumentException("invalid PInstruction type: " + instr.getClass().getName());

    // The predicate is set on every branch, so callers get a fully identified item.
    item.setTransitionPredicate(transitionPredicate);
    return item;
  }

  public static TransitionItem createInAA(Pin in, PAgent hostAgent, PPort hostPort, PAgent destAgent, PPort destPort,
      String pc) {
    TransitionItem e = new TInAA();
    return initTransitionItemFromInstruction(e, in, "AA", hostAgent, hostPort, destAgent, destPort, pc);
  }

  public static TransitionItem createInF(PInstruction in, PAgent hostAgent, PPort hostPort, PAgent destAgent, PPort destPort,
      String pc) {
    TransitionItem e = new TInF();
    return initTransitionItemFromInstruction(e, in, "F", hostAgent, hostPort, destAgent, destPort, pc);
  }

  public static TransitionItem createInAP(PInstruction in, PAgent hostAgent, PPort hostPort, PAgent destAgent,
      PPort destPort, String pc) {
    TransitionItem e = new TInAP();
    return initTransitionItemFromInstruction(e, in, "AP", hostAgent, hostPort, destAgent, destPort, pc);
  }

  /**
   * Non-communicating input: the predicate uses the instruction's transition ID with the given
   * host port, and the step is set to the instruction at once.
   */
  public static TransitionItem createIn(PInstruction in, PAgent hostAgent, PPort hostPort, String pc) {
    TransitionItem e = new TIn();
    e.setTransitionPredicate(TransitionPredicate.createSinglePortTransitionPredicate(in, hostAgent, hostPort, pc));
    e.setStep(in);
    return e;
  }

  public static TransitionItem createNBIn(Pnbin in, PAgent hostAgent, PPort hostPort, String pc) {
    TransitionItem e = new TNBIn();
    e.setTransitionPredicate(TransitionPredicate.createSinglePortTransitionPredicate(in, hostAgent, hostPort, pc));
    e.setStep(in);
    return e;
  }

  /**
   * Declared as TNBOut but returned as TransitionItem, so callers see only the base type.
   */
  public static TransitionItem createNBOut(Pnbout out, PAgent hostAgent, PPort hostPort, String pc) {
    TNBOut e = new TNBOut();
    e.setTransitionPredicate(TransitionPredicate.createSinglePortTransitionPredicate(out, hostAgent, hostPort, pc));
    e.setStep(out);
    return e;
  }

  public static TransitionItem createInPP(PInstruction in, PAgent hostAgent, PPort hostPort, PAgent destAgent,
      PPort destPort, String pc) {
    TransitionItem e = new TInPP();
    return initTransitionItemFromInstruction(e, in, "PP", hostAgent, hostPort, destAgent, destPort, pc);
  }

  public static TransitionItem createOut(PInstruction out, PAgent hostAgent, PPort hostPort, String pc) {
    TransitionItem e = new TOut();
    e.setTransitionPredicate(TransitionPredicate.createSinglePortTransitionPredicate(out, hostAgent, hostPort, pc));
    e.setStep(out);
    return e;
  }

  public static TransitionItem createOutPP(PInstruction out, PAgent hostAgent, PPort hostPort, PAgent destAgent,
      PPort destPort, String pc) {
    TransitionItem e = new TOutPP();
    return initTransitionItemFromInstruction(e, out, "PP", hostAgent, hostPort, destAgent, destPort, pc);
  }

  public static TransitionItem createOutF(PInstruction out, PAgent hostAgent, PPort hostPort, PAgent destAgent,
      PPort destPort, String pc) {
    TransitionItem e = new TOutF();
    return initTransitionItemFromInstruction(e, out, "F", hostAgent, hostPort, destAgent, destPort, pc);
  }

  public static TransitionItem createOutAP(PInstruction out, PAgent hostAgent, PPort hostPort, PAgent destAgent,
      PPort destPort, String pc) {
    TransitionItem e = new TOutAP();
    return initTransitionItemFromInstruction(e, out, "AP", hostAgent, hostPort, destAgent, destPort, pc);
  }

  /**
   * Uses the fixed id "STInAP" instead of the instruction's transition ID. Two such items with the
   * same host port, destination and pc therefore get equal predicates, even when they come from
   * different instructions.
   */
  public static TransitionItem createSTInAP(PInstruction in, PAgent hostAgent, PPort hostPort, PAgent destAgent,
      PPort destPort, String pc) {
    TransitionItem e = new STInAP();
    e.setTransitionPredicate(TransitionPredicate.createCommunicationTransitionPredicate("STInAP",
        LTSHaskellTypesUtils.toValidPortValueConstructor(hostAgent, hostPort), destAgent, destPort, pc));
    e.setStep(in);
    return e;
  }

  public static TransitionItem createSTInPP(PInstruction in, PAgent hostAgent, PPort hostPort, PAgent destAgent,
      PPort destPort, String pc) {
    TransitionItem e = new STInPP();
    e.setTransitionPredicate(TransitionPredicate.createCommunicationTransitionPredicate("STInPP",
        LTSHaskellTypesUtils.toValidPortValueConstructor(hostAgent, hostPort), destAgent, destPort, pc));
    e.setStep(in);
    return e;
  }

  public static TransitionItem createSTOutAP(PInstruction out, PAgent hostAgent, PPort hostPort, PAgent destAgent,
      PPort destPort, String pc) {
    TransitionItem e = new STOutAP();
    e.setTransitionPredicate(TransitionPredicate.createCommunicationTransitionPredicate("STOutAP",
        LTSHaskellTypesUtils.toValidPortValueConstructor(hostAgent, hostPort), destAgent, destPort, pc));
    e.setStep(out);
    return e;
  }

  /**
   * Unlike the other ST variants, the host agent must be a PPassiveAgent at compile time.
   */
  public static TransitionItem createSTOutPP(PInstruction out, PPassiveAgent hostAgent, PPort hostPort, PAgent destAgent,
      PPort destPort, String pc) {
    TransitionItem e = new STOutPP();
    e.setTransitionPredicate(TransitionPredicate.createCommunicationTransitionPredicate("STOutPP",
        LTSHaskellTypesUtils.toValidPortValueConstructor(hostAgent, hostPort), destAgent, destPort, pc));
    e.setStep(out);
    return e;
  }

  /**
   * Shared body of the suffixed communication factories: it flattens the host agent and port into
   * a constructor string, keeps the destination as objects, and stores the instruction as the
   * step.
   */
  private static TransitionItem initTransitionItemFromInstruction(TransitionItem e, PInstruction instr, String id,
      PAgent hostAgent, PPort hostPort, PAgent destAgent, PPort destPort, String pc) {
    e.setTransitionPredicate(TransitionPredicate.createCommunicationTransitionPredicate(instr, id,
        LTSHaskellTypesUtils.toValidPortValueConstructor(hostAgent, hostPort), destAgent, destPort, pc));
    e.setStep(instr);
    return e;
  }
}
