/*
 * Declares a plain Activity subclass that holds only a tag built from its simple class name.
 */
package com.example.aibenchmark.push

import android.app.Activity

class PushNotifyClickActivity : Activity() {
    companion object {
        val TAG: String = PushNotifyClickActivity::class.java.simpleName
    }
}
