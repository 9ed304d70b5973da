/*
 * A single application-wide map of configuration values keyed by string. Values are typed as
 * Object, so readers cast them back to whatever type was stored.
 */
package com.fenralia.webpf.dto;

import java.io.Serializable;
import java.util.HashMap;

import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

@Component(instance=InstanceType.SINGLETON)
public class SystemConfigurationDto extends HashMap<String, Object> implements Serializable {
    private static final long serialVersionUID = 1L;

    public SystemConfigurationDto() {
    }

}
