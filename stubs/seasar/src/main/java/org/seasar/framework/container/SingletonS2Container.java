/*
 * Stand-in for the Seasar2 container, which Maven Central does not serve. Own code with only the
 * members this project calls.
 */
package org.seasar.framework.container;

import org.seasar.framework.container.factory.SingletonS2ContainerFactory;

/**
 * Looks components up in the container of SingletonS2ContainerFactory.
 */
public final class SingletonS2Container {

    private SingletonS2Container() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getComponent(String componentName) {
        return (T) SingletonS2ContainerFactory.getContainer().getComponent(componentName);
    }
}
