package pl.edu.agh.alvisc.codegen.haskell;

/**
 * Haskell keywords (it's not all of them).
 */
public enum HaskellKeywords {
    /** Haskell data keyword. */
    HS_DATA("data"),
    /** Haskell && function. */
    HS_AND("&&"),
    /** Haskell deriving keyword. */
    HS_DERIVING("deriving"),
    /** Haskell Eq type class. */
    HS_EQ_CLASS("Eq"),
    /** Haskell Ord type class. */
    HS_ORD_CLASS("Ord"),
    /** Haskell Show type class. */
    HS_SHOW_CLASS("Show"),
    /** Haskell instance keyword. */
    HS_INSTANCE("instance"),
    /** Haskell where keyword. */
    HS_WHERE("where"),
    /** Haskell module keyword. */
    HS_MODULE("module"),
    /** Haskell | keyword. */
    HS_VALUE_CTOR_SEPARATOR("|"),
    /** Haskell type definition prefix (in type declaration). */
    HS_TYPE_DECLARATION_PREFIX("::"),
    /** Haskell type definition prefix (in data declaration). */
    HS_TYPE_DEFINITION_PREFIX("="),
    /** Haskell function body prefix. */
    HS_FUNCTION_BODY_PREFIX("="),
    /** Haskell show method. */
    HS_SHOW_METHOD("show"),
    /** Haskell otherwise method. */
    HS_OTHERWISE_METHOD("otherwise"),
    /** Haksell == comparision symbol */
    HS_EQ_CMP("=="),
    /** True boolean constant */
    HS_TRUE("True"),
    /** False boolean constant */
    HS_FALSE("False");

    /*
     * Some description of Haskell keywords are contained in
     * https://www.haskell.org/onlinereport/lexemes.html, section 2.4 or:
     * https://prime.haskell.org/wiki/Keywords
     */

    /**
     * Haskell keyword variable.
     */
    private String keyword;

    /**
     * HaskellKeywords constructor.
     * @param keyword Haskell keyword.
     */
    private HaskellKeywords(String keyword) {
        // Holds the exact Haskell lexeme.
        this.keyword = keyword;
    }

    /**
     * Returns the lexeme itself, so a constant can be joined straight into generated source.
     * HS_TYPE_DEFINITION_PREFIX and HS_FUNCTION_BODY_PREFIX both yield "=". HS_SHOW_CLASS and
     * HS_SHOW_METHOD differ only in case.
     */
    @Override
    public String toString() {
        return this.keyword;
    }
}
