package com.example.aibenchmark.base

import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity

/**
 * The app's screens; those with an action bar show their title there and go back with its up
 * arrow.
 */
open class BaseActivity : AppCompatActivity() {

    open fun initToolbar() {
        supportActionBar?.setDisplayShowTitleEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
