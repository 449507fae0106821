package pl.edu.agh.alvisc.alvismodel.pagent.code.instructions;

/**
 * Represents null machine instruction of PMachine. null does not do anything,
 * but it qualifies as valid instruction.
 */
public class Pnull extends PSingleStepInstruction {

    /**
     * The ID is its only content; it holds no fields.
     */
    @Override
    public String getInstructionID() {
        return "Null";
    }
}
