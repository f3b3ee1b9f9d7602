/*
 * ValueFactory whose getValue calls provider.provide() each time, with no caching here;
 * getDelegateValue returns the same call typed as ModuleValue.
 */
package app.core;

public final class ValueProvider implements ValueFactory {

    public final ValueModule provider;

    public ValueProvider(ValueModule provider) {
        this.provider = provider;
    }

    @Override
    public Object getValue() {
        return provider.provide();
    }

    public ModuleValue getDelegateValue() {
        return provider.provide();
    }

}
