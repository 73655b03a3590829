/*
 * Shows one screen of a step-by-step storage access guide as a Material alert dialog, picked by
 * the StorageGuidanceType given to newInstance. onCreateDialog inflates the layout and adjusts
 * texts, colors, images and visibility for that type, partly through the three private show
 * helpers. It then adds the buttons. Every way of closing reports through the fragment result
 * STORAGE_REQUEST_KEY: the positive button sends true together with the type, while the negative
 * button and cancellation send only false. The binding exists only from onCreateDialog until
 * onDestroyView, so the helpers may run only inside that span.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.bundleNonNull
import com.skydoves.bundler.intentOf
import com.galvitro.R
import com.galvitro.databinding.DialogStorageGuidanceBinding
import com.galvitro.values.StorageGuidanceType

class StorageGuidanceDialog : AppCompatDialogFragment() {
    /**
     * Read lazily from the arguments that newInstance stores under ARG_GUIDANCE_TYPE, so the
     * dialog is meant to be built through newInstance rather than the bare constructor.
     */
    private val guidanceType: StorageGuidanceType by bundleNonNull(ARG_GUIDANCE_TYPE)

    /**
     * Set in onCreateDialog and cleared in onDestroyView; the binding getter throws a
     * NullPointerException if it is read outside that span.
     */
    private var _binding: DialogStorageGuidanceBinding? = null
    private val binding: DialogStorageGuidanceBinding
        get() = _binding!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated with the activity's inflater and no parent, because the view is attached to the
        // dialog later through setView.
        _binding = DialogStorageGuidanceBinding.inflate(requireActivity().layoutInflater)
        // Each branch changes only what differs from the layout's defaults. The step indicator
        // fills in stages: FIRST_STEP colors the first label, SECOND_STEP colors two labels and
        // swaps the step image, and DONE colors all three labels and also replaces the title.
        when (guidanceType) {
            StorageGuidanceType.ROOT -> {
                binding.let {
                    it.introText.text = requireContext().getString(R.string.text_storage_guidance)
                    // ROOT hides the notice block entirely, while ROOT_ERROR below keeps it and
                    // fills it through showNoticeScreen.
                    it.noticeLinear.visibility = View.GONE
                    it.separateView.visibility = View.VISIBLE
                }
            }
            StorageGuidanceType.ROOT_ERROR -> {
                binding.let {
                    it.introText.text = requireContext().getString(R.string.text_storage_guidance)
                    // ROOT_ERROR hides errorOutlineImage rather than the notice block, because the
                    // notice text is set just after.
                    it.errorOutlineImage.visibility = View.GONE
                    it.separateView.visibility = View.VISIBLE
                }
                showNoticeScreen(requireContext().getString(R.string.text_storage_guidance_notice))
            }
            StorageGuidanceType.FIRST_STEP -> {
                binding.let {
                    it.firstStepText.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.colorPrimary,
                            null,
                        ),
                    )
                }
                // Passing true replaces the intro with the step text; the error variants pass
                // false and show a notice instead.
                showStepScreen(isShowIntroText = true)
            }
            StorageGuidanceType.PICTURES_FIRST_SCREEN -> {
                showFolderAccessScreen(isPictures = true, isFirst = true)
            }
            StorageGuidanceType.PICTURES_SECOND_SCREEN -> {
                showFolderAccessScreen(isPictures = true, isFirst = false)
            }
            StorageGuidanceType.PICTURES_ERROR -> {
                binding.let {
                    it.firstStepText.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.colorPrimary,
                            null,
                        ),
                    )
                }
                // The same coloring as FIRST_STEP, but the intro is hidden and the pictures error
                // notice takes its place.
                showStepScreen(isShowIntroText = false)
                showNoticeScreen(requireContext().getString(R.string.text_storage_guidance_error_pictures))
            }
            StorageGuidanceType.SECOND_STEP -> {
                binding.let {
                    it.firstStepText.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.colorPrimary,
                            null,
                        ),
                    )
                    it.secondStepText.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.colorPrimary,
                            null,
                        ),
                    )
                    // The image swap marks the second stage on the step indicator; MOVIES_ERROR
                    // repeats it below.
                    it.guideStepView.setImageResource(R.drawable.ic_check_second_step)
                }
                showStepScreen(isShowIntroText = true)
            }
            StorageGuidanceType.MOVIES_FIRST_SCREEN -> {
                showFolderAccessScreen(isPictures = false, isFirst = true)
            }
            StorageGuidanceType.MOVIES_SECOND_SCREEN -> {
                showFolderAccessScreen(isPictures = false, isFirst = false)
            }
            StorageGuidanceType.MOVIES_ERROR -> {
                binding.let {
                    it.firstStepText.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.colorPrimary,
                            null,
                        ),
                    )
                    it.secondStepText.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.colorPrimary,
                            null,
                        ),
                    )
                    it.guideStepView.setImageResource(R.drawable.ic_check_second_step)
                }
                // The same layout as SECOND_STEP without the intro, followed by the movies error
                // notice.
                showStepScreen(isShowIntroText = false)
                showNoticeScreen(requireContext().getString(R.string.text_storage_guidance_error_movies))
            }
            StorageGuidanceType.DONE -> {
                binding.let {
                    val colorPrimary = ResourcesCompat.getColor(
                        resources,
                        R.color.colorPrimary,
                        null,
                    )
                    it.firstStepText.setTextColor(colorPrimary)
                    it.secondStepText.setTextColor(colorPrimary)
                    it.doneText.setTextColor(colorPrimary)
                    it.titleText.text =
                        requireContext().getString(R.string.text_storage_guidance_done)
                    it.guideStepView.setImageResource(R.drawable.ic_check_done)
                }
                // The intro is hidden here because the title already carries the done text.
                showStepScreen(isShowIntroText = false)
            }
            else -> Unit
        }
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setView(binding.root)
        // For example, PICTURES_FIRST_SCREEN gets the next label, while PICTURES_SECOND_SCREEN,
        // ROOT, ROOT_ERROR and DONE fall to the else branch and get OK.
        builder.setPositiveButton(
            requireContext().getString(
                when (guidanceType) {
                    // These are the types whose positive button leads on to a further screen.
                    StorageGuidanceType.FIRST_STEP,
                    StorageGuidanceType.PICTURES_FIRST_SCREEN,
                    StorageGuidanceType.PICTURES_ERROR,
                    StorageGuidanceType.SECOND_STEP,
                    StorageGuidanceType.MOVIES_FIRST_SCREEN,
                    StorageGuidanceType.MOVIES_ERROR,
                    -> R.string.text_storage_guidance_next

                    else -> R.string.text_general_ok
                },
            ),
        ) { _, _ ->
            // The caller uses the current type to decide the next guidance step
            setFragmentResult(
                STORAGE_REQUEST_KEY,
                bundleOf(
                    STORAGE_ACCESS_KEY to true,
                    STORAGE_GUIDANCE_TYPE_KEY to guidanceType,
                ),
            )
        }
        // DONE offers only OK, so it can close only with true plus the type, or with false through
        // cancellation.
        if (guidanceType != StorageGuidanceType.DONE) {
            // This result carries no guidance type, so a receiver should read
            // STORAGE_GUIDANCE_TYPE_KEY only when access is true.
            builder.setNegativeButton(requireContext().getString(R.string.text_general_cancel)) { _, _ ->
                setFragmentResult(
                    STORAGE_REQUEST_KEY,
                    bundleOf(
                        STORAGE_ACCESS_KEY to false,
                    ),
                )
            }
        }
        // Touches outside the dialog no longer close it, but the back key still cancels it and
        // reaches onCancel.
        return builder.create().apply {
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so that nothing holds the destroyed view tree.
        _binding = null
    }

    /**
     * Button clicks dismiss the dialog without cancelling it, so this runs only for cancellation
     * such as the back key. It posts the same false result as the negative button, so the caller
     * handles both in one way.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        setFragmentResult(
            STORAGE_REQUEST_KEY,
            bundleOf(
                STORAGE_ACCESS_KEY to false,
            ),
        )
    }

    /**
     * Shows the dialog under TAG.
     */
    fun show(manager: FragmentManager) {
        this.show(manager, TAG)
    }

    /**
     * Swaps the storage image for the step indicator. When isShowIntroText is false, the intro
     * view is hidden instead of being given new text.
     */
    private fun showStepScreen(isShowIntroText: Boolean) {
        binding.let {
            it.storageImage.visibility = View.GONE
            it.guideStepLinear.visibility = View.VISIBLE
            if (isShowIntroText) {
                it.introText.text = requireContext().getString(R.string.text_storage_guidance_step)
            } else {
                it.introText.visibility = View.GONE
            }
        }
    }

    /**
     * isPictures chooses between the pictures and movies string and image sets, and isFirst
     * chooses the first or second screen of that set. Both paths also hide the notice block.
     */
    private fun showFolderAccessScreen(isPictures: Boolean, isFirst: Boolean) {
        binding.let {
            if (isPictures) {
                // Joins a numbered prefix string and the folder permission string, with nothing
                // placed between them.
                it.titleText.text = String.format(
                    "%s%s",
                    requireContext().getString(R.string.text_wlan_password_description_no_1),
                    requireContext().getString(R.string.text_storage_guidance_permission_pictures),
                )
                it.noticeLinear.visibility = View.GONE
                if (isFirst) {
                    it.introText.text =
                        requireContext().getString(R.string.text_storage_guidance_pictures_first)
                    it.storageImage.setImageResource(R.drawable.ic_choice_pictures_folder)
                } else {
                    it.introText.text =
                        requireContext().getString(R.string.text_storage_guidance_pictures_second)
                    it.storageImage.setImageResource(R.drawable.ic_pictures_permission_button)
                }
            } else {
                it.titleText.text = String.format(
                    "%s%s",
                    requireContext().getString(R.string.text_wlan_password_description_no_2),
                    requireContext().getString(R.string.text_storage_guidance_permission_movies),
                )
                it.noticeLinear.visibility = View.GONE
                if (isFirst) {
                    it.introText.text =
                        requireContext().getString(R.string.text_storage_guidance_movies_first)
                    it.storageImage.setImageResource(R.drawable.ic_choice_movies_folder)
                } else {
                    it.introText.text =
                        requireContext().getString(R.string.text_storage_guidance_movies_second)
                    it.storageImage.setImageResource(R.drawable.ic_movies_permission_button)
                }
            }
        }
    }

    /**
     * Makes the notice block visible again, which undoes any earlier GONE applied to it for the
     * same type.
     */
    private fun showNoticeScreen(text: String) {
        binding.let {
            it.noticeLinear.visibility = View.VISIBLE
            it.noticeText.text = text
        }
    }

    companion object {
        /**
         * Built from the class's simple name; show uses it as the fragment tag.
         */
        val TAG: String = StorageGuidanceDialog::class.java.simpleName
        /**
         * Shared request key for all three results; a receiver must listen on this key.
         */
        const val STORAGE_REQUEST_KEY = "storageRequestKey"
        const val STORAGE_ACCESS_KEY = "storageAccessKey"
        const val STORAGE_GUIDANCE_TYPE_KEY = "storageGuidanceTypeKey"
        const val ARG_GUIDANCE_TYPE = "argGuidanceType"

        fun newInstance(
            guidanceType: StorageGuidanceType,
        ): StorageGuidanceDialog {
            // The Bundle of an intent's extras becomes the fragment arguments, which the
            // guidanceType delegate reads back.
            return StorageGuidanceDialog().apply {
                arguments = intentOf {
                    +(ARG_GUIDANCE_TYPE to guidanceType)
                }.extras
            }
        }
    }
}
