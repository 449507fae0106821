/*
 * Pnb variant whose instruction ID is "Out"; all behaviour is inherited.
 */
package pl.edu.agh.alvisc.alvismodel.pagent.code.instructions;

public class Pnbout extends Pnb {

    @Override
    public String getInstructionID() {
        return "Out";
    }

}
