/*
 * Declares a utility class with no members.
 */
package pl.edu.agh.alvisc.codegen.haskell.modelutils;

public class LTSAgentConditionsWithPredicatesUtils {
}
