/*
 * A per-session map of configuration values keyed by string; each HTTP session gets its own
 * instance, and values must be cast on read.
 */
package com.fenralia.webpf.dto;

import java.io.Serializable;
import java.util.HashMap;

import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

@Component(instance=InstanceType.SESSION)
public class UserConfigurationDto extends HashMap<String, Object> implements Serializable {
    private static final long serialVersionUID = 1L;

    public UserConfigurationDto() {
    }

}
