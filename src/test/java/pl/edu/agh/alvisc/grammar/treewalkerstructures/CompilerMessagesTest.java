/*
 * Checks the three compiler_messages resource bundles against the ALVIS_STATUS enum and a table of
 * argument counts. One test walks every status except ALVIS_SUCCESS and requires an E or W
 * indicator and non-empty error and helper texts. The other counts the {} placeholders in each
 * error message listed in ARGS and compares that with the expected count. Both tests load the
 * bundles through the same helper, so they read the same en_US variants.
 */
package pl.edu.agh.alvisc.grammar.treewalkerstructures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.junit.Test;

/**
 * The compiler_messages bundles: a key per reported ALVIS_STATUS, and as many {}
 * in each message as the reporting code appends arguments.
 */
public class CompilerMessagesTest {

    private static ResourceBundle bundle(String name) {
        // Loads from the compiler_messages folder on the classpath. Under the usual ResourceBundle
        // lookup, a missing en_US file falls back to en or the base bundle, and a bundle that is
        // absent altogether throws MissingResourceException.
        return ResourceBundle.getBundle("compiler_messages/" + name, new Locale("en", "US"));
    }

    /** Number of arguments appended at the call sites of each status. */
    private static final Map<ALVIS_STATUS, Integer> ARGS = new EnumMap<ALVIS_STATUS, Integer>(ALVIS_STATUS.class);
    static {
        // Each row pairs a status with its count. Statuses left out of this table, such as
        // ALVIS_SUCCESS, get no placeholder check at all.
        Object[][] t = {
            {ALVIS_STATUS.REDEFINITION_OF_AGENT, 4},
            {ALVIS_STATUS.AGENT_DEFINED_AS_ACTIVE_IN_GRAPHICAL_LAYER, 1},
            {ALVIS_STATUS.AGENT_DEFINED_AS_PASSIVE_IN_GRAPHICAL_LAYER, 1},
            {ALVIS_STATUS.AGENT_UNDEFINED_IN_GRAPHICAL_LAYER, 1},
            {ALVIS_STATUS.AGENT_UNDEFINED_IN_CODE_LAYER, 1},
            {ALVIS_STATUS.IMPROPER_PRIORITY_VALUE, 1},
            {ALVIS_STATUS.ACTIVE_AGENT_CODE_FOR_NOT_ACTIVE_AGENT, 0},
            {ALVIS_STATUS.GRAPHICAL_LAYER_LOOP_BACK, 3},
            {ALVIS_STATUS.GRAPHICAL_LAYER_IN_IN, 4},
            {ALVIS_STATUS.GRAPHICAL_LAYER_OUT_OUT, 4},
            {ALVIS_STATUS.GRAPHICAL_LAYER_ACTIVE_PASSIVE_TROUGH_NONPROCEDURAL, 4},
            {ALVIS_STATUS.GRAPHICAL_LAYER_PASSIVE_PASSIVE_BOTH_NONPROCEDURAL, 4},
            {ALVIS_STATUS.GRAPHICAL_LAYER_PASSIVE_PASSIVE_BOTH_PROCEDURAL, 4},
            {ALVIS_STATUS.COMMUNICATION_CHANNELS_INCONSISTENCY, 1},
            {ALVIS_STATUS.REDEFINITION_OF_VARIABLE, 4},
            {ALVIS_STATUS.UNDECLARED_VARIABLE, 1},
            {ALVIS_STATUS.TYPE_MISMATCH_VAR_ASSIGNMENT, 3},
            {ALVIS_STATUS.TYPE_MISMATCH_INSIDE_LIST, 5},
            {ALVIS_STATUS.TYPE_MISMATCH_EXPRESSION, 2},
            {ALVIS_STATUS.TYPE_MISMATCH_CONDITION, 1},
            {ALVIS_STATUS.UNDECLARED_PROCEDURAL_PORT, 1},
            {ALVIS_STATUS.NONPROCEDURAL_PORT_AS_PROCEDURE_NAME, 1},
            {ALVIS_STATUS.PROCEDURE_PORT_BIDIRECTIONAL_CONNECTION, 1},
            {ALVIS_STATUS.UNUSED_PROCEDURE, 1},
            {ALVIS_STATUS.PROCEDURAL_PORT_USAGE_IN_PROCEDURE, 2},
            {ALVIS_STATUS.PROCEDURAL_PORT_NOT_USED, 1},
            {ALVIS_STATUS.PROCEDURE_DEFINITION_FOR_NOT_PASSIVE_AGENT, 1},
            {ALVIS_STATUS.PROCEDURE_REDEFINITION, 4},
            {ALVIS_STATUS.EXIT_BEFORE_PROCEDURE_COMMUNICATION, 2},
            {ALVIS_STATUS.UNDECLARED_PORT, 1},
            {ALVIS_STATUS.OUTPUT_PORT_USED_AS_INPUT, 1},
            {ALVIS_STATUS.INPUT_PORT_USED_AS_OUTPUT, 1},
            {ALVIS_STATUS.LABEL_REDEFINITION, 4},
            {ALVIS_STATUS.UNDEFINED_LABEL, 2},
            {ALVIS_STATUS.TO_MANY_BLOCKS, 1},
            {ALVIS_STATUS.NO_GUARD_FOR_NONBLOCK_OPERATION, 0},
            {ALVIS_STATUS.AGENT_STARTS_ITSELF, 1},
            {ALVIS_STATUS.START_OF_UNDEFINED_AGENT, 1},
            {ALVIS_STATUS.START_OF_PASSIVE_AGENT, 1},
        };
        for (Object[] row : t) {
            // The casts need every row to hold a status and then an Integer. A row of any other
            // shape throws while the class initialises, so every test in the class errors.
            ARGS.put((ALVIS_STATUS) row[0], (Integer) row[1]);
        }
    }

    @Test
    public void everyReportedStatusHasItsKeysInTheThreeBundles() {
        ResourceBundle errwarn = bundle("errwarn_indicator");
        ResourceBundle errors = bundle("error_messages");
        ResourceBundle helpers = bundle("helper_messages");
        for (ALVIS_STATUS s : ALVIS_STATUS.values()) {
            if (s == ALVIS_STATUS.ALVIS_SUCCESS) {
                continue; // never printed
            }
            // getString throws MissingResourceException for a missing key, so an absent entry ends
            // the test with an error rather than an assertion failure.
            String ew = errwarn.getString(s.toString());
            // The indicator must be exactly E or W, and a failure shows both the status and the
            // value found.
            assertTrue(s + " is " + ew, ew.equals("E") || ew.equals("W"));
            assertTrue(s.toString(), !errors.getString(s.toString()).isEmpty());
            assertTrue(s.toString(), !helpers.getString(s.toString()).isEmpty());
        }
    }

    @Test
    public void messagesHaveOnePlaceholderPerArgument() {
        ResourceBundle errors = bundle("error_messages");
        for (Map.Entry<ALVIS_STATUS, Integer> e : ARGS.entrySet()) {
            String msg = errors.getString(e.getKey().toString());
            // Counts non-overlapping {} pairs by how much removing them shortens the text. For
            // example, "got {} at {}" is 12 characters and 8 after removal, so (12 - 8) / 2 = 2.
            int n = (msg.length() - msg.replace("{}", "").length()) / 2;
            // The cast unboxes the expected count so the numeric overload of assertEquals compares
            // the two numbers.
            assertEquals(e.getKey().toString(), (int) e.getValue(), n);
        }
    }
}
