/*
 * Displays one license: it takes a file path from the navigation arguments, shows the file's base
 * name with underscores as spaces as the title, and reads the same-named file under the license
 * folder of the app assets as the body. The asset manager is injected, and the view binding lives
 * only between onCreateView and onDestroyView.
 */
package com.galvitro.ui.version

import android.content.res.AssetManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.fragment.navArgs

import com.galvitro.databinding.FragmentAppLicenseBinding

import dagger.hilt.android.AndroidEntryPoint

import java.io.File

import javax.inject.Inject

@AndroidEntryPoint
class AppLicenseFragment : Hilt_AppLicenseFragment() {

    private var _binding: FragmentAppLicenseBinding? = null
    private val binding: FragmentAppLicenseBinding get() = _binding!!

    @Inject
    lateinit var assetManager: AssetManager

    private val args: AppLicenseFragmentArgs by navArgs()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAppLicenseBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the name part of the argument is used later, so any directory in the given path is
        // dropped before the asset lookup.
        val licenseFile = File(args.licenseFile)
        val licenseTitle = licenseFile.nameWithoutExtension.replace("_", " ")
        // Reads the whole asset at once, while the view is being set up. use closes the reader
        // even if reading fails, and open throws if no asset has that name.
        val licenseText = assetManager.open("license/${licenseFile.name}").bufferedReader().use {
            it.readText()
        }

        binding.titleText.text = licenseTitle
        binding.licenseText.text = licenseText
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
