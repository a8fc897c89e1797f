/*
 * A property that can be written as well as read; get and set pass both receivers straight to the
 * getter and setter from ReflectiveProperty.
 */
package reflection;

import e8.AvailableSince;
import l9.ClassDeclaration;
import l9.DeclarationContainer;

public class ReflectiveMutableProperty extends ReflectiveProperty {

    public ReflectiveMutableProperty(DeclarationContainer owner, String name, String signature) {
        // The owner must be a ClassBackedContainer or the cast throws; flags is 0 for a
        // ClassDeclaration owner and 1 for any other.
        super(((ClassBackedContainer) owner).getOwnerClass(), name, signature, !(owner instanceof ClassDeclaration) ? 1 : 0);
    }

    @AvailableSince(version = "1.4")
    public ReflectiveMutableProperty(Class jClass, String name, String signature, int flags) {
        super(jClass, name, signature, flags);
    }

    @Override
    public void set(Object receiver1, Object receiver2, Object value) {
        getSetter().call(receiver1, receiver2, value);
    }

    @Override
    public Object get(Object receiver1, Object receiver2) {
        return getGetter().call(receiver1, receiver2);
    }
}
