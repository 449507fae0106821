/*
 * Collects transition items for one generator run while keeping predicates unique. Adding an item
 * first checks it against the existing predicates. Only a new item is completed with its owner
 * agent, the generator's agent index, the step at the given pc and the code block holding that pc.
 * Iteration yields items in insertion order.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import pl.edu.agh.alvisc.alvismodel.pagent.PActiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.PStatementsBlock;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PInstruction;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;

public class TransitionItemList implements Iterable<TransitionItem> {
  private LTSModelGenerator gen;

  public TransitionItemList(LTSModelGenerator generator) {
    gen = generator;
  }

  /**
   * Returns false and leaves the item untouched when an equal predicate is already listed; the
   * scan is linear, so each add costs time proportional to the list size.
   */
  public boolean add(TransitionItem ti, PAgent ownerAgent, Integer pc) {
    if (containsTransition(list, ti.getTransitionPredicate()))
      return false;

    LTSModelGenerator.AgentIndex idx = gen.getAgentIdx(ownerAgent);
    // The step always comes from the owner's main code block at pc and replaces any step the
    // factory set earlier.
    PInstruction step = ownerAgent.getMainCodeBlock().getInstruction(pc);

    ti.setOwnerAgent(ownerAgent);
    ti.setAgentIdx(idx);
    ti.setStep(step);

    PStatementsBlock codeBlock = getCodeBlock(ownerAgent, pc);
    ti.setCodeBlock(pc, codeBlock);

    list.add(ti);
    return true;
  }

  @Override
  public Iterator<TransitionItem> iterator() {
    return list.iterator();
  }

  private ArrayList<TransitionItem> list = new ArrayList<TransitionItem>();

  private static boolean containsTransition(Collection<TransitionItem> list,
      TransitionItemFactory.TransitionPredicate transition) {
    for (TransitionItem i : list)
      if (i.getTransitionPredicate().equals(transition))
        return true;
    return false;
  }

  /**
   * Active agents use their main code block. Every other agent is cast to PPassiveAgent, which
   * throws ClassCastException for any other type, and uses the code of the procedure that contains
   * pc.
   */
  private PStatementsBlock getCodeBlock(PAgent ownerAgent, Integer pc) {
    PStatementsBlock codeBlock;
    if (ownerAgent instanceof PActiveAgent)
      codeBlock = ownerAgent.getMainCodeBlock();
    else {
      PPassiveAgent p = (PPassiveAgent) ownerAgent;
      codeBlock = p.getProcedureByPc(pc).getCode();
    }
    return codeBlock;
  }
}
