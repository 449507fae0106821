package pl.edu.agh.alvisc.grammar.treewalkerstructures;

/**
 * Runs AlvisTreeWalkerMain.validateCommunicationStructure once the procedures
 * of all agents are known.
 */
public class PostponedCommunicationStrucutreCheck extends PostponedCheck {

    public PostponedCommunicationStrucutreCheck(AlvisTreeWalkerMain main) {
        super(main);
    }

    @Override
    public boolean check() {
        int errors = main.getNumberOfSemanticErrors();
        main.validateCommunicationStructure();
        return main.getNumberOfSemanticErrors() == errors;
    }
}
