/*
 * Reports the consent choice to its caller through the activity result. The result is set to
 * canceled before any button is pressed, so back or any other exit reads as a refusal. Only the
 * agree button stores consent and switches the result to RESULT_OK; both buttons then close the
 * screen.
 */
package com.example.aibenchmark.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.util.BenchmarkStateHolder
import com.example.aibenchmark.R
import com.example.aibenchmark.base.BaseActivity

/**
 * Asks for consent to collect data (GDPR). Agree stores it and answers RESULT_OK; refuse, or
 * leaving, answers RESULT_CANCELED.
 */
class GDPRActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gdpr)
        setResult(Activity.RESULT_CANCELED)
        findViewById<View>(R.id.gdpr_agree).setOnClickListener(this)
        findViewById<View>(R.id.gdpr_refuse).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        if (view.id == R.id.gdpr_agree) {
            BenchmarkStateHolder.setCollectData(this, true)
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    companion object {
        fun getStartIntent(context: Context): Intent = Intent(context, GDPRActivity::class.java)
    }
}
