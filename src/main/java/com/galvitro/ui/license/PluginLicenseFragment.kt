/*
 * Shows the license of one plugin, passed as a navigation argument, as HTML in a WebView.
 * onViewCreated stores the package name and observes the license event and the spinner flag.
 * onStart then asks the view model for the license, so each return to the started state fetches it
 * again. isGoBack lets the host use the WebView's history before it handles a back press.
 */
package com.galvitro.ui.license

import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.galvitro.common.event.EventObserver
import com.galvitro.databinding.FragmentPluginLicenseBinding
import com.galvitro.di.repository.ProgressRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.text.Charsets

@AndroidEntryPoint
class PluginLicenseFragment : Hilt_PluginLicenseFragment() {

  private var _binding: FragmentPluginLicenseBinding? = null
  /**
   * Valid only between onCreateView and onDestroyView, because _binding is null outside that span
   * and this access throws there.
   */
  private val binding get() = _binding!!

  private val args: PluginLicenseFragmentArgs by navArgs()

  private val viewModel: LicenseViewModel by viewModels()

  @Inject lateinit var progressRepository: ProgressRepository

  private lateinit var pluginPackage: String

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    _binding = FragmentPluginLicenseBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Throws if the argument has no package name.
    pluginPackage = args.pluginsObject.packageName!!

    viewModel.getPluginLicenseLiveData.observe(
        viewLifecycleOwner,
        EventObserver {
          // The HTML is base64-encoded so that loadData with the "base64" encoding does not read
          // characters such as '#' or '%' in the license as URL syntax.
          val base64 = Base64.encodeToString(it.toByteArray(charset = Charsets.UTF_8), Base64.DEFAULT)
          binding.webView.loadData(base64, "text/html", "base64")
        })

    viewModel.progressSpinnerLiveData.observe(viewLifecycleOwner) {
      progressRepository.showProgressSpinnerDialog(parentFragmentManager, it)
    }
  }

  override fun onStart() {
    super.onStart()
    // Runs after onViewCreated, so pluginPackage is already set.
    viewModel.getPluginLicense(pluginPackage)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    _binding = null
  }

  /**
   * Returns true when the WebView went back a page and used the back press; false means the caller
   * must handle it.
   */
  fun isGoBack(): Boolean {
    return if (binding.webView.canGoBack()) {
      binding.webView.goBack()
      true
    } else {
      false
    }
  }
}
