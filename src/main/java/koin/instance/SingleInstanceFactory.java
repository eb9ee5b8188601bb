/*
 * Pairs a b_2 definition with a slot for its created instance. Equality and hash code depend only
 * on the definition, so two factories with the same definition count as equal, for example as map
 * keys.
 */
package koin.instance;

import f3.q_2;

import h4.b_2;

public final class SingleInstanceFactory {
    public final b_2 definition;
    public Object instance;

    public SingleInstanceFactory(b_2 definition) {
        this.definition = definition;
    }

    public final boolean isSameDefinition(Object obj) {
        boolean isSame;
        // An argument that is not a SingleInstanceFactory, including null, is compared as a null
        // definition.
        SingleInstanceFactory singleInstanceFactory = obj instanceof SingleInstanceFactory ? (SingleInstanceFactory) obj : null;
        b_2 beanDefinition = singleInstanceFactory != null ? singleInstanceFactory.definition : null;
        isSame = q_2.f(this.definition, beanDefinition);
        return isSame;
    }

    public final Object getInstance() {
        Object obj = this.instance;
        // Returns only after something has assigned the public instance field; before that it
        // throws IllegalStateException.
        if (obj != null) {
            return obj;
        }
        throw new IllegalStateException("Single instance created couldn't return value".toString());
    }

    @Override
    public final boolean equals(Object obj) {
        return isSameDefinition(obj);
    }

    @Override
    public final int hashCode() {
        // Hashes only the definition, the same field that equals() compares through
        // isSameDefinition().
        return this.definition.hashCode();
    }
}
