/*
 * Edits a water housing setting in a preference dialog made of one switch and two radio buttons.
 * The controls start from a WaterHousingObject passed in the fragment arguments. When the dialog
 * is confirmed, their states become a WaterHousing value that goes to the owning preference.
 * Instances should come from newInstance so that both arguments exist. onBindDialogView sets the
 * binding that onDialogClosed later reads.
 */
package com.galvitro.ui.settings.dialog

import android.view.View
import androidx.preference.PreferenceDialogFragmentCompat
import com.skydoves.bundler.Bundler
import com.skydoves.bundler.bundleNonNull
import com.galvitro.databinding.PreferenceWaterHousingBinding
import com.galvitro.thetalibrary.objects.WaterHousingObject
import com.galvitro.thetalibrary.values.WaterHousing

class WaterHousingPreferenceDialogFragment : PreferenceDialogFragmentCompat() {
    companion object {
        private const val ARG_WATER_HOUSING_OBJECT = "waterHousingObject"

        /**
         * Puts the preference key under "key", which the base dialog class uses to find its
         * preference, and puts the object that seeds the controls under its own argument.
         */
        fun newInstance(key: String, waterHousingObject: WaterHousingObject) = WaterHousingPreferenceDialogFragment().apply {
            arguments = Bundler().apply {
                +("key" to key)
                +(ARG_WATER_HOUSING_OBJECT to waterHousingObject)
            }.intent.extras
        }
    }

    /**
     * Casting fails with ClassCastException if the key points at a different preference type.
     */
    private val waterHousingDialogPreference: WaterHousingDialogPreference
        get() = preference as WaterHousingDialogPreference

    // Read lazily from the fragment arguments; the argument must be present.
    private val waterHousing: WaterHousingObject by bundleNonNull(ARG_WATER_HOUSING_OBJECT)

    private lateinit var binding: PreferenceWaterHousingBinding

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)
        binding = PreferenceWaterHousingBinding.bind(view)

        binding.waterHousingSwitch.run {
            isChecked = waterHousing.waterHousing
            // The radios follow the switch: they are disabled while it is off, both at first bind
            // and after every toggle.
            binding.underWaterRadio.isEnabled = isChecked
            binding.landRadio.isEnabled = isChecked
            setOnCheckedChangeListener { _, checked ->
                binding.underWaterRadio.isEnabled = checked
                binding.landRadio.isEnabled = checked
            }
        }
        // Radio state is restored whatever the switch says, so a disabled radio can still appear
        // checked.
        binding.underWaterRadio.isChecked = waterHousing.underWater
        binding.landRadio.isChecked = waterHousing.land
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val value = WaterHousing.getInstance(
                binding.waterHousingSwitch.isChecked,
                binding.underWaterRadio.isChecked,
                binding.landRadio.isChecked
            )
            waterHousingDialogPreference.let {
                // The value is saved only if the change listener accepts it.
                if (it.callChangeListener(value)) {
                    it.save(value)
                }
            }
        }
    }
}
