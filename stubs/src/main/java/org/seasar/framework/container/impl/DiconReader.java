/*
 * Stand-in for the Seasar2 dicon reader: reads the subset of the dicon format this project uses
 * into the component definitions of S2ContainerImpl. Written from the project's needs.
 *
 * The subset (anything else is refused with an exception):
 *
 *   <components>
 *     <component name="n" class="a.b.C">
 *       <arg>VALUE</arg>                   constructor arguments, in order
 *       <property name="p">VALUE</property>    set through setP(..)
 *       <initMethod name="m"><arg>VALUE</arg></initMethod>    called after injection (args optional)
 *       <destroyMethod name="m"/>          singletons only, called by destroy() (args optional)
 *     </component>
 *   </components>
 *
 * class is required; name is optional (a nameless singleton is still created); every dicon
 * component is a singleton. Several initMethod / destroyMethod elements run in document order.
 *
 * VALUE (the text of arg and property) is one of:
 *   "text"                 a String
 *   42                     an Integer
 *   { VALUE, VALUE }       a java.util.ArrayList of the values
 *   @a.b.C@m(VALUE, ...)   the result of the public static method, e.g.
 *                          @java.lang.System@getProperty("webpf.dataStore", "data")
 *   name                   the component of that name (also container, request, response,
 *                          session, application)
 *   VALUE + VALUE          the values joined as a String, e.g. "jdbc:h2:file:" + dataStore
 */
package org.seasar.framework.container.impl;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.seasar.framework.container.impl.S2ContainerImpl.ComponentDef;
import org.seasar.framework.container.impl.S2ContainerImpl.MethodDef;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class DiconReader {

    private final ClassLoader classLoader;

    DiconReader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /** The components of the dicon, in document order. */
    List<ComponentDef> read(String path) {
        List<ComponentDef> defs = new ArrayList<>();
        URL url = classLoader.getResource(path);
        if (url == null) {
            throw new IllegalStateException(path + " is not on the class path");
        }
        Element root;
        try (InputStream in = url.openStream()) {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            root = builder.parse(in, url.toString()).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
        try {
            expect(root, "components");
            for (Element e : children(root)) {
                expect(e, "component");
                defs.add(component(e));
            }
        } catch (ClassNotFoundException | RuntimeException e) {
            throw new IllegalStateException(path + ": " + e.getMessage(), e);
        }
        return defs;
    }

    private ComponentDef component(Element e) throws ClassNotFoundException {
        ComponentDef def = new ComponentDef();
        def.name = e.hasAttribute("name") ? e.getAttribute("name") : null;
        def.componentClass = Class.forName(e.getAttribute("class"), false, classLoader);
        for (Element child : children(e)) {
            switch (child.getTagName()) {
            case "arg":
                def.args.add(value(child));
                break;
            case "property":
                def.properties.put(child.getAttribute("name"), value(child));
                break;
            case "initMethod":
                def.initMethods.add(method(child));
                break;
            case "destroyMethod":
                def.destroyMethods.add(method(child));
                break;
            default:
                throw new IllegalArgumentException("unsupported element <" + child.getTagName() + ">");
            }
        }
        return def;
    }

    private MethodDef method(Element e) {
        MethodDef method = new MethodDef();
        method.name = e.getAttribute("name");
        for (Element arg : children(e)) {
            expect(arg, "arg");
            method.args.add(value(arg));
        }
        return method;
    }

    private static void expect(Element e, String tagName) {
        if (!e.getTagName().equals(tagName)) {
            throw new IllegalArgumentException("unsupported element <" + e.getTagName() + ">");
        }
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private Function<S2ContainerImpl, Object> value(Element e) {
        String text = e.getTextContent();
        Parser parser = new Parser(text);
        Function<S2ContainerImpl, Object> value = parser.value();
        parser.skipSpace();
        while (parser.pos < text.length() && text.charAt(parser.pos) == '+') {
            parser.pos++;
            Function<S2ContainerImpl, Object> left = value;
            Function<S2ContainerImpl, Object> right = parser.value();
            value = c -> String.valueOf(left.apply(c)) + right.apply(c);
            parser.skipSpace();
        }
        if (parser.pos < text.length()) {
            throw parser.error();
        }
        return value;
    }

    /** Parses one VALUE (see the top of the file) into a function evaluated at each creation. */
    private final class Parser {

        private final String s;

        private int pos;

        Parser(String s) {
            this.s = s;
        }

        Function<S2ContainerImpl, Object> value() {
            skipSpace();
            if (pos >= s.length()) {
                throw error();
            }
            char ch = s.charAt(pos);
            if (ch == '"') {
                String literal = string();
                return c -> literal;
            }
            if (ch == '{') {
                pos++;
                List<Function<S2ContainerImpl, Object>> items = arguments('}');
                return c -> {
                    List<Object> list = new ArrayList<>();
                    for (Function<S2ContainerImpl, Object> item : items) {
                        list.add(item.apply(c));
                    }
                    return list;
                };
            }
            if (ch == '@') {
                int end = s.indexOf('@', pos + 1);
                if (end < 0) {
                    throw error();
                }
                String className = s.substring(pos + 1, end).trim();
                pos = end + 1;
                String methodName = word();
                skipSpace();
                if (pos >= s.length() || s.charAt(pos) != '(') {
                    throw error();
                }
                pos++;
                List<Function<S2ContainerImpl, Object>> args = arguments(')');
                Class<?> clazz;
                try {
                    clazz = Class.forName(className, false, classLoader);
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException("no class " + className);
                }
                return c -> {
                    Object[] values = new Object[args.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = args.get(i).apply(c);
                    }
                    return S2ContainerImpl.invoke(clazz, null, methodName, values);
                };
            }
            if (Character.isDigit(ch)) {
                int start = pos;
                while (pos < s.length() && Character.isDigit(s.charAt(pos))) {
                    pos++;
                }
                Integer number = Integer.valueOf(s.substring(start, pos));
                return c -> number;
            }
            String name = word();
            return c -> c.getComponent(name);
        }

        /** Comma-separated values up to the closing character, which is consumed. */
        private List<Function<S2ContainerImpl, Object>> arguments(char close) {
            List<Function<S2ContainerImpl, Object>> values = new ArrayList<>();
            while (true) {
                values.add(value());
                skipSpace();
                if (pos >= s.length()) {
                    throw error();
                }
                char ch = s.charAt(pos++);
                if (ch == close) {
                    return values;
                }
                if (ch != ',') {
                    throw error();
                }
            }
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            pos++;
            while (pos < s.length() && s.charAt(pos) != '"') {
                sb.append(s.charAt(pos++));
            }
            if (pos++ >= s.length()) {
                throw error();
            }
            return sb.toString();
        }

        private String word() {
            int start = pos;
            while (pos < s.length() && Character.isJavaIdentifierPart(s.charAt(pos))) {
                pos++;
            }
            if (start == pos) {
                throw error();
            }
            return s.substring(start, pos);
        }

        void skipSpace() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        IllegalArgumentException error() {
            return new IllegalArgumentException("bad value at " + pos + ": " + s.trim());
        }
    }
}
