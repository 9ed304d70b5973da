/*
 * Stand-in for the Seasar2 container implementation (S2ContainerImpl with its external context):
 * the subset this project relies on. Written from its callers and the project's docs.
 *
 * - Components come from the dicon (see DiconReader) and from the naming convention: classes under
 *   the root packages of the dicon's NamingConvention named *Action (package action and below, per
 *   request), *Service (service, prototype), *Dto (dto, per request), *Form (form, per request), plus
 *   what each ComponentCreatorImpl declared in the dicon accepts (see ComponentCreatorImpl).
 *   @Component(instance) on a convention class wins; a dicon name hides a convention one.
 * - init(): creates the creators and naming conventions, scans, then creates every dicon component
 *   (all are singletons) in document order. destroy(): runs the destroy methods of the created
 *   singletons in reverse order of creation. Components are stored once made: no cycles.
 * - Request / session components live in request / session attributes under their name; with no
 *   request bound to the thread each lookup gives a fresh instance.
 * - Every new instance gets: @Resource fields (any visibility, inherited) by name; public fields
 *   and public setters without @Resource by name when such a component exists; then the dicon
 *   properties; then the init methods. Built-in names: container, request, response, session,
 *   application. No transactions, no aspects.
 */
package org.seasar.framework.container.impl;

import java.io.IOException;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.seasar.framework.container.ExternalContext;
import org.seasar.framework.container.S2Container;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;
import org.seasar.framework.container.creator.ComponentCreatorImpl;
import org.seasar.framework.container.deployer.InstanceDefFactory;
import org.seasar.framework.container.InstanceDef;
import org.seasar.framework.convention.NamingConvention;
import org.seasar.framework.log.Logger;

public class S2ContainerImpl implements S2Container {

    private static final Logger logger = Logger.getLogger(S2ContainerImpl.class);

    private static final Object NO = new Object();

    /** A component: from the dicon (with args, properties, methods) or by convention (class only). */
    static final class ComponentDef {
        String name;
        Class<?> componentClass;
        InstanceType instanceType = InstanceType.SINGLETON;
        final List<Function<S2ContainerImpl, Object>> args = new ArrayList<>();
        final Map<String, Function<S2ContainerImpl, Object>> properties = new LinkedHashMap<>();
        final List<MethodDef> initMethods = new ArrayList<>();
        final List<MethodDef> destroyMethods = new ArrayList<>();
    }

    static final class MethodDef {
        String name;
        final List<Function<S2ContainerImpl, Object>> args = new ArrayList<>();
    }

    private final String path;

    private final ClassLoader classLoader;

    private final List<ComponentDef> diconDefs;

    private final List<ComponentDef> defs = new ArrayList<>();

    private final Map<String, ComponentDef> defsByName = new HashMap<>();

    /** Created singletons in the order they were ready, for destroy(). */
    private final Map<ComponentDef, Object> singletons = new LinkedHashMap<>();

    private final WebContext externalContext = new WebContext();

    private final Object application;

    /** Reads the dicon at path on the class path; init() creates the components. */
    public S2ContainerImpl(String path, Object application) {
        this.path = path;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        this.classLoader = loader != null ? loader : S2ContainerImpl.class.getClassLoader();
        this.application = application;
        diconDefs = new DiconReader(classLoader).read(path);
        for (ComponentDef def : diconDefs) {
            register(def);
        }
    }

    public void init() {
        NamingConvention convention = null;
        List<ComponentCreatorImpl> creators = new ArrayList<>();
        for (ComponentDef def : diconDefs) {
            if (convention == null && NamingConvention.class.isAssignableFrom(def.componentClass)) {
                convention = (NamingConvention) getInstance(def);
            }
            if (ComponentCreatorImpl.class.isAssignableFrom(def.componentClass)) {
                creators.add((ComponentCreatorImpl) getInstance(def));
            }
        }
        if (convention != null) {
            creators.add(creator(convention, "Action", InstanceDefFactory.REQUEST));
            creators.add(creator(convention, "Service", InstanceDefFactory.PROTOTYPE));
            creators.add(creator(convention, "Dto", InstanceDefFactory.REQUEST));
            creators.add(creator(convention, "Form", InstanceDefFactory.REQUEST));
            registerByConvention(convention, creators);
        }
        for (ComponentDef def : diconDefs) {
            getInstance(def);
        }
    }

    private static ComponentCreatorImpl creator(NamingConvention convention, String suffix, InstanceDef instanceDef) {
        ComponentCreatorImpl creator = new ComponentCreatorImpl(convention);
        creator.setNameSuffix(suffix);
        creator.setInstanceDef(instanceDef);
        return creator;
    }

    private void register(ComponentDef def) {
        defs.add(def);
        if (def.name != null) {
            // A second component with the same name silently replaces the first in this stub,
            // whereas Seasar2 keeps both and throws TooManyRegistrationRuntimeException when that
            // name is looked up.
            defsByName.put(def.name, def);
        }
    }

    private void registerByConvention(NamingConvention convention, List<ComponentCreatorImpl> creators) {
        Set<String> classNames = new TreeSet<>();
        for (String root : convention.getRootPackageNames()) {
            classNames.addAll(scan(root));
        }
        for (String className : classNames) {
            Class<?> clazz;
            try {
                clazz = Class.forName(className, false, classLoader);
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            for (ComponentCreatorImpl creator : creators) {
                String name = creator.getComponentName(clazz);
                if (name == null) {
                    continue;
                }
                if (!defsByName.containsKey(name)) {
                    ComponentDef def = new ComponentDef();
                    def.name = name;
                    def.componentClass = clazz;
                    Component annotation = clazz.getAnnotation(Component.class);
                    def.instanceType = annotation != null ? annotation.instance() : creator.getInstanceDef().getType();
                    register(def);
                }
                break;
            }
        }
    }

    /** The names of the top-level classes in the package and below, from directories and jars. */
    private Set<String> scan(String rootPackage) {
        String dir = rootPackage.replace('.', '/');
        Set<String> names = new TreeSet<>();
        try {
            for (URL url : Collections.list(classLoader.getResources(dir))) {
                if ("file".equals(url.getProtocol())) {
                    Path base = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(base)) {
                        files.forEach(p -> addClassName(names, dir + "/" + base.relativize(p).toString().replace('\\', '/')));
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            if (entry.getName().startsWith(dir + "/")) {
                                addClassName(names, entry.getName());
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot scan the package " + rootPackage, e);
        }
        return names;
    }

    private static void addClassName(Set<String> names, String resource) {
        if (resource.endsWith(".class") && resource.indexOf('$') < 0) {
            names.add(resource.substring(0, resource.length() - 6).replace('/', '.'));
        }
    }

    @Override
    public Object getComponent(Object componentKey) {
        if (componentKey instanceof String) {
            switch ((String) componentKey) {
            case "container":
                return this;
            case "request":
                return externalContext.getRequest();
            case "response":
                return externalContext.getResponse();
            case "session":
                return externalContext.getSession();
            case "application":
                return application;
            default:
            }
        }
        // An unknown key throws IllegalArgumentException in this stub, whereas Seasar2 throws its
        // ComponentNotFoundRuntimeException.
        ComponentDef def = findDef(componentKey);
        if (def == null) {
            throw new IllegalArgumentException("No component for " + componentKey);
        }
        return getInstance(def);
    }

    /** Whether getComponent(componentKey) finds a component. */
    private boolean hasComponentDef(Object componentKey) {
        if (componentKey instanceof String) {
            switch ((String) componentKey) {
            case "container":
            case "request":
            case "response":
            case "session":
            case "application":
                return true;
            default:
            }
        }
        return findDef(componentKey) != null;
    }

    private ComponentDef findDef(Object key) {
        if (key instanceof Class) {
            // Lookup by Class here matches only the exact component class and takes the first
            // match in registration order. Seasar2 also registers each component under its
            // superclasses and interfaces, and throws TooManyRegistrationRuntimeException when
            // such a key is ambiguous.
            for (ComponentDef def : defs) {
                if (def.componentClass == key) {
                    return def;
                }
            }
            return null;
        }
        return defsByName.get(key);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public ExternalContext getExternalContext() {
        return externalContext;
    }

    @Override
    public void destroy() {
        List<ComponentDef> list;
        synchronized (this) {
            list = new ArrayList<>(singletons.keySet());
        }
        Collections.reverse(list);
        for (ComponentDef def : list) {
            Object instance = getInstance(def); // the existing one, read under the lock
            for (MethodDef method : def.destroyMethods) {
                try {
                    invoke(instance.getClass(), instance, method.name, evaluate(method.args));
                } catch (RuntimeException e) {
                    logger.error("destroyMethod " + method.name + " of " + def.componentClass.getName() + " failed.", e);
                }
            }
        }
        synchronized (this) {
            singletons.clear();
        }
    }

    private Object getInstance(ComponentDef def) {
        switch (def.instanceType) {
        case SINGLETON:
            synchronized (this) {
                Object instance = singletons.get(def);
                if (instance == null) {
                    instance = create(def);
                    singletons.put(def, instance);
                }
                return instance;
            }
        case REQUEST:
            HttpServletRequest request = (HttpServletRequest) externalContext.getRequest();
            if (request == null) {
                return create(def);
            }
            Object inRequest = request.getAttribute(def.name);
            if (!def.componentClass.isInstance(inRequest)) {
                inRequest = create(def);
                request.setAttribute(def.name, inRequest);
            }
            return inRequest;
        case SESSION:
            HttpSession session = (HttpSession) externalContext.getSession();
            if (session == null) {
                return create(def);
            }
            Object inSession = session.getAttribute(def.name);
            if (!def.componentClass.isInstance(inSession)) {
                inSession = create(def);
                session.setAttribute(def.name, inSession);
            }
            return inSession;
        default:
            return create(def);
        }
    }

    /** Builds, injects and initialises one instance. */
    private Object create(ComponentDef def) {
        Object instance = construct(def.componentClass, evaluate(def.args));
        inject(instance);
        for (Map.Entry<String, Function<S2ContainerImpl, Object>> property : def.properties.entrySet()) {
            setProperty(instance, property.getKey(), property.getValue().apply(this));
        }
        for (MethodDef method : def.initMethods) {
            invoke(instance.getClass(), instance, method.name, evaluate(method.args));
        }
        return instance;
    }

    private Object[] evaluate(List<Function<S2ContainerImpl, Object>> values) {
        Object[] result = new Object[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i).apply(this);
        }
        return result;
    }

    private void inject(Object instance) {
        try {
            for (Class<?> c = instance.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    Resource resource = field.getAnnotation(Resource.class);
                    if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                            || resource == null && !Modifier.isPublic(modifiers)) {
                        continue;
                    }
                    String name = field.getName();
                    if (hasComponentDef(name)) {
                        Object value = coerce(field.getType(), getComponent(name));
                        if (value != NO && value != null) {
                            field.setAccessible(true);
                            field.set(instance, value);
                        }
                    }
                }
            }
            for (Method method : instance.getClass().getMethods()) {
                String name = method.getName();
                if (name.length() > 3 && name.startsWith("set") && method.getParameterCount() == 1
                        && !Modifier.isStatic(method.getModifiers())) {
                    String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                    if (hasComponentDef(property)) {
                        Object value = coerce(method.getParameterTypes()[0], getComponent(property));
                        if (value != NO && value != null) {
                            method.invoke(instance, value);
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        }
    }

    private static void setProperty(Object instance, String name, Object value) {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : instance.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                Object v = coerce(method.getParameterTypes()[0], value);
                if (v != NO) {
                    try {
                        method.invoke(instance, v);
                        return;
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw unwrap(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("No property " + name + " for " + value + " in " + instance.getClass().getName());
    }

    private static Object construct(Class<?> clazz, Object[] args) {
        for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
            Object[] values = coerceAll(constructor.getParameterTypes(), args);
            if (values != null) {
                try {
                    constructor.setAccessible(true);
                    return constructor.newInstance(values);
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalStateException("Cannot create " + clazz.getName(), e);
                } catch (InvocationTargetException e) {
                    throw unwrap(e);
                }
            }
        }
        throw new IllegalArgumentException("No constructor of " + clazz.getName() + " takes " + args.length + " such arguments");
    }

    /** Calls the public method (static when target is null) whose parameters take the arguments. */
    static Object invoke(Class<?> clazz, Object target, String name, Object[] args) {
        for (Method method : clazz.getMethods()) {
            Object[] values = coerceAll(method.getParameterTypes(), args);
            if (method.getName().equals(name) && values != null
                    && (target != null || Modifier.isStatic(method.getModifiers()))) {
                try {
                    return method.invoke(target, values);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw unwrap(e);
                }
            }
        }
        throw new IllegalArgumentException("No method " + clazz.getName() + "." + name + " takes " + args.length + " such arguments");
    }

    private static RuntimeException unwrap(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
    }

    private static Object[] coerceAll(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return null;
        }
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = coerce(types[i], args[i]);
            if (values[i] == NO) {
                return null;
            }
        }
        return values;
    }

    /** The value as the type (boxing), or NO when it does not fit. */
    private static Object coerce(Class<?> type, Object value) {
        if (value == null) {
            return type.isPrimitive() ? NO : null;
        }
        Class<?> t = type.isPrimitive() ? MethodType.methodType(type).wrap().returnType() : type;
        if (t.isInstance(value)) {
            return value;
        }
        return NO;
    }

    /** Request and response per thread (bound by S2ContainerFilter). */
    private static final class WebContext implements ExternalContext {

        private final ThreadLocal<Object> request = new ThreadLocal<>();

        private final ThreadLocal<Object> response = new ThreadLocal<>();

        @Override
        public Object getRequest() {
            return request.get();
        }

        @Override
        public void setRequest(Object r) {
            if (r == null) {
                request.remove();
            } else {
                request.set(r);
            }
        }

        @Override
        public Object getResponse() {
            return response.get();
        }

        @Override
        public void setResponse(Object r) {
            if (r == null) {
                response.remove();
            } else {
                response.set(r);
            }
        }

        /** The HTTP session of the current request, created when missing. */
        Object getSession() {
            HttpServletRequest r = (HttpServletRequest) request.get();
            return r == null ? null : r.getSession();
        }
    }
}
