/*
 * Edits a pair of time-shift intervals with two number pickers inside a preference dialog.
 * newInstance stores the preference key and the current TimeShiftObject in the arguments, and
 * onBindDialogView reads that object back to preset both pickers. On confirm, onDialogClosed
 * builds a new object from the picker values and offers it to the preference's change listener. If
 * the listener accepts it, the object is handed to the preference's save.
 */
package com.galvitro.ui.settings.dialog

import android.view.View
import androidx.preference.PreferenceDialogFragmentCompat
import com.skydoves.bundler.bundleNonNull
import com.skydoves.bundler.intentOf
import com.galvitro.databinding.PreferenceTimeShiftIntervalBinding
import com.galvitro.thetalibrary.objects.TimeShiftObject
import com.galvitro.thetalibrary.values.TimeShift

class TimeShiftIntervalPreferenceDialogFragment : PreferenceDialogFragmentCompat() {

    companion object {
        private const val ARG_TIME_SHIFT_OBJECT = "timeShiftObject"

        fun newInstance(key: String, timeShiftObject: TimeShiftObject): TimeShiftIntervalPreferenceDialogFragment =
            TimeShiftIntervalPreferenceDialogFragment().apply {
                // The base dialog fragment uses "key" to look up its preference, so it must match
                // that preference's key.
                arguments = intentOf {
                    +("key" to key)
                    +(ARG_TIME_SHIFT_OBJECT to timeShiftObject)
                }.extras
            }
    }

    private lateinit var binding: PreferenceTimeShiftIntervalBinding
    private val timeShift: TimeShiftObject by bundleNonNull(ARG_TIME_SHIFT_OBJECT)

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)
        binding = PreferenceTimeShiftIntervalBinding.bind(view)
        // Both intervals must be non-null by now; otherwise the !! throws while the dialog view is
        // bound.
        val firstIntervalValue = timeShift.firstInterval!!
        val secondIntervalValue = timeShift.secondInterval!!
        val secondIntervalValueList = makeIntervalValueList(true)
        val thirdIntervalValueList = makeIntervalValueList(false)
        binding.firstIntervalPicker.apply {
            minValue = 0
            maxValue = secondIntervalValueList.size - 1
            displayedValues = secondIntervalValueList.toTypedArray()
            // The value is set after the range, so it falls within 0..10; labels are indexed from
            // minValue 0, so value 3 shows "3".
            value = firstIntervalValue
        }

        binding.secondIntervalPicker.apply {
            minValue = 1
            // maxValue is size rather than size - 1 because this range starts at 1: ten labels
            // cover 1..10, and value 4 shows the label at index 3, "4".
            maxValue = thirdIntervalValueList.size
            displayedValues = thirdIntervalValueList.toTypedArray()
            value = secondIntervalValue
        }
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val timeShiftObject = TimeShift.getInstance(
                binding.firstIntervalPicker.value,
                binding.secondIntervalPicker.value
            )
            val dialogPreference = timeShiftIntervalDialogPreference
            // The change listener can veto the new value; save runs only when it returns true.
            if (dialogPreference.callChangeListener(timeShiftObject)) {
                dialogPreference.save(timeShiftObject)
            }
        }
    }

    private val timeShiftIntervalDialogPreference: TimeShiftIntervalDialogPreference
        get() = preference as TimeShiftIntervalDialogPreference

    // Values 0..10 for the first interval, 1..10 for the second
    private fun makeIntervalValueList(isFirst: Boolean): MutableList<String> {
        val list: MutableList<String> = ArrayList()
        for (i in (if (isFirst) 0 else 1) until 11) {
            list.add(i.toString())
        }
        return list
    }
}
