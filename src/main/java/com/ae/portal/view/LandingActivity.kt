/*
 * load is the only path forward, and the retry button runs it again after any failure. It fetches
 * the config, then times the domains from the config, and then opens MainActivity on the winner.
 * The coroutine runs in lifecycleScope, so it stops if the activity is destroyed.
 */
package com.ae.portal.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.ae.portal.MainActivity
import com.ae.portal.R
import com.ae.portal.datamodel.fastest
import com.ae.portal.repo.AppRepo
import com.ae.portal.viewmodel.LandingViewModel
import kotlinx.coroutines.launch

/**
 * The launcher: loads the config, times the domains and opens the portal on the fastest one.
 */
class LandingActivity : AppCompatActivity() {
    /**
     * ViewModelProvider returns the same view model across configuration changes.
     */
    private val viewModel: LandingViewModel by lazy {
        ViewModelProvider(this)[LandingViewModel::class.java]
    }
    private lateinit var statusText: TextView
    private lateinit var retryButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landing)
        statusText = findViewById(R.id.landing_status)
        retryButton = findViewById(R.id.landing_retry)
        retryButton.setOnClickListener { load() }
        load()
    }

    private fun load() {
        // Hides retry while a load is running, so a tap cannot start a second one.
        retryButton.visibility = View.GONE
        statusText.setText(R.string.landing_loading)
        lifecycleScope.launch {
            // A false result means the config host answered badly or not at all, so the domains
            // are not timed.
            if (!viewModel.loadConfig()) {
                fail(R.string.landing_no_config)
                return@launch
            }
            // The current time in milliseconds is appended to the check path, so each run asks for
            // a different URL.
            val lines = viewModel.getAutoLinesInfo(AppRepo.dispatchDomainList, AppRepo.checkUrlPath + System.currentTimeMillis())
            val best = lines.fastest()
            // Null means no line qualified, for instance when every domain failed to answer.
            if (best == null) {
                fail(R.string.landing_no_line)
                return@launch
            }
            // The chosen domain must be stored before MainActivity starts, which reads it from
            // AppRepo.
            AppRepo.domainUrl = best.url
            startActivity(Intent(this@LandingActivity, MainActivity::class.java))
            // Finishing removes this screen, so going back does not return to it.
            finish()
        }
    }

    private fun fail(message: Int) {
        statusText.setText(message)
        retryButton.visibility = View.VISIBLE
    }
}
