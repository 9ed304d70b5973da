package com.fenralia.webpf.servlet;

import org.seasar.framework.container.factory.SingletonS2ContainerFactory;

import flex.messaging.FactoryInstance;
import flex.messaging.FlexFactory;
import flex.messaging.config.ConfigMap;

/**
 * Hands BlazeDS the container's component named by a destination's source (the destination id by
 * default). Services are looked up on each call, inside S2ContainerFilter, so they get the
 * caller's session.
 */
public class S2Factory implements FlexFactory {

    public void initialize(String id, ConfigMap properties) {
    }

    public FactoryInstance createFactoryInstance(String id, ConfigMap properties) {
        FactoryInstance instance = new FactoryInstance(this, id, properties);
        instance.setSource(properties.getPropertyAsString(SOURCE, id));
        return instance;
    }

    public Object lookup(FactoryInstance instance) {
        return SingletonS2ContainerFactory.getContainer().getComponent(instance.getSource());
    }
}
