/*
 * Shows the firmware screen by inflating its view binding, installing the layout's toolbar as the
 * support action bar and enabling the up arrow; it keeps no other state.
 */
package com.galvitro.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galvitro.databinding.ActivityFirmwareBinding

class FirmwareActivity : AppCompatActivity() {
    private lateinit var binding: ActivityFirmwareBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityFirmwareBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.appBar.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
