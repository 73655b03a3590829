/*
 * Shows the camera's saved access points as a list whose rows can be dragged to reorder or swiped
 * left to delete, with a button to add a new one. On each start it asks the shared
 * SettingsViewModel for the list, and every list event replaces the adapter with a fresh one. A
 * finished drag sends the moved row's SSID and new 1-based position back through setAccessPoint. A
 * swipe opens DeleteDialog, and its fragment result either deletes the entry or redraws the list.
 * Add and edit go through AccessPointDialog, whose result also goes to setAccessPoint, and
 * view-model errors appear as toasts.
 */
package com.galvitro.ui.settings.camera

import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.utils.setSafeClickListener
import com.galvitro.databinding.FragmentCameraAccessPointBinding
import com.galvitro.di.repository.ToastRepository
import com.galvitro.thetalibrary.objects.AccessPointsObject
import com.galvitro.thetalibrary.values.Security
import com.galvitro.ui.dialog.AccessPointDialog
import com.galvitro.ui.dialog.DeleteDialog
import com.galvitro.ui.settings.SettingsViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.math.abs

@AndroidEntryPoint
class CameraAccessPointFragment : Hilt_CameraAccessPointFragment() {
    companion object {
        /**
         * Request code used when the add button opens AccessPointDialog; the edit path passes the
         * literal 0, which has the same value.
         */
        private const val CODE_CONFIRM_SET_ACCESS_POINT = 0

        fun newInstance() = CameraAccessPointFragment()
    }

    private var _binding: FragmentCameraAccessPointBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding: FragmentCameraAccessPointBinding get() = _binding!!

    private val viewModel: SettingsViewModel by activityViewModels()

    @Inject
    lateinit var toastRepository: ToastRepository

    /**
     * One Paint reused for every swipe frame; its colour is reset on each draw.
     */
    private val paint = Paint()
    private var cameraAccessPointAdapter: CameraAccessPointAdapter? = null
    /**
     * Set by onMove and cleared in clearView, so only a gesture that actually moved a row gets
     * saved; a drag that is picked up and released in place sends nothing.
     */
    private var isDrag = false
    /**
     * Lazy, so one callback exists per fragment instance and outlives view recreation;
     * onViewCreated attaches it to each new RecyclerView.
     */
    private val itemTouchHelper by lazy {
        // Rows drag vertically, and only a left swipe counts as a swipe.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.LEFT) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                isDrag = true
                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition
                // onMove fires once per neighbouring swap, so dragging from index 0 to 2 calls
                // move(0,1) and then move(1,2).
                cameraAccessPointAdapter?.move(fromPosition, toPosition)
                return true
            }

            // The row is not removed here. It stays swiped out until DeleteDialog returns its
            // position under deletePositionKey.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val fromPosition = viewHolder.adapterPosition
                DeleteDialog.newInstance(fromPosition, getString(R.string.text_delete_access_point)).show(parentFragmentManager)
            }

            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    val itemView = viewHolder.itemView
                    val layoutManager = recyclerView.layoutManager!!
                    // Fades linearly with swipe distance: on a 400-pixel-wide row at dX = -100 the
                    // alpha is 0.75, reaching 0 at full width.
                    itemView.alpha = 1 - abs(dX) / itemView.width
                    paint.color =
                        ResourcesCompat.getColor(resources, android.R.color.holo_red_light, null)
                    // Paints red over the strip the row has uncovered, measured from its decorated
                    // left edge when dX is positive and its right edge when negative; at dX = 0
                    // nothing is drawn.
                    when {
                        dX > 0 -> {
                            c.drawRect(
                                layoutManager.getDecoratedLeft(itemView).toFloat(),
                                layoutManager.getDecoratedTop(itemView).toFloat(),
                                (layoutManager.getDecoratedLeft(itemView) + dX),
                                layoutManager.getDecoratedBottom(itemView).toFloat(),
                                paint
                            )
                        }
                        dX < 0 -> {
                            c.drawRect(
                                layoutManager.getDecoratedRight(itemView) + dX,
                                layoutManager.getDecoratedTop(itemView).toFloat(),
                                layoutManager.getDecoratedRight(itemView).toFloat(),
                                layoutManager.getDecoratedBottom(itemView).toFloat(),
                                paint
                            )
                        }
                    }
                }
                // Runs in every action state, so the row is still translated by dX and dY during
                // drags.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }

            // Drags start only when the adapter's onTouch callback calls startDrag, not on long
            // press.
            override fun isLongPressDragEnabled(): Boolean = false

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    // Dimmed while dragged; clearView restores full alpha.
                    viewHolder?.itemView?.alpha = 0.5f
                }
            }

            // Called when any gesture ends, including a swipe, which leaves isDrag false.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                viewHolder.itemView.alpha = 1f
                if (isDrag) {
                    // Save the dropped item with its new 1-based position
                    cameraAccessPointAdapter?.let {
                        val accessPointsObject = it.getItem(viewHolder.adapterPosition)
                        val accessPoint =
                            AccessPointsObject(accessPointsObject.ssid, null, null, null, viewHolder.adapterPosition + 1)
                        viewModel.setAccessPoint(accessPoint)
                    }
                }
                isDrag = false
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = FragmentCameraAccessPointBinding.inflate(inflater, container, false).also { _binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        itemTouchHelper.attachToRecyclerView(binding.recyclerView)
        binding.addButton.setSafeClickListener {
            // A new entry starts with an empty SSID and Security.NONE.
            AccessPointDialog.newInstance("", Security.NONE, CODE_CONFIRM_SET_ACCESS_POINT).show(
                parentFragmentManager
            )
        }
        viewModel.accessPointsLiveData.observe(viewLifecycleOwner, EventObserver {
            // Each event builds a new adapter over a mutable copy, so move and remove change only
            // this copy until the view model sends a new list.
            cameraAccessPointAdapter = CameraAccessPointAdapter(it.toMutableList(), object : CameraAccessPointAdapter.OnListener {
                override fun onItemClick(position: Int, item: AccessPointsObject) {
                    // Both item.security and the Security lookup are force-unwrapped, so an entry
                    // with no known security value throws here.
                    AccessPointDialog.newInstance(item.ssid, Security.getFromValue(requireContext(), item.security!!)!!, 0).show(parentFragmentManager)
                }

                override fun onTouch(holder: CameraAccessPointAdapter.ViewHolder) {
                    itemTouchHelper.startDrag(holder)
                }
            })
            binding.recyclerView.adapter = cameraAccessPointAdapter
            // Adding is disabled once the list holds 5 entries.
            binding.addButton.isEnabled = it.size < 5
        })
        // These error observers react to every emitted value, without EventObserver.
        viewModel.errorSetAccessPointLiveData.observe(viewLifecycleOwner) {
            toastRepository.showSetAccessPointError()
        }
        viewModel.errorDeviceBusyLiveData.observe(viewLifecycleOwner, EventObserver<Unit> {
            toastRepository.showDeviceBusy()
        })
        viewModel.errorDeleteAccessPointLiveData.observe(viewLifecycleOwner) {
            toastRepository.showDeleteAccessPointError()
        }
        // Positive result from AccessPointDialog for both add and edit; the AccessPointsObject
        // arrives under requestCodeKey.
        setFragmentResultListener("accessPointPositiveKey") { _, bundle ->
            val result = bundle.getParcelable<AccessPointsObject>("requestCodeKey")!!
            viewModel.setAccessPoint(result)
        }
        setFragmentResultListener("deleteRequestKey") { _, bundle ->
            val fromPosition = bundle.getInt("deletePositionKey")
            val result = bundle.getBoolean("deleteRequestKey")
            // True means deletion was confirmed. Otherwise notifyDataSetChanged redraws the
            // swiped-out row back into place.
            if (result) {
                cameraAccessPointAdapter?.let {
                    // Only the SSID identifies the entry to delete, and the row is removed locally
                    // at once without waiting for the view model's outcome.
                    val accessPointsObject = AccessPointsObject(it.getItem(fromPosition).ssid)
                    viewModel.deleteAccessPoint(accessPointsObject)
                    it.remove(fromPosition)
                }
            } else {
                cameraAccessPointAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloads on every start, so the list is refreshed after returning to this screen.
        viewModel.getAccessPoints()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter before dropping the binding keeps the destroyed RecyclerView from
        // holding it; cameraAccessPointAdapter itself is kept until the next list event.
        binding.recyclerView.adapter = null
        _binding = null
    }
}
