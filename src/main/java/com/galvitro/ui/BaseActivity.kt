package com.galvitro.ui

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's AppCompat activities that Hilt injects through their Hilt_ class.
 */
abstract class BaseActivity : AppCompatActivity()
