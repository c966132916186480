/*
 * Stand-in for the Seasar2 container, which Maven Central does not serve. Own code with only the
 * members this project calls.
 */
package org.seasar.framework.container;

/**
 * Thrown when a container holds no component under the asked name.
 */
public class ComponentNotFoundRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ComponentNotFoundRuntimeException(Object componentKey) {
        super("Component not found: " + componentKey);
    }
}
