package com.fenralia.webpf.dto;

import java.io.Serializable;
import java.sql.Timestamp;

import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * When projects or files last changed. One instance for the whole application, like
 * SystemConfigurationDto.
 */
@Component(instance=InstanceType.SINGLETON)
public class StructureLastUpdateDto implements Serializable {
    private static final long serialVersionUID = 1L;

    public Timestamp updatedAt;

    public StructureLastUpdateDto() {
    }

    /**
     * Sets updatedAt to now.
     */
    public void updateTime() {
        updatedAt = new Timestamp(System.currentTimeMillis());
    }
}
