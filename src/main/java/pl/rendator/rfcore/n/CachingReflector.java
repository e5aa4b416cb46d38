/*
 * Wraps another Reflector and memoizes its single-member lookups: a class by name, a field by
 * owner and name, and a method by owner, name and parameter types. Each lookup goes through
 * getOrCompute, which checks the map first, calls the delegate only on a miss, and stores whatever
 * came back. The delegate is fixed at construction and injected under the name SIMPLE. The bulk
 * getDeclaredMethods and getDeclaredFields calls bypass the maps.
 */
package pl.rendator.rfcore.n;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Caches classes, fields and methods looked up by reflection.
 */
@Singleton
class CachingReflector implements Reflector {
    private final Reflector delegate;
    private final Map<CacheKey, Method> methodCache;
    private final Map<CacheKey, Field> fieldCache;
    private final Map<String, Class<?>> classCache;

    /**
     * Key for a member: owner class, name and parameter type list. Equality compares the arrays
     * element by element, so two separately built arrays with the same types match.
     */
    private static class CacheKey {
        private final Class<?> ownerClass;
        private final String memberName;
        private final Class[] parameterTypes;

        private CacheKey(Class<?> ownerClass, String memberName, Class[] parameterTypes) {
            this.ownerClass = ownerClass;
            this.memberName = memberName;
            this.parameterTypes = parameterTypes;
        }

        private static int hashAll(Object... objects) {
            return Arrays.hashCode(objects);
        }

        private static boolean safeEquals(Object a, Object b) {
            return a == b || a != null && a.equals(b);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final CacheKey cacheKey = (CacheKey) o;
            return safeEquals(ownerClass, cacheKey.ownerClass)
                            && safeEquals(memberName, cacheKey.memberName)
                            && Arrays.equals(parameterTypes, cacheKey.parameterTypes);
        }

        @Override
        public int hashCode() {
            // Combines owner and name through Arrays.hashCode, then folds in the array's content
            // hash, which keeps hashCode consistent with equals on array contents.
            return hashAll(ownerClass, memberName) * 31 + Arrays.hashCode(parameterTypes);
        }
    }

    @Inject
    public CachingReflector(@Named("SIMPLE") Reflector delegate) {
        this.delegate = delegate;
        methodCache = new HashMap<>();
        fieldCache = new HashMap<>();
        classCache = new HashMap<>();
    }

    private <K, V> V getOrCompute(
            Map<K, V> cache,
            K key,
            ValueLoader<K, V> valueLoader) {
        // Uses containsKey rather than a null check on get, so a lookup that returned null is also
        // remembered and the delegate is not asked again for that key.
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        V value = valueLoader.apply(key);
        cache.put(key, value);
        return value;
    }

    private Field lookupField(Class type, String fieldName, CacheKey key) {
        return delegate.getDeclaredField(type, fieldName);
    }

    private Method lookupMethod(Class type, String methodName, Class[] parameterTypes, CacheKey key) {
        return delegate.getDeclaredMethod(type, methodName, parameterTypes);
    }

    private Class lookupClass(String className) {
        return delegate.forName(className);
    }
    private CacheKey newCacheKey(Class<?> type, String name, Class<?>... parameterTypes) {
        return new CacheKey(type, name, parameterTypes);
    }

    @Override
    public Class<?> forName(String className) {
        // The first call for a name goes to the delegate; later calls with an equal string return
        // the stored Class, or the stored null.
        return getOrCompute(classCache, className, cName -> lookupClass(cName));
    }

    @Override
    public Field getDeclaredField(Class<?> type, String fieldName) {
        // Fields are keyed with an empty parameter array. They share no map with methods, so a
        // field and a method with the same name never collide.
        return getOrCompute(fieldCache, newCacheKey(type, fieldName), key -> lookupField(type, fieldName, key));
    }

    @Override
    public Method getDeclaredMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        // Example: two calls with (Foo.class, "bar", int.class) build equal keys, so the delegate
        // runs once and the second call returns the same Method.
        return getOrCompute(methodCache, newCacheKey(type, name, parameterTypes), key -> lookupMethod(type, name, parameterTypes, key));
    }

    @Override
    public Method[] getDeclaredMethods(Class<?> clazz) {
        // Not cached: each call goes straight to the delegate.
        return delegate.getDeclaredMethods(clazz);
    }

    @Override
    public Field[] getDeclaredFields(Class<?> clazz) {
        return delegate.getDeclaredFields(clazz);
    }

    public interface ValueLoader<T, R> {
        R apply(T t);
    }
}
