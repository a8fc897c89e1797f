/*
 * Holds one shared instance in INSTANCE, created at class load.
 */
package reflection;

import fb.NeverNull;

public final class ReflectionHolder {

    @NeverNull
    public static final ReflectionHolder INSTANCE = new ReflectionHolder();
}
