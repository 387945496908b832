/*
 * Provides a single shared front for a key-value store held in native code. String values are
 * written through set and can be read back as strings, booleans, ints or doubles. Keys can be
 * listed, removed one at a time or cleared all at once. The string getters turn a null from native
 * code into an empty string, so a caller cannot tell a missing key from a stored empty value.
 */
package com.base.jninative;

public class MemoryCache {
    // ------ SINGLETON --------------------

    private static final MemoryCache instance = new MemoryCache();

    private MemoryCache() {
    }

    public static MemoryCache getInstance() {
        return instance;
    }

    // ------ JNI --------------------

    public void set(String key, String motion) {
        native_set(key, motion);
    }

    public String getPlanInfo(int index) {
        // Plan entries live under keys formed by appending the index, so index 3 reads the key
        // "PlanInfo3".
        String plan = native_get("PlanInfo" + index);
        if (plan != null) {
            return plan;
        } else {
            return "";
        }
    }

    public void clearMemoryCache() {
        native_clear();
    }

    public String[] getKeyset() {
        return native_get_keys();
    }

    public void removeKey(String key) {
        native_erase(key);
    }

    public String get(String key) {
        String val = native_get(key);
        if (val != null) {
            return val;
        } else {
            return "";
        }
    }

    public boolean get_boolean(String key) {
        return native_get_boolean(key);
    }

    public int get_int(String key) {
        return native_get_int(key);
    }

    public double get_double(String key) {
        return native_get_double(key);
    }

    private static native void native_set(String key, String val);

    private static native double native_get_double(String key);

    private static native int native_get_int(String key);

    private static native boolean native_get_boolean(String key);

    private static native String native_get(String key);

    private static native String[] native_get_keys();

    private static native void native_erase(String key);

    private static native void native_clear();
}
