/*
 * Performs the Reflector lookups by calling the public reflection methods of Class through
 * Method.invoke. The constructor resolves each of those Class methods once into a field. Every
 * lookup first checks that the methods it needs were found, then invokes them and turns any
 * failure into null. Single field and method results are made accessible before being returned;
 * array results come back as they are.
 */
package pl.rendator.rfcore.n;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Looks up members by invoking the reflection methods of {@link Class} reflectively.
 */
@Singleton
class MethodHandleReflector implements Reflector {
    /**
     * Each stays null if Class.class.getMethod could not find it, and the lookups below then
     * return null.
     */
    private final Method forNameLookup;
    private final Method getDeclaredMethodLookup;
    private final Method getDeclaredFieldLookup;
    private final Method getDeclaredMethodsLookup;
    private final Method getDeclaredFieldsLookup;

    @Inject
    public MethodHandleReflector() {
        org.a.a.f.b("");
        this.forNameLookup = findMethod("forName", String.class);
        this.getDeclaredMethodLookup = findMethod("getDeclaredMethod", String.class, Class[].class);
        this.getDeclaredFieldLookup = findMethod("getDeclaredField", String.class);
        this.getDeclaredMethodsLookup = findMethod("getDeclaredMethods");
        this.getDeclaredFieldsLookup = findMethod("getDeclaredFields");
    }

    /**
     * Searches the public methods of Class, inherited ones included, by exact parameter types; a
     * missing method yields null instead of an exception.
     */
    private Method findMethod(String name, Class<?>... parameterTypes) {
        try {
            return Class.class.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    @Override
    public Class<?> forName(String className) {
        // This gate requires both forNameLookup and getDeclaredMethodLookup to be present.
        if (forNameLookup == null || getDeclaredMethodLookup == null) {
            return null;
        }

        try {
            // forName is static, so the receiver is null. A ClassNotFoundException arrives wrapped
            // in InvocationTargetException and ends as null here.
            return (Class<?>) forNameLookup.invoke(null, className);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Field getDeclaredField(Class<?> type, String fieldName) {
        if (forNameLookup == null || getDeclaredFieldLookup == null) {
            return null;
        }

        if (type == null) {
            return null;
        }

        try {
            // The type is the receiver. setAccessible(true) lets callers read private fields, and
            // a failure there also lands in the catch and yields null.
            final Field fld = (Field) getDeclaredFieldLookup.invoke(type, fieldName);
            fld.setAccessible(true);
            return fld;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Method getDeclaredMethod(Class<?> type, String methodName, Class<?>... parameterTypes) {
        if (forNameLookup == null || getDeclaredMethodLookup == null) {
            return null;
        }

        if (type == null) {
            return null;
        }

        try {
            // The varargs array is passed as one Class[] argument, matching the looked-up
            // getDeclaredMethod(String, Class[]) signature.
            final Method mthd = (Method) getDeclaredMethodLookup.invoke(type, methodName, parameterTypes);
            mthd.setAccessible(true);
            return mthd;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Method[] getDeclaredMethods(Class<?> clazz) {
        if (forNameLookup == null || getDeclaredMethodsLookup == null) {
            return null;
        }

        if (clazz == null) {
            return null;
        }

        try {
            // No setAccessible here, so the returned Method objects keep their default access
            // checks.
            return (Method[]) getDeclaredMethodsLookup.invoke(clazz);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Field[] getDeclaredFields(Class<?> clazz) {
        if (forNameLookup == null || getDeclaredFieldsLookup == null) {
            return null;
        }

        if (clazz == null) {
            return null;
        }

        try {
            return (Field[]) getDeclaredFieldsLookup.invoke(clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
