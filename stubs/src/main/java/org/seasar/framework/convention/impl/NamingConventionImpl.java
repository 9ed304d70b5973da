/*
 * Stand-in for the Seasar2 NamingConventionImpl: holds the root packages given in the dicon
 * (initMethod addRootPackageName). Written from its callers.
 */
package org.seasar.framework.convention.impl;

import java.util.ArrayList;
import java.util.List;

import org.seasar.framework.convention.NamingConvention;

public class NamingConventionImpl implements NamingConvention {

    private final List<String> rootPackageNames = new ArrayList<String>();

    public void addRootPackageName(String rootPackageName) {
        rootPackageNames.add(rootPackageName);
    }

    @Override
    public String[] getRootPackageNames() {
        return rootPackageNames.toArray(new String[0]);
    }
}
