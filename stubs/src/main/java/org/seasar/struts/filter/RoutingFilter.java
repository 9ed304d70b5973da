/*
 * Stand-in for the SAStruts routing filter and request processor: runs the action method a path
 * names, fills its form from the request and forwards to the view it returns. Written from the
 * project's actions.
 *
 * Init-param: maxFileSize (bytes a multipart request may have). Views are in /WEB-INF/view.
 */
package org.seasar.struts.filter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.apache.struts.upload.FormFile;
import org.seasar.framework.container.factory.SingletonS2ContainerFactory;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;
import org.seasar.struts.upload.S2MultipartRequestHandler;

public class RoutingFilter implements Filter {

    /**
     * Action classes are looked up in this one package only, whereas SAStruts takes the root
     * packages from the naming convention.
     */
    private static final String ACTION_PACKAGE = "com.fenralia.webpf.action.";

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^}/]+)\\}");

    /**
     * Fixed here, while SAStruts reads the view root from its naming convention configuration.
     */
    private static final String VIEW_PREFIX = "/WEB-INF/view";

    private long maxFileSize;

    public void init(FilterConfig config) {
        maxFileSize = Long.parseLong(config.getInitParameter("maxFileSize").trim());
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        String path = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
        String[] segments = path.substring(path.startsWith("/") ? 1 : 0).split("/");
        // The longest leading run of segments that names an action class is the action path.
        for (int i = segments.length; i > 0; i--) {
            Class<?> actionClass = findActionClass(segments, i);
            if (actionClass != null) {
                String actionPath = "/" + String.join("/", Arrays.copyOfRange(segments, 0, i));
                String rest = String.join("/", Arrays.copyOfRange(segments, i, segments.length));
                if (execute(actionClass, actionPath, rest, request, (HttpServletResponse) res)) {
                    return;
                }
                break;
            }
        }
        chain.doFilter(req, res);
    }

    private Class<?> findActionClass(String[] segments, int count) {
        String last = segments[count - 1];
        if (last.isEmpty()) {
            return null;
        }
        StringBuilder name = new StringBuilder(ACTION_PACKAGE);
        for (int i = 0; i < count - 1; i++) {
            name.append(segments[i]).append('.');
        }
        name.append(Character.toUpperCase(last.charAt(0))).append(last.substring(1)).append("Action");
        try {
            return Class.forName(name.toString(), false, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /** Runs the action method the rest of the path names; false when there is none. */
    private boolean execute(Class<?> actionClass, String actionPath, String rest,
            HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        if (request.getCharacterEncoding() == null) {
            request.setCharacterEncoding("UTF-8");
        }
        Map<String, Object> params = new HashMap<String, Object>();
        List<FileItem> items = null;
        boolean sizeExceeded = false;
        if (ServletFileUpload.isMultipartContent(request)) {
            try {
                items = S2MultipartRequestHandler.parse(request, maxFileSize, params);
            } catch (FileUploadBase.SizeLimitExceededException e) {
                request.setAttribute(S2MultipartRequestHandler.SIZE_EXCEPTION_KEY, e);
                sizeExceeded = true;
                // The rest of the body is read and dropped, as servlet containers swallow it, so
                // that the client gets the answer instead of a closed connection.
                IOUtils.skip(request.getInputStream(), Long.MAX_VALUE);
            } catch (FileUploadException e) {
                throw new ServletException(e);
            }
        } else {
            for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
                // Only the first value of a repeated parameter is kept, so a String[] form field
                // is never filled, unlike SAStruts.
                params.put(e.getKey(), e.getValue()[0]);
            }
        }
        try {
            Map<String, Object> placeholders = new HashMap<String, Object>();
            Method method = sizeExceeded ? findMethod(actionClass, "index")
                    : findMethod(actionClass, rest, params, placeholders);
            if (method == null) {
                return false;
            }
            Object action = SingletonS2ContainerFactory.getContainer().getComponent(actionClass);
            Field formField = findFormField(actionClass);
            Object form = formField == null ? null : formField.get(action);
            if (form != null) {
                fill(form, params);
                fill(form, placeholders);
            }
            String result;
            try {
                result = (String) method.invoke(action);
            } catch (InvocationTargetException e) {
                throw new ServletException(e.getCause());
            }
            if (result == null) {
                return true;
            }
            // The result is always forwarded to; SAStruts redirects when the result ends in
            // redirect=true, which here would simply become part of the view path.
            String view = VIEW_PREFIX + (result.startsWith("/") ? result : actionPath + "/" + result);
            // The views read the form's public fields by name.
            if (form != null) {
                export(form, request);
            }
            request.getRequestDispatcher(view).forward(request, response);
            return true;
        } catch (IllegalAccessException e) {
            throw new ServletException(e);
        } finally {
            if (items != null) {
                for (FileItem item : items) {
                    item.delete();
                }
            }
        }
    }

    private static Method findMethod(Class<?> actionClass, String name) {
        for (Method m : actionClass.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 0 && m.isAnnotationPresent(Execute.class)) {
                return m;
            }
        }
        return null;
    }

    /**
     * On the index path (empty rest) the method a request parameter names, else index(); otherwise
     * the method named by the rest, else the one whose urlPattern matches it.
     */
    private static Method findMethod(Class<?> actionClass, String rest, Map<String, Object> params,
            Map<String, Object> placeholders) {
        if (rest.isEmpty()) {
            for (Method m : actionClass.getMethods()) {
                if (params.containsKey(m.getName()) && m.getParameterCount() == 0
                        && m.isAnnotationPresent(Execute.class)) {
                    return m;
                }
            }
            return findMethod(actionClass, "index");
        }
        for (Method m : actionClass.getMethods()) {
            Execute execute = m.getAnnotation(Execute.class);
            if (execute != null && execute.urlPattern().isEmpty() && m.getName().equals(rest)) {
                return m;
            }
        }
        for (Method m : actionClass.getMethods()) {
            Execute execute = m.getAnnotation(Execute.class);
            if (execute != null && !execute.urlPattern().isEmpty() && match(execute.urlPattern(), rest, placeholders)) {
                return m;
            }
        }
        return null;
    }

    /** Matches a pattern like "a/{url}/download"; each {name} takes one path segment. */
    private static boolean match(String urlPattern, String rest, Map<String, Object> placeholders) {
        List<String> names = new ArrayList<String>();
        StringBuilder regex = new StringBuilder();
        Matcher m = PLACEHOLDER.matcher(urlPattern);
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(urlPattern.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(urlPattern.substring(last)));
        Matcher r = Pattern.compile(regex.toString()).matcher(rest);
        if (!r.matches()) {
            return false;
        }
        for (int i = 0; i < names.size(); i++) {
            placeholders.put(names.get(i), r.group(i + 1));
        }
        return true;
    }

    private static Field findFormField(Class<?> actionClass) {
        for (Class<?> c = actionClass; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(ActionForm.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /** Sets the form's public fields of type String, Integer, int and FormFile from the values. */
    private static void fill(Object form, Map<String, Object> values) throws IllegalAccessException {
        // Only String, Integer, int and FormFile are converted, whereas SAStruts also fills fields
        // of other types such as Long or arrays, which stay unset here.
        for (Field f : form.getClass().getFields()) {
            Object value = values.get(f.getName());
            if (value == null || Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
                continue;
            }
            Class<?> type = f.getType();
            if (type == FormFile.class && value instanceof FormFile
                    || type == String.class && value instanceof String) {
                f.set(form, value);
            } else if ((type == Integer.class || type == int.class) && value instanceof String) {
                try {
                    f.set(form, Integer.valueOf(((String) value).trim()));
                } catch (NumberFormatException e) {
                    // left unset, as for a missing value
                }
            }
        }
    }

    private static void export(Object bean, HttpServletRequest request) throws IllegalAccessException {
        for (Field f : bean.getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                request.setAttribute(f.getName(), f.get(bean));
            }
        }
    }
}
