package tokenset;

import java.util.regex.Pattern;

public class TokenSetImpl implements TokenSet {
    public static final Pattern COMMA_PATTERN = Pattern.compile(",");
    public static final Pattern SPACE_PATTERN = Pattern.compile(" ");
    public final String value;

    /**
     * Null is rejected so equals and hashCode never see a null value.
     */
    public TokenSetImpl(String str) {
        if (str == null) {
            throw new IllegalArgumentException();
        }
        this.value = str;
    }

    @Override // tokenset.TokenSet
    public boolean contains(String str) {
        // Spaces are stripped only from the argument: value "b" matches "a, b" as "a,b", but value
        // " b" never matches. A null str throws.
        String strReplaceAll = SPACE_PATTERN.matcher(str).replaceAll("");
        for (String str2 : COMMA_PATTERN.split(strReplaceAll)) {
            if (this.value.equals(str2)) {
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
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return this.value.equals(((TokenSetImpl) obj).value);
    }

    @Override // tokenset.TokenSet
    public TokenSet copy() {
        return new TokenSetImpl(getValue());
    }

    @Override // tokenset.TokenSet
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
