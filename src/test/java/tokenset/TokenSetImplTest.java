/*
 * Pins TokenSetImpl: contains splits its argument on commas and matches whole items only. A copy
 * is a distinct object that is equal and hashes the same, and a null token throws
 * IllegalArgumentException.
 */
package tokenset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TokenSetImplTest {
    @Test
    public void containsSearchesACommaListWithSpacesStrippedFromTheArgumentOnly() {
        assertTrue(new TokenSetImpl("b").contains("a, b ,c"));
        assertFalse(new TokenSetImpl("b").contains("a,bc"));
        // Spaces are stripped from the list items but not from the set's own token, so " b" never
        // matches the item "b".
        assertFalse(new TokenSetImpl(" b").contains("a, b"));
    }

    @Test
    public void copyIsEqualAndNullIsRejected() {
        TokenSet set = new TokenSetImpl("b");
        TokenSet copy = set.copy();
        assertNotSame(set, copy);
        assertEquals(set, copy);
        assertEquals(set.hashCode(), copy.hashCode());
        assertNotEquals(set, new TokenSetImpl("c"));
        assertThrows(IllegalArgumentException.class, () -> new TokenSetImpl(null));
    }
}
