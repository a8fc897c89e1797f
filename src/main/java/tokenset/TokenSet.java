package tokenset;

public interface TokenSet {
    TokenSet copy();

    /**
     * In TokenSetImpl, tokens is a comma-separated list searched for this value.
     */
    boolean contains(String tokens);

    String getValue();

    @Override
    String toString();
}
