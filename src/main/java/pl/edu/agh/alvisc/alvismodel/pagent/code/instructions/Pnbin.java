/*
 * Pnb variant whose instruction ID is "In"; all behaviour is inherited.
 */
package pl.edu.agh.alvisc.alvismodel.pagent.code.instructions;

public class Pnbin extends Pnb {

    @Override
    public String getInstructionID() {
        return "In";
    }

}
