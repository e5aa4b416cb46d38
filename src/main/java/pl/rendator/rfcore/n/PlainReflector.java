/*
 * Calls the reflection methods of Class directly. Single lookups catch every exception, log its
 * message through Logs.warn and return null; the bulk calls guard only against a null class.
 */
package pl.rendator.rfcore.n;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.inject.Inject;

import pl.rendator.rfcore.logging.Logs;

public class PlainReflector implements Reflector {
    private static final String TAG = "e";

    @Inject
    public PlainReflector() {
    }

    @Override
    public Class<?> forName(String className) {
        try {
            return Class.forName(className);
        } catch (Exception e) {
            Logs.warn("Class for name " + e.getMessage());
            return null;
        }
    }

    @Override
    public Field getDeclaredField(Class<?> type, String fieldName) {
        try {
            // A null type throws NullPointerException here, which is logged and turned into null
            // just like a missing field.
            return type.getDeclaredField(fieldName);
        } catch (Exception e) {
            Logs.warn("getDeclaredField: " + e.getMessage());
            return null;
        }
    }

    @Override
    public Method getDeclaredMethod(Class<?> type, String methodName, Class<?>... parameterTypes) {
        try {
            return type.getDeclaredMethod(methodName, parameterTypes);
        } catch (Exception e) {
            Logs.warn("getDeclaredMethod: " + e.getMessage());
            return null;
        }
    }

    @Override
    public Method[] getDeclaredMethods(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        // Not wrapped in try, so an exception from getDeclaredMethods reaches the caller.
        return clazz.getDeclaredMethods();
    }

    @Override
    public Field[] getDeclaredFields(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        return clazz.getDeclaredFields();
    }
}
