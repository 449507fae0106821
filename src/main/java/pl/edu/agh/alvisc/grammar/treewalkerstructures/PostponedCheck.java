package pl.edu.agh.alvisc.grammar.treewalkerstructures;

/**
 * A check that can run only when the whole code layer has been walked
 * (see AlvisTreeWalkerMain.runPostponedChecks).
 */
public abstract class PostponedCheck {

    protected final AlvisTreeWalkerMain main;

    protected PostponedCheck(AlvisTreeWalkerMain main) {
        this.main = main;
    }

    /**
     * Reports through main.processAlvisStatus what breaks the rule.
     * @return false if the rule is broken
     */
    public abstract boolean check();
}
