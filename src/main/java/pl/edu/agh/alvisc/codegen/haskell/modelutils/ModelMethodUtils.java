/*
 * Supplies the fixed identifier strings used in generated code: per-agent names join a prefix to
 * the agent's name, and every other method returns a constant.
 */
package pl.edu.agh.alvisc.codegen.haskell.modelutils;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;

public class ModelMethodUtils {
  /**
   * The prefix is joined directly to the name with no separator, so an agent named Buf gives
   * isAwakableBuf.
   */
  public static String isAwakable(PAgent agent) {
    return "isAwakable" + agent.getName();
  }

  /**
   * Delegates to the String overload so both forms build the same name.
   */
  public static String awake(PAgent agent) {
    return awake(agent.getName());
  }

  public static String awake(String agentName) {
    return "awake" + agentName;
  }

  /**
   * An underscore separates prefix and name here, so agent Buf gives s0_Buf.
   */
  public static String initialState(PAgent agent) {
    return "s0_" + agent.getName();
  }

  public static String isWithinContextOf(PAgent agent) {
    return "isWithinContextOf_" + agent.getName();
  }

  public static String enable() {
    return "enable";
  }

  public static String fire() {
    return "fire";
  }

  public static String agentName() {
    return "agentName";
  }

  public static String agentPriority() {
    return "agentPriority";
  }

  public static String agents() {
    return "agents";
  }

  public static String modelSize() {
    return "modelSize";
  }

  public static String updateAllContextLists() {
    return "updateAllContextLists";
  }

  public static String clearContextLists() {
    return "clearContextLists";
  }

  public static String addContextInfo() {
    return "addContextInfo";
  }

  public static String xContext() {
    return "xContext";
  }

  public static String wContext() {
    return "wContext";
  }

  public static String duration() {return "duration";}

  /**
   * The returned text drops "List" from the method's name, so it must be obtained from this method
   * rather than derived from that name.
   */
  public static String updateContextListInfo() {return "updateContextInfo";}

  public static String updateAllContextListInfo() {return "updateAllContextInfo";}
}
