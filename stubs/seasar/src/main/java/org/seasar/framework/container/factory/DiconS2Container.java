/*
 * Stand-in for the Seasar2 container, which Maven Central does not serve. Own code with only the
 * members this project calls.
 */
package org.seasar.framework.container.factory;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.seasar.framework.container.ComponentNotFoundRuntimeException;
import org.seasar.framework.container.S2Container;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A container read from a dicon file and the files it includes. It knows the part of the dicon
 * format that this project's files use: components, include path, component name class,
 * property name (a public field), initMethod name with arg, and values written as "strings",
 * integers, true/false, @pkg.Class@CONSTANT or a nested component. Components are made once, when
 * the file is read. The DTD is never fetched.
 */
final class DiconS2Container implements S2Container {

    private final Map<Object, Object> components = new HashMap<Object, Object>();

    DiconS2Container(String path) {
        try {
            load(path);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + path + ": " + e, e);
        }
    }

    @Override
    public Object getComponent(Object componentKey) {
        // Only components with a name attribute are stored, under that name. A lookup by class, or
        // one for an unnamed component, therefore throws here, whereas Seasar2 also finds
        // components by their class.
        if (!components.containsKey(componentKey)) {
            throw new ComponentNotFoundRuntimeException(componentKey);
        }
        return components.get(componentKey);
    }

    private void load(String path) throws Exception {
        InputStream in = loader().getResourceAsStream(path);
        if (in == null) {
            throw new IllegalStateException("dicon not found on the classpath: " + path);
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Element root;
        try {
            root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        } finally {
            in.close();
        }
        for (Element child : children(root)) {
            if ("include".equals(child.getTagName())) {
                load(child.getAttribute("path"));
            } else if ("component".equals(child.getTagName())) {
                Object component = create(child);
                if (child.hasAttribute("name")) {
                    components.put(child.getAttribute("name"), component);
                }
            }
        }
    }

    private Object create(Element element) throws Exception {
        Object component = Class.forName(element.getAttribute("class"), true, loader())
                .getDeclaredConstructor().newInstance();
        for (Element child : children(element)) {
            if ("property".equals(child.getTagName())) {
                // Only a public field is set here. A property that exists only as a setter, which
                // Seasar2 injects, fails here with NoSuchFieldException.
                component.getClass().getField(child.getAttribute("name")).set(component, value(child));
            } else if ("initMethod".equals(child.getTagName())) {
                List<Object> args = new ArrayList<Object>();
                for (Element arg : children(child)) {
                    args.add(value(arg));
                }
                invoke(component, child.getAttribute("name"), args.toArray());
            }
        }
        return component;
    }

    /** The value of a property or arg: a nested component, or the expression it holds. */
    private Object value(Element element) throws Exception {
        for (Element child : children(element)) {
            if ("component".equals(child.getTagName())) {
                return create(child);
            }
        }
        String expression = element.getTextContent().trim();
        if (expression.length() >= 2 && expression.startsWith("\"") && expression.endsWith("\"")) {
            return expression.substring(1, expression.length() - 1);
        } else if ("true".equals(expression) || "false".equals(expression)) {
            return Boolean.valueOf(expression);
        } else if (expression.matches("[0-9]+")) {
            return Integer.valueOf(expression);
        } else if (expression.matches("@[\\w.$]+@\\w+")) {
            String[] parts = expression.split("@");
            return Class.forName(parts[1], true, loader()).getField(parts[2]).get(null);
        }
        throw new IllegalArgumentException("Unsupported dicon expression: " + expression);
    }

    private static void invoke(Object component, String name, Object[] args) throws Exception {
        for (Method method : component.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.invoke(component, args);
                return;
            }
        }
        throw new NoSuchMethodException(component.getClass().getName() + "#" + name + " with " + args.length + " args");
    }

    private static List<Element> children(Element parent) {
        List<Element> elements = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : DiconS2Container.class.getClassLoader();
    }
}
