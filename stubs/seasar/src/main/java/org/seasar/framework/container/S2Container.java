/*
 * Stand-in for the Seasar2 container, which Maven Central does not serve. Own code with only the
 * members this project calls.
 */
package org.seasar.framework.container;

/**
 * Holds the components that a dicon file names.
 */
public interface S2Container {

    /**
     * Returns the component registered under the given name.
     *
     * @throws ComponentNotFoundRuntimeException when no component has that name
     */
    Object getComponent(Object componentKey);
}
