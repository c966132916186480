/*
 * Stand-in for the Seasar2 container, which Maven Central does not serve. Own code with only the
 * members this project calls.
 */
package org.seasar.framework.container.factory;

import org.seasar.framework.container.S2Container;

/**
 * Keeps the one container of the application, built from app.dicon on the classpath.
 */
public final class SingletonS2ContainerFactory {

    /** The dicon file that init reads. */
    static final String CONFIG_PATH = "app.dicon";

    private static S2Container container;

    private SingletonS2ContainerFactory() {
    }

    /**
     * Builds the container from app.dicon, unless it is already built.
     */
    public static synchronized void init() {
        if (container == null) {
            container = new DiconS2Container(CONFIG_PATH);
        }
    }

    /**
     * Drops the container; the next init builds a new one.
     */
    public static synchronized void destroy() {
        container = null;
    }

    public static synchronized S2Container getContainer() {
        if (container == null) {
            throw new IllegalStateException("SingletonS2ContainerFactory is not initialized");
        }
        return container;
    }
}
