/*
 * Shows the app version, a list of bundled licenses and, when LocationUtil.isChina() is true, an
 * update row. onStart reads the static flag UpdateCheckVersionService.isNewVersion: if it is unset
 * and the network is up, a background thread downloads update info and compares its version string
 * with the installed one. The result goes through the main-looper handler, which restyles the row
 * and sets the flag. Tapping the row asks for storage permission and, once the flag is set, starts
 * UpdateCheckVersionService on its own thread. A fragment result under "updateRequestKey" then
 * passes an UpdateInfo to UpdateUtil.downLoadApk.
 */
package com.galvitro.ui.version

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.galvitro.R
import com.galvitro.common.utils.UpdateUtil
import com.galvitro.databinding.FragmentAppVersionBinding
import com.galvitro.di.repository.ToastRepository
import com.galvitro.service.UpdateCheckVersionService
import com.galvitro.thetalibrary.objects.UpdateInfo
import com.galvitro.thetalibrary.utils.LocationUtil
import com.galvitro.thetalibrary.utils.PackageUtil
import dagger.hilt.android.AndroidEntryPoint
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import timber.log.Timber

@AndroidEntryPoint
class AppVersionFragment : Hilt_AppVersionFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter below throws
     * outside that window.
     */
    private var _binding: FragmentAppVersionBinding? = null

    private val binding get() = _binding!!
    private val viewModel: VersionViewModel by viewModels()

    @Inject
    lateinit var toastRepository: ToastRepository

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAppVersionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.versionText.text =
            getString(R.string.text_version_title, PackageUtil.getVersionName(requireContext()))

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        // The permission request is asynchronous, so the update thread starts in the same click
        // whatever the user answers.
        binding.updateAppLinear.setOnClickListener {
            verifyStoragePermissions()
            // Both checks must pass; with the flag unset a tap does nothing beyond the permission
            // check.
            if (UpdateCheckVersionService.isNewVersion && UpdateCheckVersionService.isNetworkConnected(requireContext())) {
                val updateThread =
                    Thread(
                        UpdateCheckVersionService(requireContext(), parentFragmentManager)
                    )
                updateThread.start()
            }
        }

        // Each emission replaces the whole adapter; observing with viewLifecycleOwner stops
        // delivery once the view is destroyed.
        viewModel.licenseLiveData.observe(viewLifecycleOwner) {
            binding.recyclerView.adapter =
                AppLicenseAdapter(
                    it,
                    object : AppLicenseAdapter.OnListener {
                        override fun onItemClick(
                            position: Int,
                            item: String,
                        ) {
                            // The clicked item string becomes the "licenseFile" argument of the
                            // license screen.
                            findNavController().navigate(
                                AppVersionFragmentDirections.actionAppVersionFragmentToAppLicenseFragment(
                                    item,
                                ),
                            )
                        }
                    },
                )
        }

        // A result under this key must carry an UpdateInfo parcelable named "updateInfo"; the !!
        // throws if it is absent.
        setFragmentResultListener("updateRequestKey") { _, bundle ->
            UpdateUtil.downLoadApk(
                bundle.getParcelable<UpdateInfo>("updateInfo")!!,
                requireContext(),
            )
        }
    }

    override fun onStart() {
        super.onStart()

        // The flag is static, so once set it survives fragment recreation and skips the network
        // check on later starts.
        if (LocationUtil.isChina()) {
            if (UpdateCheckVersionService.isNewVersion) {
                updateStateUI()
            } else if (UpdateCheckVersionService.isNetworkConnected(requireContext())) {
                checkIsNewVersion()
            }
        }
        // The license list is re-read from assets on every start, not only on the first one.
        viewModel.getLicense()
        changeViewVisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is detached before the binding is dropped, so the RecyclerView no longer
        // holds it.
        binding.recyclerView.adapter = null
        _binding = null
    }

    private fun checkIsNewVersion() {
        // The request runs off the main thread because Android forbids network I/O there; results
        // return only through the handler.
        Thread(Runnable {
            try {
                val url = URL(requireContext().getString(R.string.update_app_serverurl))
                val urlConnection = url.openConnection() as HttpURLConnection
                // Only the connect phase is limited, to 5000 ms.
                urlConnection.connectTimeout = 5000
                val inputStream = urlConnection.inputStream
                val updataInfo = UpdateUtil.getUpdataInfo(inputStream)
                // Any difference counts, not only a higher version: a server value of "2.0.9"
                // against an installed "2.1.0" still sends message 1.
                if (updataInfo.version != PackageUtil.getVersionName(requireContext())) {
                    Timber.i("Different version numbers, prompt the user to upgrade")
                    val msg = Message()
                    msg.what = 1
                    handler.sendMessage(msg)
                }
            } catch (e: Exception) {
                // Any exception, including a timeout or a malformed response, is logged and sent
                // as what = 2.
                val msgError = Message()
                msgError.what = 2
                handler.sendMessage(msgError)
                Timber.e(e, "Get Undatainfo error")
            }
        }).start()
    }

    // 1: a newer app version is available, 4: version error
    var handler: Handler =
        object : Handler(Looper.getMainLooper()) {
            // The handler is bound to the main looper, so view changes made here run on the UI
            // thread.
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    1 -> {
                        // Restyles the row only while the view exists; otherwise the flag below
                        // restyles it on the next onStart.
                        if (_binding != null) {
                            updateStateUI()
                        }
                        // The flag is set even with no view, so the next onStart calls
                        // updateStateUI directly.
                        UpdateCheckVersionService.isNewVersion = true
                    }

                    4 -> toastRepository.showVersionError()
                }
            }
        }

    /**
     * Requires a live binding; callers either run during onStart or check _binding first.
     */
    private fun updateStateUI() {
        binding.updateIcon.visibility = View.VISIBLE
        binding.checkUpdateText.text = getString(R.string.update_app_immediately)
        binding.checkUpdateText.setTextColor(Color.RED)
    }

    private fun changeViewVisible() {
        // When hidden, neither the click handler nor the update styling is visible to the user.
        binding.updateAppLinear.visibility = if (LocationUtil.isChina()) View.VISIBLE else View.GONE
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, but when it is missing both entries of
     * PERMISSIONS_STORAGE are requested.
     */
    private fun verifyStoragePermissions() {
        val permission =
            ActivityCompat.checkSelfPermission(
                requireActivity(),
                WRITE_EXTERNAL_STORAGE,
            )

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                requireActivity(),
                PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE,
            )
        }
    }

    companion object {
        private val PERMISSIONS_STORAGE =
            arrayOf(
                READ_EXTERNAL_STORAGE,
                WRITE_EXTERNAL_STORAGE,
            )
        private const val REQUEST_EXTERNAL_STORAGE = 1
    }
}
