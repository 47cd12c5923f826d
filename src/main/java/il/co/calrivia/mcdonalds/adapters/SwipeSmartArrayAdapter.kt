/*
 * Adds swipe-to-reveal action rows on top of SmartArrayAdapter for a ListView. setListView wraps
 * this adapter in a SwipeActionAdapter. That adapter's listener records each row's open or closed
 * state in rowsState after a swipe. fillBackgroundView then reapplies that state, the translated
 * button labels, button visibility and the title edit mode every time a row is bound. Edit, remove
 * and duplicate clicks go first to overridable hooks and then to an optional OnSwipeBtnClicked,
 * while title edits are kept per position as EditText references that dataChanged reads on demand.
 * Swipe direction follows the app language: rows open rightward in LTR and leftward in RTL.
 */
package il.co.calrivia.mcdonalds.adapters

import android.content.Context
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.ExpandableSwipeListAdapter.StateRowEnum
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.custom_views.McEditTextFormView
import il.co.calrivia.mcdonalds.custom_views.swipe_list_library.SwipeActionAdapter
import il.co.calrivia.mcdonalds.custom_views.swipe_list_library.SwipeDirection
import il.co.calrivia.mcdonalds.custom_views.swipe_list_library.SwipeViewGroup
import il.co.calrivia.mcdonalds.interfaces.OnSwipeBtnClicked
import il.co.calrivia.mcdonalds.interfaces.OnSwipeListener
import il.co.calrivia.mcdonalds.interfaces.SwipeActionListener
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView
import java.util.HashMap

/**
 * Subclasses decide which rows have actions and which buttons show. Passing isOpenEditTexts as
 * false stops fillBackgroundView from switching the title into its EditText for rows in EDIT
 * state.
 */
abstract class SwipeSmartArrayAdapter<T>(context: Context, layoutResourceId: Int, items: List<T?>, private val isOpenEditTexts: Boolean = true) : SmartArrayAdapter<T?>(context, layoutResourceId, items) {
    /**
     * Keyed by adapter position, so a row's state outlives view recycling; a position missing from
     * the map is read as CLOSE.
     */
    private val rowsState = HashMap<Int?, StateRowEnum>()
    open fun getSwipeAdapter(): SwipeActionAdapter? { return swipeAdapter }

    private var swipeAdapter: SwipeActionAdapter? = null
    private var onSwipeListener: OnSwipeListener? = null
    /**
     * Per position, holds the item paired with the EditText that carries its new title; a later
     * put for the same position replaces the earlier pair.
     */
    private val dataChangedMap = HashMap<Int?, Pair<T, EditText>>()
    private var onTitleChangedListener: OnTitleChangedListener<T>? = null
    private var onSwipedBtnClicked: OnSwipeBtnClicked? = null
    /**
     * Called for each bound row with its foreground SmartAdapterView and its swipe background
     * group. Labels, listeners, visibility and state are all set again on every bind, because a
     * recycled view may still carry settings from its previous position.
     */
    fun fillBackgroundView(view: SmartAdapterView, obj: Any, position: Int, swipeGroup: ViewGroup) {
        val btnEdit = swipeGroup.findViewById<LinearLayout>(R.id.btnEdit)
        val btnRemove = swipeGroup.findViewById<LinearLayout>(R.id.btnRemove)
        val btnDuplicate = swipeGroup.findViewById<LinearLayout>(R.id.btnDuplicate)
        // The viewMap keys come from the companion constants, and the cast requires an
        // McEditTextFormView registered under EDIT_TEXT.
        val etTitle = view.viewMap?.get(EDIT_TEXT) as McEditTextFormView
        val tvTitle = view.viewMap!![TITLE_TEXT] as InManageTextView
        val tvEdit = swipeGroup.findViewById<InManageTextView>(R.id.tvEdit)
        val tvRemove = swipeGroup.findViewById<InManageTextView>(R.id.tvRemove)
        val tvDuplicate = swipeGroup.findViewById<InManageTextView>(R.id.tvDuplicate)
        val translations = McApplication.app!!.appManager!!.translations
        tvEdit.text = getEditTextButton(translations!!)
        tvRemove.text = getDeleteTextButton(translations)
        tvDuplicate.text = getDuplicateTextButton(translations)
        tvRemove.setTextColor(context.resources.getColor(R.color.payment_remove_btn_color))
        // setEditableMode finds the TextView through this tag, so the tag must be set before it is
        // called.
        if (isEditableTitle) etTitle.tag = tvTitle
        if (!rowsState.containsKey(position)) rowsState[position] = StateRowEnum.CLOSE
        val stateRow = getStateRow(position)
        // For rows not being edited, this hides the EditText and shows the TextView again, undoing
        // an edit mode left on a recycled view.
        if (isEditableTitle && stateRow != StateRowEnum.EDIT) setEditableMode(etTitle, position)
        // The private overloads used here pass the group being bound to the swipe adapter.
        when (stateRow) {
            StateRowEnum.CLOSE -> closeRow(position, swipeGroup as SwipeViewGroup)
            StateRowEnum.EDIT -> if (isOpenEditTexts) setEditableMode(etTitle, position)
            StateRowEnum.OPEN -> openRow(position, swipeGroup as SwipeViewGroup)
            else -> {
            }
        }
        // One listener serves all three buttons and branches on view id. The overridable hook runs
        // before the external OnSwipeBtnClicked is told.
        val onClickListener = View.OnClickListener { v ->
            when (v.id) {
                R.id.btnEdit -> {
                    onEditClick(view, position, obj, swipeGroup)
                    onSwipedBtnClicked?.onEditClicked(position)
                }
                R.id.btnRemove -> {
                    onRemoveClick(view, position, obj, swipeGroup)
                    onSwipedBtnClicked?.onRemoveClicked(position)
                }
                R.id.btnDuplicate -> {
                    onDuplicateClick(view, position, obj, swipeGroup)
                    onSwipedBtnClicked?.onDuplicateClicked(position)
                }
            }
        }
        btnEdit.setOnClickListener(onClickListener)
        btnRemove.setOnClickListener(onClickListener)
        btnDuplicate.setOnClickListener(onClickListener)
        val isEditVisible = isEditButtonVisible(obj, position)
        val isRemoveVisible = isRemoveButtonVisible(obj, position)
        val isDuplicateVisible = isDuplicateButtonVisible(obj, position)
        // The options layout and its shadow are hidden only when all three buttons are hidden.
        // With the defaults, edit and remove show and duplicate does not.
        val isOptionsVisible = isEditVisible || isRemoveVisible || isDuplicateVisible
        btnEdit.visibility = if (isEditButtonVisible(obj, position)) View.VISIBLE else View.GONE
        btnRemove.visibility = if (isRemoveButtonVisible(obj, position)) View.VISIBLE else View.GONE
        btnDuplicate.visibility = if (isDuplicateButtonVisible(obj, position)) View.VISIBLE else View.GONE
        swipeGroup.findViewById<View>(R.id.optionsLayout).visibility = if (isOptionsVisible) View.VISIBLE else View.GONE
        swipeGroup.findViewById<View>(R.id.shadow).visibility = if (isOptionsVisible) View.VISIBLE else View.GONE
        setDotsRepeatMode(view)
    }

    /**
     * In EDIT state this shows the EditText and hides the TextView, and otherwise does the
     * reverse. Each call copies the displayed title into the EditText, so the field starts from
     * the current title.
     */
    private fun setEditableMode(etTitle: EditText?, position: Int) {
        val tvTitle = etTitle!!.tag as TextView?
        val stateRow = getStateRow(position)
        etTitle.visibility = if (stateRow == StateRowEnum.EDIT) View.VISIBLE else View.GONE
        tvTitle!!.visibility = if (stateRow == StateRowEnum.EDIT) View.GONE else View.VISIBLE
        etTitle.setText(tvTitle.text.toString())
        if (stateRow == StateRowEnum.EDIT) etTitle.requestFocus()
    }

    protected open val isEditableTitle: Boolean
        get() = true

    private fun setDotsRepeatMode(sav: SmartAdapterView) {
        // Rows without a dots view are skipped.
        val dots = sav.findViewById<View>(R.id.dots) ?: return
        if (dots.background != null && dots.background is BitmapDrawable) {
            val drawable = dots.background as BitmapDrawable
            // mutate gives this view its own drawable state, so changing the tile mode does not
            // alter other views that share the same bitmap resource.
            drawable.mutate()
            drawable.setTileModeX(Shader.TileMode.REPEAT)
            drawable.setTileModeY(Shader.TileMode.REPEAT)
        }
    }

    open fun setOnSwipedBtnClicked(onSwipedBtnClicked: OnSwipeBtnClicked?) {
        this.onSwipedBtnClicked = onSwipedBtnClicked
    }

    /**
     * Closing all rows first and then marking this position EDIT leaves one row of the current
     * items in EDIT. notifyDataSetChanged rebinds the rows, so fillBackgroundView applies the new
     * states.
     */
    protected open fun onEditClick(view: SmartAdapterView, position: Int, obj: Any, parentView: ViewGroup) {
        closeAllRows()
        rowsState[position] = StateRowEnum.EDIT
        notifyDataSetChanged()
    }

    protected open fun onRemoveClick(view: SmartAdapterView, position: Int, obj: Any, parentView: ViewGroup) {}
    protected open fun onDuplicateClick(view: SmartAdapterView, position: Int, obj: Any, parentView: ViewGroup) {}
    /**
     * True only after setListView has created the swipe adapter and that adapter reports an item
     * click.
     */
    open val isItemClick: Boolean
        get() = swipeAdapter != null && swipeAdapter!!.isItemClicked

    /**
     * The three label getters read fixed translation keys; override them to relabel the buttons.
     */
    protected open fun getEditTextButton(translators: Translations): String? {
        return (translators as ITranslations).getTranslation("mobile_my_tray_edit_edit")
    }

    protected open fun getDeleteTextButton(translators: Translations): String? {
        return (translators as ITranslations).getTranslation("mobile_my_tray_edit_delete")
    }

    protected open fun getDuplicateTextButton(translators: Translations): String? {
        return (translators as ITranslations).getTranslation("mobile_my_tray_edit_duplicate")
    }

    /**
     * The ListView receives the SwipeActionAdapter, which wraps this adapter, so swipes work only
     * when the list is attached through this method.
     */
    open fun setListView(listView: ListView) {
        initSwipeAdapter(listView)
        listView.adapter = swipeAdapter
    }

    /**
     * Returning false disables swiping for that row; the default allows it for every row.
     */
    protected open fun hasActionsByPosition(obj: Any, position: Int): Boolean {
        return true
    }

    protected open fun isEditButtonVisible(obj: Any, position: Int): Boolean {
        return true
    }

    protected open fun isRemoveButtonVisible(obj: Any, position: Int): Boolean {
        return true
    }

    protected open fun isDuplicateButtonVisible(obj: Any, position: Int): Boolean {
        return false
    }

    private fun initSwipeAdapter(listView: ListView) {
        // A new wrapper is created on each setListView call and replaces any earlier one.
        swipeAdapter = SwipeActionAdapter(this)
        val isLTR = !McApplication.app!!.languageManager!!.isRTL
        swipeAdapter!!.setListView(listView)
        // The single background layout is registered only on the side that matches the layout
        // direction.
        if (isLTR) swipeAdapter!!.addBackground(SwipeDirection.DIRECTION_NORMAL_RIGHT, R.layout.swipe_row_two_options) else swipeAdapter!!.addBackground(SwipeDirection.DIRECTION_NORMAL_LEFT, R.layout.swipe_row_two_options)
        swipeAdapter!!.setSwipeActionListener(object : SwipeActionListener {
            // Always false, so a swipe never removes a row.
            override fun shouldDismiss(position: Int, direction: SwipeDirection): Boolean {
                return false
            }

            override fun onSwipe(position: IntArray, direction: Array<out SwipeDirection>) {}

            // Rows swipe open to the right in LTR layouts and to the left in RTL layouts
            override fun hasActions(position: Int, direction: SwipeDirection): Boolean {
                val isLTR = !McApplication.app!!.languageManager!!.isRTL
                val obj = getItem(position)!!
                val isActionByPosition = hasActionsByPosition(obj, position)
                return if (direction != null) {
                    // Example: in RTL a left swipe returns hasActionsByPosition, while a right
                    // swipe returns false and so has no actions.
                    if (direction.isLeft && !isLTR) isActionByPosition else if (direction.isRight && isLTR) isActionByPosition else false
                } else false
            }

            override fun onSwipeFinished(direction: SwipeDirection, isAllRowsClosed: Boolean, position: Int) {
                // This records the new row state first. It then hides the keyboard once no row is
                // open, and finally forwards the event together with the current translations.
                if (direction != null) setRowState(position, direction)
                if (isAllRowsClosed) {
                    val activity = McApplication.app!!.currentActivity
                    activity?.hideKeyboard()
                }
                if (onSwipeListener != null) onSwipeListener!!.onSwipeFinished(direction, isAllRowsClosed, McApplication.app!!.appManager!!.translations)
            }
        })
    }

    private fun setRowState(position: Int, direction: SwipeDirection) {
        val isLTR = !McApplication.app!!.languageManager!!.isRTL
        // Example: in LTR a right swipe stores OPEN and a left swipe stores CLOSE; in RTL it is
        // the reverse.
        if (isLTR && direction.isRight) rowsState[position] = StateRowEnum.OPEN else if (!isLTR && direction.isLeft) rowsState[position] = StateRowEnum.OPEN else rowsState[position] = StateRowEnum.CLOSE
    }

    /**
     * A position with no entry reads as CLOSE.
     */
    protected open fun getStateRow(position: Int): StateRowEnum {
        val state = rowsState[position]
        return state ?: StateRowEnum.CLOSE
    }

    open fun isRowOpened(position: Int): Boolean {
        return rowsState.containsKey(position) && rowsState[position] === StateRowEnum.OPEN
    }

    /**
     * Marks every index of the current item list CLOSE, including rows in EDIT, before asking the
     * swipe adapter to close its rows.
     */
    open fun closeAllRows() {
        for (position in getItems()!!.indices) rowsState[position] = StateRowEnum.CLOSE
        swipeAdapter?.closeAllRows()
    }

    /**
     * Only OPEN counts here, so rows in EDIT state are treated as closed.
     */
    open val isAllRowsClosed: Boolean
        get() {
            for ((_, value) in rowsState) {
                if (value === StateRowEnum.OPEN) return false
            }
            return true
        }

    /**
     * The public open and close overloads pass no row view, unlike the private ones used while
     * binding.
     */
    open fun closeRow(position: Int) {
        swipeAdapter?.closeRow(position, false, null)
    }

    private fun closeRow(position: Int, swipeViewGroup: SwipeViewGroup?) {
        swipeAdapter?.closeRow(position, false, swipeViewGroup, null)
    }

    open fun openRow(position: Int) {
        val isLTR = !McApplication.app!!.languageManager!!.isRTL
        val swipeDirection = if (isLTR) SwipeDirection.DIRECTION_NORMAL_RIGHT else SwipeDirection.DIRECTION_NORMAL_LEFT
        swipeAdapter?.openRow(position, swipeDirection, false)
    }

    private fun openRow(position: Int, swipeViewGroup: SwipeViewGroup?) {
        val isLTR = !McApplication.app!!.languageManager!!.isRTL
        val swipeDirection = if (isLTR) SwipeDirection.DIRECTION_NORMAL_RIGHT else SwipeDirection.DIRECTION_NORMAL_LEFT
        swipeAdapter?.openRow(position, swipeDirection, false, swipeViewGroup)
    }

    /**
     * Only rows with a non-null item and actions are marked OPEN in the map. The swipe adapter
     * receives a single direction for all rows.
     */
    open fun openAllRows() {
        val isLTR = !McApplication.app!!.languageManager!!.isRTL
        for (position in getItems()!!.indices) {
            val obj = getItem(position)
            if (obj != null && hasActionsByPosition(obj, position)) rowsState[position] = StateRowEnum.OPEN
        }
        swipeAdapter?.openAllRows(if (isLTR) SwipeDirection.DIRECTION_NORMAL_RIGHT else SwipeDirection.DIRECTION_NORMAL_LEFT)
    }

    open fun setSwipeActionListener(onSwipeListener: OnSwipeListener?) {
        this.onSwipeListener = onSwipeListener
    }

    /**
     * Example: putting position 3 twice keeps only the second pair.
     */
    protected open fun putNewData(position: Int, t: T, newData: EditText) {
        dataChangedMap[position] = Pair(t, newData)
    }

    protected fun removeNewData(position: Int) {
        dataChangedMap.remove(position)
    }

    protected abstract fun onFocusChanged(hasFocus: Boolean, position: Int, et: EditText?, newText: String?, updatePrevious: Boolean)
    /**
     * An empty title returns false without notifying. Otherwise the listener, if one is set, is
     * called and true is returned.
     */
    private fun notifyOnTitleChanged(obj: T, newTitle: String, position: Int): Boolean {
        if (newTitle.isEmpty()) return false
        if (onTitleChangedListener != null) onTitleChangedListener!!.onTitleChanged(obj, newTitle, position)
        return true
    }

    /**
     * Text is read from each stored EditText when this getter runs, so it reflects the field as it
     * is now rather than when it was stored. Order follows the HashMap's key iteration, and the
     * result is a fresh list.
     */
    val dataChanged: List<Pair<T, String>>
        get() {
            val changedList: MutableList<Pair<T, String>> = ArrayList()
            for (key in dataChangedMap.keys) {
                val first = dataChangedMap[key]!!.first
                val second = dataChangedMap[key]!!.second
                val title = second.text.toString()
                changedList.add(Pair(first, title))
            }
            return ArrayList(changedList)
        }
    fun setOnTitleChangedListener(onTitleChangedListener: OnTitleChangedListener<T>) {
        this.onTitleChangedListener = onTitleChangedListener
    }

    interface OnTitleChangedListener<T> {
        fun onTitleNotChanged(isAllRowsClosed: Boolean)
        fun onTitleChanged(item: T, newTitle: String?, position: Int)
    }

    protected companion object {
        /**
         * Keys into SmartAdapterView.viewMap for the title EditText and TextView that
         * fillBackgroundView looks up.
         */
        const val EDIT_TEXT = "editText"
        const val TITLE_TEXT = "text"
        private const val DEFAULT_INTEGER = -1
    }

    init {
        rowsState.clear()
        dataChangedMap.clear()
    }
}
