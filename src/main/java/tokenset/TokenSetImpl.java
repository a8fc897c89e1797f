/*
 * Wraps one non-null string and tests whether it appears in comma-separated token lists; equality,
 * hash and string form all follow that string.
 */
package tokenset;

import java.util.regex.Pattern;

public class TokenSetImpl implements TokenSet {
    public static final Pattern COMMA_PATTERN = Pattern.compile(",");
    public static final Pattern SPACE_PATTERN = Pattern.compile(" ");
    public final String value;

    public TokenSetImpl(String value) {
        // Rejecting null here keeps equals, hashCode and contains free of null checks on value.
        if (value == null) {
            throw new IllegalArgumentException();
        }
        this.value = value;
    }

    @Override
    public boolean contains(String tokens) {
        // Spaces are stripped only from the argument: value "b" matches "a, b" as "a,b", but value
        // " b" never matches. Null tokens throw.
        String stripped = SPACE_PATTERN.matcher(tokens).replaceAll("");
        // split drops trailing empty strings, so an empty value matches "" or ",a" but not "a,".
        for (String token : COMMA_PATTERN.split(stripped)) {
            if (this.value.equals(token)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing exact classes means an instance of a subclass never equals a TokenSetImpl.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return this.value.equals(((TokenSetImpl) obj).value);
    }

    @Override
    public TokenSet copy() {
        return new TokenSetImpl(getValue());
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public String toString() {
        return getValue();
    }
}
