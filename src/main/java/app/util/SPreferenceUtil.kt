/*
 * Wraps one SharedPreferences file with typed get and put calls and keeps one wrapper per file
 * name in a shared map. getInstance finds or creates the wrapper. Each put takes a fresh editor,
 * writes one value and saves it at once through applyToEditor, so calls are never batched. Reads
 * go straight to the SharedPreferences object.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import java.util.concurrent.ConcurrentHashMap

class SPreferenceUtil(context: Context, fileName: String = DEFAULT_SUFFIX) {

    /**
     * The default suffix selects the app's default preferences; any other name is appended to the
     * package name, so package com.example.app with _User gives the file com.example.app_User.
     */
    private var sharedPreference: SharedPreferences =
        if (DEFAULT_SUFFIX == fileName) {
            PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
        } else {
            context.applicationContext.getSharedPreferences(
                context.packageName + fileName,
                Context.MODE_PRIVATE
            )
        }

    /**
     * Each read of this property returns a new editor, so changes made through one access are
     * saved only if that same editor is passed to applyToEditor.
     */
    val editor: SharedPreferences.Editor
            get() = sharedPreference.edit()

    fun applyToEditor(editor: SharedPreferences.Editor) {
        try {
            // Above API 16 apply writes to disk in the background; older levels commit
            // synchronously. Exceptions and errors are only printed, never rethrown, so a failed
            // save is silent to the caller.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                editor.apply()
            } else {
                editor.commit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }

    }

    fun putBoolean(pKey: String, pValue: Boolean) {
        // Puts are serialized on LOCK, which is shared by every instance and not only by wrappers
        // for the same file.
        synchronized(LOCK) { applyToEditor(editor.putBoolean(pKey, pValue)) }
    }

    fun putInt(pKey: String, pValue: Int) {
        synchronized(LOCK) { applyToEditor(editor.putInt(pKey, pValue)) }
    }

    fun putFloat(pKey: String, pValue: Float) {
        synchronized(LOCK) { applyToEditor(editor.putFloat(pKey, pValue)) }
    }

    fun putLong(pKey: String, pValue: Long) {
        synchronized(LOCK) { applyToEditor(editor.putLong(pKey, pValue)) }
    }

    fun putString(pKey: String, pValue: String?) {
        synchronized(LOCK) { applyToEditor(editor.putString(pKey, pValue)) }
    }

    fun getInt(pKey: String, pDefValue: Int): Int {
        return sharedPreference.getInt(pKey, pDefValue)
    }

    fun getBoolean(pKey: String, pDefValue: Boolean): Boolean {
        return sharedPreference.getBoolean(pKey, pDefValue)
    }

    fun getFloat(pKey: String, pDefValue: Float): Float {
        return sharedPreference.getFloat(pKey, pDefValue)
    }

    fun getLong(pKey: String, pDefValue: Long): Long {
        return sharedPreference.getLong(pKey, pDefValue)
    }

    fun getString(pKey: String, pDefValue: String?): String? {
        return sharedPreference.getString(pKey, pDefValue)
    }

    fun remove(pKey: String) {
        applyToEditor(editor.remove(pKey))
    }

    fun contains(pKey: String): Boolean {
        return sharedPreference.contains(pKey)
    }

    companion object {
        val TAG: String = SPreferenceUtil::class.java.simpleName
        private const val DEFAULT_SUFFIX = "_Default"
        const val SP_DEVICE_FILE_NAME = "_Device"
        const val SP_LOC_FILE_NAME = "_Location"
        const val SP_USER_FILE_NAME = "_User"
        const val SP_GPU_FILE_NAME = "_GPU"

        private val LOCK = ByteArray(0)
        /**
         * Cache keyed by file name. The getInstance without a name stores under the default
         * suffix, so it returns the same object as getInstance called with "_Default".
         */
        private val instances: ConcurrentHashMap<String, SPreferenceUtil> = ConcurrentHashMap()

        @JvmStatic
        fun getInstance(pContext: Context): SPreferenceUtil {
            var instance = instances[DEFAULT_SUFFIX]
            if (null == instance) {
                // The wrapper is built with the application context, so the cached object holds
                // that rather than the caller's context.
                instance = synchronized(SPreferenceUtil::class) {
                    val created = SPreferenceUtil(pContext.applicationContext)
                    instances[DEFAULT_SUFFIX] = created
                    created
                }
            }
            return instance
        }

        @JvmStatic
        fun getInstance(pContext: Context, pFileName: String): SPreferenceUtil {
            var instance = instances[pFileName]
            if (null == instance) {
                instance = synchronized(SPreferenceUtil::class) {
                    val created = SPreferenceUtil(pContext.applicationContext, pFileName)
                    instances[pFileName] = created
                    created
                }
            }
            return instance
        }
    }

}
