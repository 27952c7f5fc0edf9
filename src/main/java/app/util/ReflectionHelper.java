package app.util;

import android.text.TextUtils;

import androidx.collection.LruCache;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public class ReflectionHelper {
    private static final String TAG = ReflectionHelper.class.getSimpleName();
    private static final int CLASS_CACHE_SIZE = 12;
    /** Class类缓存 */
    private static volatile LruCache<String, Class<?>> sClassCache = null;
    /**
     * Each lock guards both the lazy creation of its cache and every insert into it. Reads on a
     * hit take no lock.
     */
    private static final byte[] sClassLock = new byte[0];
    /**
     * Capacities: classes 12, constructors 12 × 1.5 = 18, fields and methods 16 × 1.5 = 24.
     */
    private static final int CONSTRUCTOR_CACHE_SIZE = Math.round(12 * 1.5f);
    /** 构造方法缓存 */
    private static volatile LruCache<String, Constructor<?>> sConstructorCache = null;
    private static final byte[] sConstructorLock = new byte[0];
    private static final int FIELD_CACHE_SIZE = Math.round(16 * 1.5f);
    /** 字段缓存 */
    private static volatile LruCache<String, Field> sFieldCache = null;
    private static final byte[] sFieldLock = new byte[0];
    private static final int METHOD_CACHE_SIZE = Math.round(16 * 1.5f);
    /** 方法缓存 */
    private static volatile LruCache<String, Method> sMethodCache = null;
    private static final byte[] sMethodLock = new byte[0];

    /** Class */
    private Class<?> mClass;

    /**
     * 设置为Class名(反射用)
     * @param className Class名
     * @return this
     * @throws ClassNotFoundException
     */
    public ReflectionHelper onClassName(String className) throws ClassNotFoundException {
        this.mClass = forName(className);
        return this;
    }

    /**
     * 设置为Class(反射用)
     * @param cls Class
     * @return this
     */
    public ReflectionHelper onClass(Class<?> cls) {
        this.mClass = cls;
        return this;
    }

    /**
     * 实例化一个对象(不带参数的反射用)
     * @param <T>
     * @return mClass的对象
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public <T> T newInstance() throws IllegalAccessException, InstantiationException {
        // The target class must be set with onClass or onClassName first; every instance call
        // checks this.
        if (this.mClass == null)
            throw new IllegalStateException("mClass is null, did you call on() method first?");
        return (T) this.mClass.newInstance();
    }

    /**
     * 实例化一个对象(带参数的反射用)
     * @param args Object构造方法的参数(类型自动推导,允许为null)
     * @param <T>
     * @return mClass的对象
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws InstantiationException
     */
    public <T> T newInstance(Object... args) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException, InstantiationException {
        // Parameter types come from each argument's runtime class, so each element must be
        // non-null. The lookup is exact: an Integer argument looks for an Integer parameter, not
        // int, and a subclass argument does not match a supertype parameter. A null array passes
        // null types, which the lookup treats as no parameters.
        Class<?>[] types;
        if (args == null) types = null;
        else {
            types = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                types[i] = args[i].getClass();
            }
        }
        return newInstanceWithTypes(types, args);
    }

    /**
     * 实例化一个对象(带参数的反射用)
     * @param args Object构造方法的参数(类型声明)
     * @param types Object构造方法的参数类型
     * @param <T>
     * @return mClass的对象
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws InstantiationException
     */
    public <T> T newInstanceWithTypes(Class<?>[] types, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException,
            InstantiationException {
        if (this.mClass == null)
            throw new IllegalStateException("mClass is null, did you call on() method first?");
        // getConstructor looks only at public constructors; the cached constructor has already
        // been made accessible.
        return (T) getConstructor(this.mClass, types).newInstance(args);
    }

    /**
     * 获取字段值(实例反射用)
     * @param fieldName 字段名
     * @param object mClass的对象
     * @param <T>
     * @return 字段值
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    public <T> T getField(String fieldName, Object object) throws NoSuchFieldException, IllegalAccessException {
        if (this.mClass == null)
            throw new IllegalStateException("mClass is null, did you call on() method first?");
        // With a null object this works only for static fields; Field.get on an instance field
        // needs an instance of mClass.
        Field field = getField(this.mClass, fieldName);
        return (T) field.get(object);
    }

    /**
     * 获取字段值(静态字段反射用)
     * @param fieldName 字段名
     * @param <T>
     * @return 字段值
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    public <T> T getField(String fieldName) throws NoSuchFieldException, IllegalAccessException {
        return getField(fieldName, null);
    }

    /**
     * 设置字段值(实例反射用)
     * @param fieldName 字段名
     * @param object mClass的对象
     * @param value 要设置的值
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    public void setField(String fieldName, Object object, Object value) throws NoSuchFieldException, IllegalAccessException {
        if (this.mClass == null)
            throw new IllegalStateException("mClass is null, did you call on() method first?");
        Field field = getField(this.mClass, fieldName);
        field.set(object, value);
    }

    /**
     * 设置字段值(静态字段反射用)
     * @param fieldName 字段名
     * @param value 要设置的值
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    public void setField(String fieldName, Object value) throws NoSuchFieldException, IllegalAccessException {
        setField(fieldName, null, value);
    }

    /**
     * 调用方法(实例反射用)
     * @param methodName 方法名
     * @param object mClass的对象
     * @param args 方法的参数(类型自动推导,允许为null)
     * @param <T>
     * @return 方法的返回值
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public <T> T callMethod(String methodName, Object object, Object... args) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // Same type inference as newInstance: non-null elements, exact runtime classes.
        Class<?>[] types;
        if (args == null) types = null;
        else {
            types = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                types[i] = args[i].getClass();
            }
        }
        return callMethodWithTypes(methodName, types, object, args);
    }

    /**
     * 调用方法(实例反射用)
     * @param methodName 方法名
     * @param types 方法的参数类型
     * @param object mClass的对象
     * @param args 方法的参数
     * @param <T>
     * @return 方法的返回值
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public <T> T callMethodWithTypes(String methodName, Class<?>[] types, Object object, Object... args) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (this.mClass == null)
            throw new IllegalStateException("mClass is null, did you call on() method first?");
        Method m = getMethod(this.mClass, methodName, types);
        return (T) m.invoke(object, args);
    }

    /**
     * 调用静态方法(静态方法反射用)
     * @param methodName 方法名
     * @param args 方法的参数(类型自动推导,允许为null)
     * @param <T>
     * @return 方法的返回值
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public <T> T callStaticMethod(String methodName, Object... args) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        return callMethod(methodName, null, args);
    }

    /**
     * 调用静态方法(静态方法反射用)
     * @param methodName 方法名
     * @param types 方法的参数类型
     * @param args 方法的参数
     * @param <T>
     * @return 方法的返回值
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public <T> T callStaticMethodWithTypes(String methodName, Class<?>[] types, Object... args) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        return callMethodWithTypes(methodName, types, null, args);
    }

    /**
     * 获取Class对象
     * @param className 类全名
     * @return Clas对象
     * @throws ClassNotFoundException
     */
    public static Class<?> forName(String className)
            throws ClassNotFoundException {

        // Double-checked: the lock is taken only on a miss. If Class.forName throws, nothing is
        // cached and the next call tries again.
        if (classCache().get(className) == null) {
            synchronized (sClassLock) {
                if (classCache().get(className) == null) {
                    classCache().put(className, Class.forName(className));
                }
            }
        }
        return classCache().get(className);
    }

    /**
     * 获取构造方法对象
     * @param clazz Class对象
     * @param types 参数类型
     * @return 构造方法对象
     * @throws NoSuchMethodException
     */
    public static Constructor<?> getConstructor(Class<?> clazz, Class<?>... types)
            throws NoSuchMethodException {

        // Key example: a String constructor taking an int gives "class
        // java.lang.String$Constructor#int".
        String cacheKey = buildCacheKey(clazz, "Constructor", types);

        if (constructorCache().get(cacheKey) == null) {
            synchronized (sConstructorLock) {
                if (constructorCache().get(cacheKey) == null) {
                    Constructor<?> constructor = clazz.getConstructor(types);
                    constructor.setAccessible(true);
                    constructorCache().put(cacheKey, constructor);
                }
            }
        }
        return constructorCache().get(cacheKey);
    }

    /**
     * 获取字段对象
     * @param clazz
     * @param fieldName
     * @return 字段对象
     * @throws NoSuchFieldException
     */
    public static Field getField(Class<?> clazz, String fieldName)
            throws NoSuchFieldException {

        String cacheKey = buildCacheKey(clazz, fieldName);

        if (fieldCache().get(cacheKey) == null) {
            synchronized (sFieldLock) {
                if (fieldCache().get(cacheKey) == null) {
                    Field f = null;
                    try {
                        // Public fields, including inherited ones, are tried first. Otherwise only
                        // fields declared on clazz itself are searched, so a non-public field of a
                        // superclass is not found.
                        f = clazz.getField(fieldName);
                    } catch (NoSuchFieldException e) {
                        f = clazz.getDeclaredField(fieldName);
                    }
                    f.setAccessible(true);
                    fieldCache().put(cacheKey, f);
                }
            }
        }
        return fieldCache().get(cacheKey);
    }

    /**
     * 获取方法对象
     * @param clazz
     * @param methodName
     * @param types
     * @return 方法对象
     * @throws NoSuchMethodException
     */
    public static Method getMethod(Class<?> clazz, String methodName, Class<?>... types)
            throws NoSuchMethodException {

        String cacheKey = buildCacheKey(clazz, methodName, types);

        if (methodCache().get(cacheKey) == null) {
            synchronized (sMethodLock) {
                if (methodCache().get(cacheKey) == null) {
                    Method m = null;
                    try {
                        // Same order as for fields: public methods including inherited ones, then
                        // methods declared on clazz only. Parameter types must match exactly.
                        m = clazz.getMethod(methodName, types);
                    } catch (NoSuchMethodException e) {
                        m = clazz.getDeclaredMethod(methodName, types);
                    }
                    m.setAccessible(true);
                    methodCache().put(cacheKey, m);
                }
            }
        }
        return methodCache().get(cacheKey);
    }

    //***************************************     private     ****************************************

    private static LruCache<String, Class<?>> classCache() {
        // Created lazily under the same lock that guards inserts into this cache. The volatile
        // field makes the finished cache visible to threads that skip the lock.
        if (sClassCache == null) {
            synchronized (sClassLock) {
                if (sClassCache == null) {
                    sClassCache = new LruCache<>(CLASS_CACHE_SIZE);
                }
            }
        }
        return sClassCache;
    }

    private static LruCache<String, Constructor<?>> constructorCache() {
        if (sConstructorCache == null) {
            synchronized (sConstructorLock) {
                if (sConstructorCache == null) {
                    sConstructorCache = new LruCache<>(CONSTRUCTOR_CACHE_SIZE);
                }
            }
        }
        return sConstructorCache;
    }

    private static LruCache<String, Field> fieldCache() {
        if (sFieldCache == null) {
            synchronized (sFieldLock) {
                if (sFieldCache == null) {
                    sFieldCache = new LruCache<>(FIELD_CACHE_SIZE);
                }
            }
        }
        return sFieldCache;
    }

    private static LruCache<String, Method> methodCache() {
        if (sMethodCache == null) {
            synchronized (sMethodLock) {
                if (sMethodCache == null) {
                    sMethodCache = new LruCache<>(METHOD_CACHE_SIZE);
                }
            }
        }
        return sMethodCache;
    }

    /**
     * 构建缓存Key
     * @param clazz
     * @param extra
     * @param types
     * @return 构建好的Key
     */
    private static String buildCacheKey(Class<?> clazz, String extra, Class<?>... types)
    {
        // Empty and null types both leave out the '#' part, so a zero-argument lookup has the same
        // key either way. A field and a zero-argument method with the same name share a key
        // string, but they live in separate caches.
        StringBuilder ret = new StringBuilder(clazz.toString());

        if (!TextUtils.isEmpty(extra)) {
            ret.append('$').append(extra);
        }
        if (types != null) {
            for (Class<?> type : types) {
                ret.append('#').append(String.valueOf(type));
            }
        }
        return ret.toString();
    }
}
