package pl.edu.agh.alvisc.alvismodel.pagent.code;

import java.util.Map;

import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PInstruction;

/**
 * Element of a {@link PStatementsBlock}: an instruction with an optional label.
 */
public class PStatement {

    private final PInstruction instruction;
    private String label;

    public PStatement(PInstruction instruction) {
        this.instruction = instruction;
    }

    public PInstruction getInstruction() {
        return instruction;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Puts label -&gt; address of this statement and of the statements nested
     * in its instruction into the map.
     *
     * @param offset address of the statement preceding this one
     */
    public void addLabelMap(Map<String, Integer> map, int offset) {
        if (label != null) {
            map.put(label, offset + 1);
        }
        instruction.addLabelMap(map, offset + 1);
    }

    @Override
    public String toString() {
        return (label == null ? "" : label + ": ") + instruction;
    }
}
