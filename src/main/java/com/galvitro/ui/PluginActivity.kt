/*
 * Hosts one web-view fragment in the container and gives the action bar an up arrow that closes
 * the screen. The fragment is added only on first creation, because after recreation the fragment
 * manager restores the existing one itself.
 */
package com.galvitro.ui

import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import com.galvitro.R
import com.galvitro.databinding.ActivityPluginBinding
import com.galvitro.ui.plugin.PluginViewModel
import com.galvitro.ui.web.PluginWebViewFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class PluginActivity : Hilt_PluginActivity() {

    private lateinit var binding: ActivityPluginBinding

    private val viewModel: PluginViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPluginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Skipping this on restore keeps the restored fragment and its state instead of swapping
        // in a fresh instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, PluginWebViewFragment.newInstance())
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow finishes this activity rather than navigating to a declared parent, so
            // it behaves like back.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
