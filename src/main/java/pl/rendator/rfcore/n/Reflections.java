/*
 * Static helpers for reading fields, calling methods and setting fields by reflection. Most
 * helpers swallow failures and return null, false or a default, logging through Logs.info;
 * invokeDeclaredMethod lets exceptions propagate. The hierarchy walkers ask the reflector from
 * Util.instance for each class's declared members and recurse up the superclasses. dumpObject
 * builds its text report on top of them.
 */
package pl.rendator.rfcore.n;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import pl.rendator.rfcore.cloud.Util;
import pl.rendator.rfcore.logging.Logs;

/**
 * Base reflection class, which simplify getting values from reflected classes.
 */
public class Reflections {
    public static final String TAG = "l";

    /**
     * Finds a declared method of clazz that takes exactly one parameter of argType, forces access
     * and invokes it. Lookup, access and invocation errors propagate, and a result that is not of
     * resultType throws ClassCastException.
     */
    public static <T, P, Result> Result invokeDeclaredMethod(Class<T> clazz, String methodName, T instance, Class<P> argType, P arg, Class<Result> resultType) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        final Method methodGetter = clazz.getDeclaredMethod(methodName, argType);
        methodGetter.setAccessible(true);
        return resultType.cast(methodGetter.invoke(instance, arg));
    }

    /**
     * Returns defaultValue when method is null or when the invocation or the cast fails, so a
     * wrong resultType cannot be told apart from a failed call.
     */
    public static <Result> Result invokeMethodOrDefault(Object instance, Method method, Class<Result> resultType, Result defaultValue, Object... args) {
        if (method == null) {
            return defaultValue;
        }

        try {
            return resultType.cast(method.invoke(instance, args));
        } catch (Exception e) {
            return defaultValue;
        }
    }
    
    public static Object getFieldValue(Field field, Object object) {
        if (field == null) {
            return null;
        }

        // Access is forced before reading. A null return means a null field argument, a failed
        // read, or a field that really holds null.
        field.setAccessible(true);
        try {
            return field.get(object);
        } catch (Exception e) {
            Logs.info(TAG, "Could not get Field `" + field.getName() + "`.", e);
            return null;
        }
    }

    public static <T> T getFieldValueAs(Field field, Object object, Class<T> resultType) {
        final Object o = getFieldValue(field, object);

        // Null both for a missing value and for a value of another type, since isInstance(null) is
        // false.
        return resultType.isInstance(o) ? resultType.cast(o) : null;
    }

    public static Integer getIntField(Field field, Object object) {
        final Object o = getFieldValue(field, object);

        // Field.get boxes int fields to Integer, so this works for int and Integer fields; long or
        // short values give null.
        return o instanceof Integer ? (Integer) o : null;
    }

    public static Object invokeGetter(Method method, Object object) {
        if (method == null) {
            return null;
        }

        method.setAccessible(true);
        try {
            return method.invoke(object);
        } catch (Exception e) {
            Logs.info(TAG, "Could not call Method `" + method.getName() + "`.", e);
            return null;
        }
    }

    public static Integer invokeIntMethod(Method method, Object object) {
        final Object o = invokeGetter(method, object);

        return o instanceof Integer ? (Integer) o : null;
    }

    /**
     * Collects the declared fields of clazz, which is always included even if it equals sentinel,
     * and recurses into superclasses, stopping before sentinel. Example: for C extends B extends A
     * with sentinel A, it returns the fields of C and B. If sentinel is never met, the walk ends
     * after Object. Duplicates merge in the HashSet, and iteration order is unspecified.
     */
    public static Set<Field> getAllDeclaredFields(Class<?> clazz, Class<?> sentinel) {
        final Reflector reflector = Util.instance.getReflector();
        final Field[] fields = reflector.getDeclaredFields(clazz);

        Set<Field> result = new HashSet<>(Arrays.asList(fields));
        final Class<?> superClass = clazz.getSuperclass();

        // walk up the hierarchy until the sentinel class is reached
        if (superClass != null && !superClass.equals(sentinel)) {
            result.addAll(getAllDeclaredFields(superClass, sentinel));
        }

        return result;
    }

    /**
     * Same walk as getAllDeclaredFields, applied to methods.
     */
    public static Set<Method> getAllDeclaredMethods(Class<?> clazz, Class<?> sentinel) {
        final Reflector reflector = Util.instance.getReflector();
        final Method[] methods = reflector.getDeclaredMethods(clazz);

        Set<Method> result = new HashSet<>(Arrays.asList(methods));
        final Class<?> superClass = clazz.getSuperclass();

        if (superClass != null && !superClass.equals(sentinel)) {
            result.addAll(getAllDeclaredMethods(superClass, sentinel));
        }

        return result;
    }

    /**
     * The report holds the simple class name, then a FIELDS section of "name (type) = value"
     * lines, then a METHODS section of "returnType name() = result" lines. Line order follows the
     * sets and is not stable. A null object returns null.
     */
    public static String dumpObject(Class<?> sentinel, Object object) {
        if (object == null) {
            return null;
        }

        final Class<?> clazz = object.getClass();
        StringBuilder sb = new StringBuilder();
        sb.append(clazz.getSimpleName());
        sb.append("\n\n");

        sb.append("FIELDS\n\n");
        for (Field field : getAllDeclaredFields(clazz, sentinel)) {
            sb.append(field.getName());
            sb.append(" (");
            sb.append(field.getType());
            sb.append(")");
            sb.append(" = ");

            try {
                field.setAccessible(true);
                // A null field value makes toString throw, so it is printed as null through the
                // catch; read failures also print null.
                sb.append(field.get(object).toString());
            } catch (Exception e) {
                sb.append("null");
            }
            sb.append("\n");
        }

        sb.append("METHODS\n\n");
        for (Method method : getAllDeclaredMethods(clazz, sentinel)) {
            sb.append(method.getReturnType());
            sb.append(" ");
            sb.append(method.getName());
            sb.append("()");
            sb.append(" = ");

            method.getName();

            // Methods named get... or is... are invoked with no arguments; any other method,
            // including one with side effects, is skipped.
            boolean isGetter = method.getName().startsWith("get") || method.getName().startsWith("is");

            String result;
            if (isGetter) {
                try {
                    method.setAccessible(true);
                    // A non-null result is obtained by invoking the method a second time. A getter
                    // that takes parameters throws IllegalArgumentException and is reported as
                    // error.
                    result = method.invoke(object) == null ? "null" : method.invoke(object).toString();
                } catch (Exception e) {
                    result = "error";
                }
            } else {
                result = "skipped";
            }

            sb.append(result);
            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * Looks up the field on clazz alone, not on its superclasses. Returns true once the value is
     * set, and false after logging any lookup, access or type failure.
     */
    public static boolean trySetFieldValue(Class clazz, String fieldName, Object instance, Object value) {
        try {
            Field field = clazz.getDeclaredField(fieldName);

            field.setAccessible(true);
            field.set(instance, value);
            return true;
        } catch (Exception e) {
            Logs.info(TAG, "Error setting field " + fieldName, e);
            return false;
        }
    }
}
