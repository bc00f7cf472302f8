package com.pelmelix.m2sdk.di.modules;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.instance.SingleInstanceFactory;
import org.koin.core.module.Module;

public abstract class SingleInstanceFactories {
    /**
     * Create a Single Instance of Any Object in the SDK
     * @param beanDefinition Bean Definition for Class to Create
     * @param module Module to create Single Instance in
     * @return SingleInstanceFactory for the Bean Definition
     * @param <T> Type of Bean Definitions
     */
    public static <T> SingleInstanceFactory<T> createSingleInstance(BeanDefinition<T> beanDefinition, Module module) {
        // One factory per bean definition, so the object is built once and then reused.
        SingleInstanceFactory<T> factory = new SingleInstanceFactory<>(beanDefinition);
        // Indexing under the primary type lets the module resolve the bean by its class; without
        // it the factory is not reachable.
        module.indexPrimaryType(factory);
        return factory;
    }


}
