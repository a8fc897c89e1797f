package tokenset;

public interface TokenSet {
    TokenSet copy();

    /**
     * In TokenSetImpl, str is a comma-separated list searched for this value.
     */
    boolean contains(String str);

    String getValue();

    @Override
    String toString();
}
