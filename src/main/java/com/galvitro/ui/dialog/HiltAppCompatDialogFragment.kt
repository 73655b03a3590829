package com.galvitro.ui.dialog

import androidx.appcompat.app.AppCompatDialogFragment

/**
 * Base of the app's AppCompat dialogs that Hilt injects (their Hilt_ classes extend it).
 */
abstract class HiltAppCompatDialogFragment : AppCompatDialogFragment()
