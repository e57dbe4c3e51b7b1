package com.me.ems.framework.common.core;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class JerseyControllerLoader {

    private static JerseyControllerLoader instance = null;

    private final Map<String, Set<Supplier<Set<Class<?>>>>> providerSupplierMap;

    /**
     * This is for creating more FWProviders apart from the ones implemented here
     * when necessary.
     */
    public interface Provider {
        String name();
    }

    public enum FWProvider implements Provider {
        EMSAPI, BSPAPI
    }

    private JerseyControllerLoader() {
        providerSupplierMap = new HashMap<>();
    }

    /**
     * This is the only way the instance can be accessed.
     *
     * @return a singleton instance of this class.
     */
    public static JerseyControllerLoader getInstance() {
        if (instance == null) {
            instance = new JerseyControllerLoader();
        }
        return instance;
    }

    /**
     * This is to add controller classes under an existing Provider (FWProvider
     * by default) or any custom provider as registered with {@link Provider} by
     * the base product.
     *
     * @param provider
     * @param controllerSet
     */
    @SafeVarargs
    public final void addControllerClasses(Provider provider, Supplier<Set<Class<?>>>... controllerSet) {
        // Buckets are keyed by name(), so a custom Provider named like an FWProvider constant
        // shares that constant's controllers.
        Set<Supplier<Set<Class<?>>>> supplierSet = providerSupplierMap.computeIfAbsent(provider.name(), k -> {
            return new HashSet<>();
        });
        // Equal suppliers are kept once; a call with no suppliers still creates an empty bucket.
        Collections.addAll(supplierSet, controllerSet);

    }

    public Set<Class<?>> getAllControllersForProvider(Provider provider) {
        Set<Supplier<Set<Class<?>>>> supplierSet = providerSupplierMap.getOrDefault(provider.name(), Collections.emptySet());
        // Every call runs the suppliers again, possibly on several threads at once. A class from
        // several suppliers appears once, and an unregistered provider yields an empty set.
        return supplierSet.stream().parallel().map((Supplier<Set<Class<?>>> ss) -> {
            return ss.get();
        }).flatMap(Collection::stream).collect(Collectors.toSet());
    }
}
