/*
 * Exposes the hidden android.os.SystemProperties through reflection, so callers can read typed
 * values, set a value or register a change callback. Each public method first calls
 * ensureInitialized to look up the class and its Method objects, then invokes the matching Method
 * if it was found. Any exception is printed and the method returns the caller's default (or its
 * starting value), so failures never reach the caller. The class and Method references are plain
 * shared statics with no locking.
 */
package app.util;

import java.lang.reflect.Method;

public class SystemProp {

    private static Class<?> sSystemPropertiesClass = null;
    private static Method sGetMethod = null;
    private static Method sGetStringMethod = null;
    private static Method sGetIntMethod = null;
    private static Method sGetLongMethod = null;
    private static Method sGetBooleanMethod = null;
    private static Method sSetMethod = null;
    private static Method sAddChangeCallbackMethod = null;

    /**
     * The class is looked up only until it is found, but every call repeats all seven method
     * lookups and overwrites the fields; a lookup that fails keeps the field's earlier value.
     * Returns whether the class is known.
     */
    private static boolean ensureInitialized() {
        if (sSystemPropertiesClass == null) {
            try {
                // If this fails the field stays null, so the getMethod calls below throw; that
                // exception reaches the public caller's catch, which keeps the default.
                sSystemPropertiesClass = Class.forName("android.os.SystemProperties");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            sGetMethod = sSystemPropertiesClass.getMethod("get", new Class[]{String.class});
        } catch (NoSuchMethodException e) {
        }

        try {
            sGetStringMethod = sSystemPropertiesClass.getMethod("get",
                    new Class[]{String.class, String.class});
        } catch (NoSuchMethodException e) {
        }

        try {
            sGetIntMethod = sSystemPropertiesClass.getMethod("get",
                    new Class[]{String.class, int.class});
        } catch (NoSuchMethodException e) {
        }

        try {
            sGetLongMethod = sSystemPropertiesClass.getMethod("get",
                    new Class[]{String.class, long.class});
        } catch (NoSuchMethodException e) {
        }

        try {
            sGetBooleanMethod = sSystemPropertiesClass.getMethod("get",
                    new Class[]{String.class, boolean.class});
        } catch (NoSuchMethodException e) {
        }

        try {
            sSetMethod = sSystemPropertiesClass.getMethod("set",
                    new Class[]{String.class, String.class});
        } catch (NoSuchMethodException e) {
        }

        try {
            sAddChangeCallbackMethod = sSystemPropertiesClass.getMethod("addChangeCallback",
                    new Class[]{Runnable.class});
        } catch (NoSuchMethodException e) {
        }
        return sSystemPropertiesClass != null;
    }

    public static String get(String key) {
        String ret = "";
        try {
            // The methods are static, so invoke ignores the receiver passed here.
            if (ensureInitialized() && sGetMethod != null) ret = (String) sGetMethod.invoke(sSystemPropertiesClass, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String get(String key, String def) {
        String ret = def;
        try {
            if (ensureInitialized() && sGetStringMethod != null) ret = (String) sGetStringMethod.invoke(sSystemPropertiesClass, key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static int getInt(String key, int def) {
        int ret = def;
        try {
            // The result is unboxed from Integer; if the lookup or the call fails, ret keeps def.
            if (ensureInitialized() && sGetIntMethod != null) ret = (Integer) sGetIntMethod.invoke(sSystemPropertiesClass, key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static long getLong(String key, long def) {
        long ret = def;
        try {
            if (ensureInitialized() && sGetLongMethod != null) ret = (Long) sGetLongMethod.invoke(sSystemPropertiesClass, key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean getBoolean(String key, boolean def) {
        boolean ret = def;
        try {
            if (ensureInitialized() && sGetBooleanMethod != null) ret = (Boolean) sGetBooleanMethod.invoke(sSystemPropertiesClass, key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static void set(String key, String val) {
        try {
            // Returns nothing, so a failed set is only printed and the caller is not told.
            if (ensureInitialized() && sSetMethod != null) sSetMethod.invoke(sSystemPropertiesClass, key, val);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addChangeCallback(Runnable callBack) {
        try {
            if (ensureInitialized() && sAddChangeCallbackMethod != null) sAddChangeCallbackMethod.invoke(sSystemPropertiesClass, callBack);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
