/*
 * Stand-in for the Seasar2 ComponentCreatorImpl: decides which classes the container registers by
 * naming convention. A class is accepted when its simple name ends with the suffix and it lies in
 * <root>.<suffix decapitalised> or below (e.g. suffix "Task": com.fenralia.webpf.task.*Task); the
 * component name is the decapitalised simple name, prefixed with the sub-package path joined by
 * '_' for classes below that package (action.api.v1.AstahfilesAction -> "api_v1_astahfilesAction").
 * The customizer is kept but not applied: the container stand-in adds no aspects.
 * Written from its callers.
 */
package org.seasar.framework.container.creator;

import java.lang.reflect.Modifier;

import org.seasar.framework.container.ComponentCustomizer;
import org.seasar.framework.container.InstanceDef;
import org.seasar.framework.convention.NamingConvention;

public class ComponentCreatorImpl {

    private final NamingConvention namingConvention;

    private String nameSuffix;

    private InstanceDef instanceDef;

    private boolean enableAbstract;

    private boolean enableInterface;

    private ComponentCustomizer customizer;

    public ComponentCreatorImpl(NamingConvention namingConvention) {
        this.namingConvention = namingConvention;
    }

    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    public InstanceDef getInstanceDef() {
        return instanceDef;
    }

    public void setInstanceDef(InstanceDef instanceDef) {
        this.instanceDef = instanceDef;
    }

    public void setEnableAbstract(boolean enableAbstract) {
        this.enableAbstract = enableAbstract;
    }

    public void setEnableInterface(boolean enableInterface) {
        this.enableInterface = enableInterface;
    }

    protected ComponentCustomizer getCustomizer() {
        return customizer;
    }

    protected void setCustomizer(ComponentCustomizer customizer) {
        this.customizer = customizer;
    }

    /** The component name for the class when this creator accepts it, else null. */
    public String getComponentName(Class<?> clazz) {
        if (clazz.isInterface() ? !enableInterface
                : Modifier.isAbstract(clazz.getModifiers()) && !enableAbstract) {
            return null;
        }
        String simpleName = clazz.getSimpleName();
        if (!simpleName.endsWith(nameSuffix)) {
            return null;
        }
        String name = decapitalize(simpleName);
        String pkg = clazz.getPackage().getName();
        for (String root : namingConvention.getRootPackageNames()) {
            String base = root + "." + decapitalize(nameSuffix);
            if (pkg.equals(base)) {
                return name;
            }
            if (pkg.startsWith(base + ".")) {
                return pkg.substring(base.length() + 1).replace('.', '_') + "_" + name;
            }
        }
        return null;
    }

    private static String decapitalize(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }
}
