/*
 * Creates objects of a class named at run time and returns them as the type given to the
 * constructor, or null when the class cannot be loaded, is not a subtype, or cannot be built. Both
 * methods load the class through this class's own loader without initializing it, check that it is
 * assignable to the type, and then instantiate it. Every failure is logged rather than thrown, so
 * callers must handle a null result.
 */
package com.me.ems.framework.server.notification.core;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("WeakerAccess")
public class GenericInstanceCreator<T> {

    private static final Logger LOGGER = Logger.getLogger(GenericInstanceCreator.class.getName());

    /**
     * Upper bound that every created instance must be assignable to; it is also used for the final
     * cast.
     */
    private final Class<T> type;

    public GenericInstanceCreator(final Class<T> type) {
        this.type = type;
    }


    public T createInstance(final String className) {
        try {
            // Passing false defers static initialization until an instance is actually created, so
            // a class that fails the subtype check is never initialized.
            Class<?> instanceClass = Class.forName(className, false, getClass().getClassLoader());
            if (type.isAssignableFrom(instanceClass)) {
                // Needs an accessible no-argument constructor; a class without one ends in an
                // InstantiationException or IllegalAccessException, both logged with a null
                // result.
                return type.cast(instanceClass.newInstance());
            } else {
                LOGGER.log(Level.WARNING, "The className {0} is not a subtype of {1}", new Object[]{className, type});
            }
        } catch (InstantiationException e) {
            LOGGER.log(Level.SEVERE, e, () -> "InstantiationException During Instantiation for " + className);
        } catch (IllegalAccessException e) {
            LOGGER.log(Level.SEVERE, e, () -> "IllegalAccessException During Instantiation for " + className);
        } catch (ClassNotFoundException e) {
            LOGGER.log(Level.SEVERE, e, () -> "ClassNotFoundException  during Instantiation for " + className);
        }
        return null;
    }

    public T createInstanceWithConstructorArgs(final String className, final Object... constructorArgs) {
        try {
            Class<?> instanceClass = Class.forName(className, false, getClass().getClassLoader());
            // Takes the first public constructor returned by reflection, so constructorArgs must
            // match its parameters in count and type, because no overload is chosen by argument
            // types.
            Constructor<?> constructor = instanceClass.getConstructors()[0];
            if (type.isAssignableFrom(instanceClass)) {
                return  type.cast(constructor.newInstance(constructorArgs));
            } else {
                LOGGER.log(Level.WARNING, "The className {0} is not a subtype of {1}", new Object[]{className, type});
            }
        } catch (ClassNotFoundException e) {
            LOGGER.log(Level.SEVERE, e, () -> "ClassNotFoundException  during Instantiation for " + className);
        } catch (InvocationTargetException e) {
            // Wraps an exception thrown by the constructor itself; it is logged here and not
            // rethrown.
            LOGGER.log(Level.SEVERE, e, () -> "InvocationTargetException During Instantiation for " + className);
        } catch (InstantiationException e) {
            LOGGER.log(Level.SEVERE, e, () -> "InstantiationException During Instantiation for " + className);
        } catch (IllegalAccessException e) {
            LOGGER.log(Level.SEVERE, e, () -> "IllegalAccessException During Instantiation for " + className);
        }
        return null;
    }
}
