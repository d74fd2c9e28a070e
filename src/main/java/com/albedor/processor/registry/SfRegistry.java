/*
 * Holds one shared registry, created lazily, that owns a single entity registry and a single
 * function registry, reached through getINSTANCE().
 */
package com.albedor.processor.registry;

public class SfRegistry {

    private static SfRegistry sfRegistry;
    private final SfRegistryEntities sfRegistryEntities;
    private final SfRegistryFunctions sfRegistryFunctions;

    private SfRegistry() {
        this.sfRegistryEntities = new SfRegistryEntities();
        this.sfRegistryFunctions = new SfRegistryFunctions();
    }

    public static SfRegistry getINSTANCE() {
        // Created on the first call; every later call returns the same object.
        if (sfRegistry == null) {
            sfRegistry = new SfRegistry(); //instance the Singleton
        }
        return sfRegistry;
    }

    public SfRegistryEntities entities() {
        return sfRegistryEntities;
    }

    public SfRegistryFunctions functions() {
        return sfRegistryFunctions;
    }

}
