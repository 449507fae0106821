/*
 * Static guards that throw when a TransitionItem breaks a precondition: its step is not an in or
 * out command of either blocking kind, its owner agent is null, or its program counter is 0. They
 * return nothing and only signal failure by exception.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions;

import java.util.Objects;

import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pin;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pnbin;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pnbout;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pout;

public class TransitionPredicates {

  /**
   * Accepts both blocking (Pout) and non-blocking (Pnbout) output steps.
   */
  public static void ensureAnyOutCommand(TransitionItem item) {
    if (!(item.getStep() instanceof Pout) && !(item.getStep() instanceof Pnbout))
      throw new IllegalArgumentException("step is not instance of Pout nor Pnbout");
  }

  public static void ensureAnyInCommand(TransitionItem item) {
    if (!(item.getStep() instanceof Pin) && !(item.getStep() instanceof Pnbin))
      throw new IllegalArgumentException("step is not instance of Pin nor Pnbin");
  }

  public static void ensureOwnerAgentIsNotNull(TransitionItem ti) {
    Objects.requireNonNull(ti.getOwnerAgent(), "ownerAgent equals null");
  }

  /**
   * Rejects a program counter of exactly 0 and allows every other value, including negative ones.
   */
  protected static void ensureProgramCounterNot0(TransitionItem ti) {
    if (ti.getPC() == 0)
      throw new IllegalArgumentException("program counter is equal to 0");
  }

}
