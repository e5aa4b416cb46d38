/*
 * Lookup contract for classes, single members and declared member arrays; the implementations in
 * this package report a failed lookup by returning null.
 */
package pl.rendator.rfcore.n;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public interface Reflector {
    Class<?> forName(String className);
    Field getDeclaredField(Class<?> type, String fieldName);
    Method getDeclaredMethod(Class<?> type, String methodName, Class<?>... parameterTypes);
    Method[] getDeclaredMethods(Class<?> clazz);
    Field[] getDeclaredFields(Class<?> clazz);
}
