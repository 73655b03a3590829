/*
 * Shows the camera's plugins in a RecyclerView in one of three modes taken from the fragment
 * arguments: an add list with checkable items, a plain list, or a sortable edit list. The options
 * menu, the swipe and drag helper and the view model share the mutable `type`, and `changeScreen`
 * switches it between list and sort at runtime. Loading starts with `getOrderedPlugins` at the end
 * of `onViewCreated`, and the view model's events then build the adapters, open the running
 * screen, or apply uninstalls. Uninstall requests go through a delete dialog whose answer comes
 * back as a fragment result.
 */
package com.galvitro.ui.plugin

import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.results.UninstallPluginResult
import com.galvitro.databinding.FragmentPluginListBinding
import com.galvitro.di.repository.ProgressRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.PluginsObject
import com.galvitro.thetalibrary.values.PluginListType
import com.galvitro.ui.dialog.DeleteDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.math.abs

@AndroidEntryPoint
class PluginListFragment : Hilt_PluginListFragment() {
    /**
     * Backing binding that exists only between `onCreateView` and `onDestroyView`; reading
     * `binding` outside that window throws.
     */
    private var _binding: FragmentPluginListBinding? = null
    private val binding get() = _binding!!

    private val viewModel: PluginViewModel by viewModels()

    /**
     * Both items are assigned in `onCreateOptionsMenu`, so `changeScreen` must not run before the
     * menu is created.
     */
    private lateinit var menuItemDone: MenuItem
    private lateinit var menuItemEdit: MenuItem

    /**
     * Current mode. It starts as LIST and keeps that value when the fragment has no arguments, as
     * with `newInstance`.
     */
    private var type: PluginListType = PluginListType.LIST
    /**
     * At most one of the two adapters is set up by the list observer, depending on `type` at the
     * time the list arrives.
     */
    private var addAdapter: PluginAddAdapter? = null
    private var listAdapter: PluginListAdapter? = null

    @Inject
    lateinit var toastRepository: ToastRepository

    @Inject
    lateinit var progressRepository: ProgressRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The stored int is mapped through `PluginListType.getFromValue`, and 0 is used when
            // `ARG_TYPE` is missing.
            type = PluginListType.getFromValue(it.getInt(ARG_TYPE, 0))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentPluginListBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Builds the menu. Done is shown only when the camera cannot use the plugin list and starts
     * disabled, while Edit is shown only when it can. Both items are stored for later toggling.
     */
    @Deprecated(
        "This overrides the deprecated method of superclass",
        ReplaceWith(
            "super.onCreateOptionsMenu(menu, inflater)",
            "androidx.fragment.app.Fragment",
        ),
    )
    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater,
    ) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_plugin_list, menu)
        menu.findItem(R.id.action_done)?.let {
            it.isVisible = !ThetaObject.canUsePluginList()
            it.isEnabled = false
            menuItemDone = it
            it.setOnMenuItemClickListener {
                // On Done, ADD mode sends the checked plugins, as orders on a Z1 or as the plugin
                // set on a V. SORT mode sends the adapter's current order.
                if (type == PluginListType.ADD) {
                    if (ThetaObject.isZ1()) {
                        viewModel.addPluginOrders(addAdapter!!.list, addAdapter!!.getSelectedItem())
                    } else if (ThetaObject.isV()) {
                        viewModel.setPlugins(addAdapter!!.getSelectedItem())
                    }
                } else if (type == PluginListType.SORT) {
                    viewModel.setPluginOrders(listAdapter!!.getList(), ThetaObject.canUsePluginList())
                }
                true
            }
        }
        menu.findItem(R.id.action_edit)?.let {
            it.isVisible = ThetaObject.canUsePluginList()
            menuItemEdit = it
            it.setOnMenuItemClickListener {
                changeScreen(true)
                true
            }
        }
    }

    /**
     * Runs on each menu invalidation. In ADD mode Done stays disabled until the add adapter
     * reports a check through `isChecked`, and in every other mode it is enabled.
     */
    @Deprecated(
        "This overrides the deprecated method of superclass",
        ReplaceWith(
            "super.onPrepareOptionsMenu(menu)",
            "androidx.fragment.app.Fragment",
        ),
    )
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.findItem(R.id.action_done)?.let {
            it.isEnabled =
                if (type == PluginListType.ADD) {
                    isChecked
                } else {
                    true
                }
        }
    }

    /**
     * While editing a camera that supports the plugin list, Up leaves the edit screen and reloads
     * the order from the camera, which discards any unsaved drags or swipes.
     */
    @Deprecated(
        "This overrides the deprecated method of superclass",
        ReplaceWith(
            "super.onOptionsItemSelected(item)",
            "androidx.fragment.app.Fragment",
        ),
    )
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home && isEditScreen() && ThetaObject.canUsePluginList()) {
            changeScreen(false, true)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Opts into the deprecated menu callbacks defined above.
        @Suppress("DEPRECATION")
        setHasOptionsMenu(true)

        viewModel.progressSpinnerLiveData.observe(viewLifecycleOwner) {
            progressRepository.showProgressSpinnerDialog(parentFragmentManager, it)
        }

        binding.recyclerView.apply {
            addItemDecoration(
                DividerItemDecoration(
                    context,
                    RecyclerView.VERTICAL,
                ),
            )
            layoutManager = LinearLayoutManager(context)
            // Drag and swipe are attached only outside ADD mode. The mode is read once here, so a
            // later `changeScreen` does not attach or detach the helper.
            if (type != PluginListType.ADD) {
                itemTouchHelper.attachToRecyclerView(binding.recyclerView)
            }
        }

        // The list is wrapped in a one-shot event. A null list leaves the current adapter
        // unchanged.
        viewModel.pluginListLiveData.observe(
            viewLifecycleOwner,
            EventObserver { pluginList ->
                pluginList?.let { list ->
                    when (type) {
                        PluginListType.ADD -> {
                            addAdapter =
                                PluginAddAdapter(
                                    requireContext(),
                                    list,
                                    object : PluginAddAdapter.OnListener {
                                        override fun onChecked() {
                                            // Marks that a selection exists, and the menu
                                            // invalidation makes `onPrepareOptionsMenu` enable
                                            // Done.
                                            isChecked = true
                                            @Suppress("DEPRECATION")
                                            activity?.invalidateOptionsMenu()
                                        }
                                    },
                                )
                            binding.recyclerView.adapter = addAdapter
                        }
                        PluginListType.SORT, PluginListType.LIST -> {
                            // SORT opens the list adapter already in edit mode, and LIST opens it
                            // read-only.
                            setListAdapter(list, type == PluginListType.SORT)
                        }
                        else -> {}
                    }
                }
            },
        )
        viewModel.bootPluginsLiveData.observe(
            viewLifecycleOwner,
            EventObserver {
                findNavController().navigate(R.id.action_PluginListFragment_to_pluginRunningFragment)
            },
        )
        // After the order is saved, a camera with plugin list support returns to the read-only
        // list. Any other camera leaves this screen.
        viewModel.setPluginOrdersLiveData.observe(
            viewLifecycleOwner,
            EventObserver {
                if (ThetaObject.canUsePluginList()) {
                    changeScreen(false)
                } else {
                    findNavController().popBackStack()
                }
            },
        )
        viewModel.uninstallPluginLiveData.observe(
            viewLifecycleOwner,
            EventObserver { result ->
                listAdapter?.let {
                    // On success, the row at the position recorded when the uninstall was
                    // requested is removed. On error, a full refresh redraws the row that was
                    // swiped away.
                    if (result is UninstallPluginResult.Success) {
                        it.remove(result.position)
                    } else if (result is UninstallPluginResult.Error) {
                        toastRepository.showFailedToUninstallPlugin()
                        it.notifyDataSetChanged()
                    }
                }
            },
        )

        // Answer from `DeleteDialog`. The position comes back under `deletePositionKey`, and the
        // confirmation flag reuses the request key as its bundle key. When the request is declined
        // nothing happens here, because `onSwiped` has already refreshed the row back into view.
        setFragmentResultListener("deleteRequestKey") { _, bundle ->
            val position = bundle.getInt("deletePositionKey")
            val canDelete = bundle.getBoolean("deleteRequestKey")
            if (canDelete) {
                listAdapter?.let {
                    val packageName = it.getItem(position).packageName
                    // A plugin without a package name cannot be uninstalled, so the failure is
                    // reported at once and the row is restored.
                    if (packageName != null) {
                        viewModel.unInstallPlugin(packageName, position)
                    } else {
                        toastRepository.showFailedToUninstallPlugin()
                        it.notifyDataSetChanged()
                    }
                }
            }
        }
        // Starts the first load. Its result reaches the list observer registered above.
        viewModel.getOrderedPlugins()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter before the binding is dropped, so the RecyclerView does not keep it
        // past the view's life.
        binding.recyclerView.adapter = null
        _binding = null
    }

    /**
     * False when no list adapter exists yet, for example in ADD mode.
     */
    fun isEditScreen(): Boolean = listAdapter?.getEditScreen() ?: false

    /**
     * Switches between the read-only list and the sort screen by updating `type`, the adapter's
     * edit flag and which of Edit or Done is visible. When leaving with a reload, the adapter is
     * not changed here. The reload builds a fresh read-only adapter, because `type` is already
     * LIST when the list arrives.
     */
    fun changeScreen(
        isChangeToEditScreen: Boolean,
        isNeedGetOrderedPluginsAgain: Boolean = false,
    ) {
        if (isChangeToEditScreen) {
            type = PluginListType.SORT
            listAdapter?.setEditScreen(true)
            menuItemEdit.isVisible = false
            menuItemDone.isVisible = true
        } else {
            type = PluginListType.LIST
            if (isNeedGetOrderedPluginsAgain) {
                viewModel.getOrderedPlugins()
            } else {
                listAdapter?.setEditScreen(false)
            }
            menuItemEdit.isVisible = true
            menuItemDone.isVisible = false
        }
    }

    /**
     * Keeps only plugins whose order is not -1 and sorts them by that order. For example,
     * [(A,2),(B,-1),(C,0)] becomes [C, A].
     */
    private fun setListAdapter(
        list: List<Pair<PluginsObject, Int>>,
        isEdit: Boolean,
    ) {
        val orderedPlugins = ArrayList(list.filter { it.second != -1 }.sortedBy { it.second }.map { it.first })
        listAdapter =
            PluginListAdapter(
                requireContext(),
                orderedPlugins,
                isEdit,
                object : PluginListAdapter.OnListener {
                    // Long-press drag is disabled in the callback below, so a drag starts only
                    // when the adapter reports a touch on a holder.
                    override fun onTouch(holder: PluginListAdapter.ViewHolder?) {
                        holder?.let { itemTouchHelper.startDrag(it) }
                    }

                    // A tap boots the plugin, and the boot event navigates to the running screen.
                    override fun onClick(pluginsObject: PluginsObject) {
                        viewModel.bootPlugins(pluginsObject)
                    }
                },
            )
        binding.recyclerView.adapter = listAdapter
    }

    /**
     * Built lazily on first use, which is the attach call in `onViewCreated`. Items can be dragged
     * up and down, and only a left swipe is allowed.
     */
    private val itemTouchHelper by lazy {
        val simpleItemTouchCallback =
            object : ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                ItemTouchHelper.LEFT,
            ) {
                override fun onMove(
                    recyclerView: RecyclerView,
                    source: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder,
                ): Boolean {
                    // Moves the row in the adapter's list as the drag passes each target, so the
                    // adapter holds the new order when Done sends it.
                    isDrag = true
                    val fromPosition = source.adapterPosition
                    val toPosition = target.adapterPosition
                    listAdapter?.move(fromPosition, toPosition)
                    return true
                }

                override fun onSwiped(
                    viewHolder: RecyclerView.ViewHolder,
                    direction: Int,
                ) {
                    listAdapter?.let {
                        val position = viewHolder.adapterPosition
                        // The last remaining plugin cannot be swiped away. When the camera
                        // supports the plugin list, a swipe asks for confirmation before
                        // uninstalling; otherwise the row is just dropped from the local list.
                        if (it.getList().size > 1) {
                            if (ThetaObject.canUsePluginList()) {
                                DeleteDialog.newInstance(
                                    position,
                                    resources.getString(R.string.text_plugin_delete),
                                ).run {
                                    show(this@PluginListFragment.parentFragmentManager)
                                }
                            } else {
                                it.remove(position)
                            }
                        }
                        // Runs in every case, so a row that was swiped but not removed is drawn
                        // back in place.
                        it.notifyDataSetChanged()
                    }
                }

                // Drag can only start through `startDrag` from the adapter's touch callback.
                override fun isLongPressDragEnabled(): Boolean = false

                override fun getSwipeDirs(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                ): Int {
                    // Swiping is allowed only on the edit screen. When the camera supports the
                    // plugin list, items whose type is system are also excluded. Without an
                    // adapter, the default swipe direction applies.
                    listAdapter?.let {
                        val position = viewHolder.adapterPosition
                        return if (it.getEditScreen() &&
                            (!ThetaObject.canUsePluginList() || it.getItem(position).type != PLUGIN_TYPE_SYSTEM)
                        ) {
                            super.getSwipeDirs(recyclerView, viewHolder)
                        } else {
                            0
                        }
                    }
                    return super.getSwipeDirs(recyclerView, viewHolder)
                }

                override fun onChildDraw(
                    canvas: Canvas,
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    dX: Float,
                    dY: Float,
                    actionState: Int,
                    isCurrentlyActive: Boolean,
                ) {
                    // During a swipe the row fades with the distance moved. For example, with
                    // width 1000 and dX -250 the alpha is 1 - 250/1000 = 0.75. A red rectangle
                    // fills the area the row has left, on whichever side dX points to.
                    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                        val itemView = viewHolder.itemView
                        val layoutManager = recyclerView.layoutManager!!
                        val alpha = 1 - abs(dX) / itemView.width
                        itemView.alpha = alpha
                        // The shared `paint` gets its color set on each draw, so it needs no
                        // separate setup.
                        paint.color = ResourcesCompat.getColor(resources, android.R.color.holo_red_light, null)
                        if (0f < dX) {
                            canvas.drawRect(
                                layoutManager.getDecoratedLeft(itemView).toFloat(),
                                layoutManager.getDecoratedTop(itemView).toFloat(),
                                layoutManager.getDecoratedLeft(itemView) + dX,
                                layoutManager.getDecoratedBottom(itemView).toFloat(),
                                paint,
                            )
                        } else if (0 > dX) {
                            canvas.drawRect(
                                layoutManager.getDecoratedRight(itemView) + dX,
                                layoutManager.getDecoratedTop(itemView).toFloat(),
                                layoutManager.getDecoratedRight(itemView).toFloat(),
                                layoutManager.getDecoratedBottom(itemView).toFloat(),
                                paint,
                            )
                        }
                    }
                    super.onChildDraw(
                        canvas,
                        recyclerView,
                        viewHolder,
                        dX,
                        dY,
                        actionState,
                        isCurrentlyActive,
                    )
                }

                override fun onSelectedChanged(
                    viewHolder: RecyclerView.ViewHolder?,
                    actionState: Int,
                ) {
                    super.onSelectedChanged(viewHolder, actionState)
                    // A dragged row is shown at half opacity until `clearView` restores it.
                    if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                        viewHolder?.itemView?.alpha = 0.5f
                    }
                }

                override fun clearView(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                ) {
                    super.clearView(recyclerView, viewHolder)
                    // Restores full opacity after both a drag and a swipe, since `onChildDraw`
                    // lowers the alpha while swiping.
                    viewHolder.itemView.alpha = 1.0f
                    isDrag = false
                }
            }
        ItemTouchHelper(simpleItemTouchCallback)
    }

    /**
     * Set to true by the add adapter's check callback and read by `onPrepareOptionsMenu` to enable
     * Done in ADD mode.
     */
    var isChecked: Boolean = false
    /**
     * True from the first move of a drag until `clearView` ends it.
     */
    var isDrag: Boolean = false
    val paint: Paint = Paint()

    companion object {
        const val ARG_TYPE = "ARG_TYPE"
        // Type value compared against each item's type in `getSwipeDirs`, to keep those items from
        // being swiped on cameras with plugin list support.
        private const val PLUGIN_TYPE_SYSTEM = "system"

        // Passes no arguments, so the fragment opens in LIST mode.
        fun newInstance() = PluginListFragment()
    }
}
