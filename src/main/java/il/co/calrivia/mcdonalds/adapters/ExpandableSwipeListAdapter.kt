/*
 * An abstract expandable-list adapter that adds swipe-to-reveal buttons (edit, remove, duplicate)
 * to its child rows and records each row's swipe state. setList wraps this adapter in a
 * SwipeExpandableActionAdapter and hands the wrapper to the ExpandableListView, so the list talks
 * to the wrapper and not to this class directly. The swipe listener's onSwipeFinished and the edit
 * button write to the shared rowsState map. fillBackgroundView reads that map on every bind to put
 * a reused row view back into its recorded open or closed position. Edited EditTexts are stored
 * per position through putNewData, and getDataChanged reads them later.
 */
package il.co.calrivia.mcdonalds.adapters

import android.app.Application
import android.content.Context
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.ListView

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.custom_views.swipe_list_library.SwipeDirection
import il.co.calrivia.mcdonalds.custom_views.swipe_list_library.SwipeExpandableActionAdapter
import il.co.calrivia.mcdonalds.custom_views.swipe_list_library.SwipeViewGroup
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.interfaces.OnSwipeBtnClicked
import il.co.calrivia.mcdonalds.interfaces.OnSwipeListener
import il.co.calrivia.mcdonalds.interfaces.SwipeActionListener
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

/**
 * Swipe actions open toward the reading direction: rightward in left-to-right layouts and leftward
 * in right-to-left layouts.
 */
@Suppress("UNCHECKED_CAST")
abstract class ExpandableSwipeListAdapter<T>(context: Context, parentLayoutResourceId: Int, childLayoutResourceId: Int, private var items: List<out T>?) : SmartExpandableListAdapter<T>(context, parentLayoutResourceId, childLayoutResourceId, items) {
     /**
      * Stays null until initSwipeAdapter runs. Until then closeRow, openRow, openAllRows and
      * closeAllRows do nothing to the views, and isItemClick returns false.
      */
     var swipeAdapter: SwipeExpandableActionAdapter? = null
         private set
    private var onSwipeListener: OnSwipeListener? = null
     /**
      * Keyed by child position. A position with no entry counts as CLOSE in getStateRow and
      * isRowOpened.
      */
     private val rowsState = HashMap<Int, StateRowEnum>()
    /**
     * Keyed by position, so a second call for the same position replaces the earlier pair.
     */
    protected fun putNewData(position: Int, t: T, newData: EditText) {
        dataChangedMap[position] = Pair(t, newData)
    }

    open fun removeNewData(position: Int) {
        dataChangedMap.remove(position)
    }

    /**
     * Reads each EditText's text at call time, not at the time it was stored. The order follows
     * HashMap key iteration, not row position.
     */
    fun getDataChanged(): List<Pair<*, String?>> {
        val res = ArrayList<Pair<*, String?>>()
        for (position in dataChangedMap.keys) {
            val orgiginalAndNewData = dataChangedMap[position]!!
            res.add(Pair(orgiginalAndNewData.first, orgiginalAndNewData.second.text.toString()))
        }
        return ArrayList(res)
    }

    /**
     * A row in EDIT also counts as not closed. An empty map returns true.
     */
    open fun isAllRowsClosed(): Boolean {
        for ((_, value) in rowsState) {
            if (value != StateRowEnum.CLOSE) {
                return false
            }
        }
        return true
    }

    private val DEFAULT_INTEGER = -1
    private var onSwipedBtnClicked: OnSwipeBtnClicked? = null
    private val dataChangedMap = HashMap<Int, Pair<T, EditText>>()

     /**
      * Later cast to McApplication for translations, language direction and the current activity,
      * so the application context must be of that type.
      */
     private var app: Application? = context.applicationContext as Application
    enum class StateRowEnum {
         CLOSE, OPEN, EDIT
    }
    interface OnTitleChangedListener {
        fun onTitleChanged(order: Order, title: String, groupPosition: Int)
        fun onTitleNotChanged(isAllRowsClosed: Boolean)
    }
    /**
     * The swipe adapter must be built before it is set on the list, because setAdapter receives
     * swipeAdapter.
     */
    fun setList(listView: ExpandableListView) {
        initSwipeAdapter(listView)
        listView.setAdapter(swipeAdapter)
    }

    /**
     * Binds the swipe background of one child row. The layout must contain the btnEdit, btnRemove,
     * btnDuplicate, tvEdit, tvRemove and tvDuplicate ids, and swipeGroup must be a SwipeViewGroup.
     */
    fun fillBackgroundView(view: SmartAdapterView?, vg: Any?, childPosition: Int, swipeGroup: ViewGroup) {
        val btnEdit = swipeGroup.findViewById<LinearLayout>(R.id.btnEdit)
        val btnRemove = swipeGroup.findViewById<LinearLayout>(R.id.btnRemove)
        val btnDuplicate = swipeGroup.findViewById<LinearLayout>(R.id.btnDuplicate)

        val tvEdit: InManageTextView = swipeGroup.findViewById(R.id.tvEdit)
        val tvRemove: InManageTextView = swipeGroup.findViewById(R.id.tvRemove)
        val tvDuplicate: InManageTextView = swipeGroup.findViewById(R.id.tvDuplicate)

        val trans = (app as McApplication).appManager.translations
        tvEdit.text = getEditTextButton(trans)

        tvRemove.text = getDeleteTextButton(trans)
        tvDuplicate.text = getDuplicateTextButton(trans)
        tvRemove.setTextColor((app as McApplication).resources.getColor(R.color.payment_remove_btn_color))
        // The first bind of a position records CLOSE, so isAllRowsClosed counts that row from then
        // on.
        if (!rowsState.containsKey(childPosition)) {
            rowsState[childPosition] = StateRowEnum.CLOSE
        }
        // Row views are reused, so the recorded state is applied explicitly. A row in EDIT takes
        // the closeRow branch.
        if (isRowOpened(childPosition)) {
            openRow(childPosition, swipeGroup as SwipeViewGroup)
        } else {
            closeRow(childPosition, swipeGroup as SwipeViewGroup)
        }
        // One listener serves all three buttons and dispatches on view id. The subclass hook runs
        // before the external OnSwipeBtnClicked callback, which is only called when one is set.
        val onClick = View.OnClickListener { v ->
            val itemClickId = v.id
            if (itemClickId == R.id.btnEdit) {
                onEditClick(view, childPosition, vg, swipeGroup)
                if (onSwipedBtnClicked != null)
                    onSwipedBtnClicked!!.onEditClicked(childPosition)
            } else if (itemClickId == R.id.btnRemove) {
                onRemoveClick(view, childPosition, vg, swipeGroup)
                if (onSwipedBtnClicked != null)
                    onSwipedBtnClicked!!.onRemoveClicked(childPosition)
            } else if (itemClickId == R.id.btnDuplicate) {
                onDuplicateClick(view, childPosition, vg, swipeGroup)
                if (onSwipedBtnClicked != null)
                    onSwipedBtnClicked!!.onDuplicateClicked(childPosition)
            }
        }
        btnEdit.setOnClickListener(onClick)
        btnRemove.setOnClickListener(onClick)
        btnDuplicate.setOnClickListener(onClick)
        isEditButtonVisible(vg, childPosition)
        isRemoveButtonVisible(vg, childPosition)
        isDuplicateButtonVisible(vg, childPosition)

        // GONE rather than INVISIBLE, so hidden buttons take up no space in the background.
        btnEdit.visibility = if (isEditButtonVisible(vg, childPosition)) View.VISIBLE else View.GONE
        btnRemove.visibility = if (isRemoveButtonVisible(vg, childPosition)) View.VISIBLE else View.GONE
        btnDuplicate.visibility = if (isDuplicateButtonVisible(vg, childPosition)) View.VISIBLE else View.GONE

        // Must run after the visibility assignments, because it reads them.
        updateBackgroundButton(swipeGroup)
    }
    protected open fun isDuplicateButtonVisible(vg: Any?, childPosition: Int): Boolean {
        return false
    }

     /**
      * Assumes the first child of swipeGroup holds the buttons. When child i is not visible, child
      * i+1 takes its background, and this cascades: if children 0 and 1 are hidden, child 2 ends
      * up with child 0's background. The last child never passes its background on.
      */
     fun updateBackgroundButton(swipeGroup: ViewGroup) {
        val swipeChild = swipeGroup.getChildAt(0) as ViewGroup
        for (i in 0 until swipeChild.childCount - 1) {
            if (swipeChild.getChildAt(i).visibility != View.VISIBLE) {
                swipeChild.getChildAt(i + 1).setBackgroundDrawable(swipeChild.getChildAt(i).background)
            }
        }

    }

    fun setOnSwipedBtnClicked(onSwipedBtnClicked: OnSwipeBtnClicked?) {
        this.onSwipedBtnClicked = onSwipedBtnClicked
    }

    /**
     * Closing every row first leaves at most one row in EDIT. notifyDataSetChanged rebinds the
     * rows so they can render according to getStateRow.
     */
    protected open fun onEditClick(view: SmartAdapterView?, childPosition: Int, vg: Any?, parentView: ViewGroup?) {
        closeAllRows()
        rowsState[childPosition] = StateRowEnum.EDIT
        notifyDataSetChanged()
    }

    protected open fun isEditButtonVisible(vg: Any?, childPosition: Int): Boolean {
        return true
    }

    protected open fun isRemoveButtonVisible(vg: Any?, childPosition: Int): Boolean {
        return true
    }

    /**
     * Get the text of the edit button
     *
     * @param translators Translator for translations
     */
    protected open fun getEditTextButton(translators: Translations): String {
        return translators.getTranslation("mobile_my_tray_edit_edit")
    }

    /**
     * Get the text of the delete button
     *
     * @param translators Translator for translations
     */
    protected open fun getDeleteTextButton(translators: Translations): String {
        return translators.getTranslation("mobile_my_tray_edit_delete")
    }

    /**
     * Get the text of the duplicate button
     *
     * @param translators Translator for translations
     */
    protected open fun getDuplicateTextButton(translators: Translations): String {
        return translators.getTranslation("mobile_my_tray_edit_duplicate")
    }

    //region handle swipe row
     fun initSwipeAdapter(listView: ListView) {
        swipeAdapter = SwipeExpandableActionAdapter(this)
         val isLtr = !(app as McApplication).languageManager.isRTL
         swipeAdapter?.setListView(listView)
         swipeAdapter!!.addBackground(if (isLtr) SwipeDirection.DIRECTION_NORMAL_RIGHT else SwipeDirection.DIRECTION_NORMAL_LEFT,
                 R.layout.swipe_row_two_options)
         swipeAdapter!!.setSwipeActionListener(object : SwipeActionListener {
             // Only a swipe toward the reading direction can reveal actions, and only if
             // hasActionsByPosition allows it for that position. Example: in left-to-right
             // layouts, a left swipe always returns false.
             override fun hasActions(position: Int, direction: SwipeDirection): Boolean {
                 val isLtr = !(app as McApplication).languageManager.isRTL
                 val isRemoveBtnEnabled = hasActionsByPosition(position, false)
                 if (direction!!.isLeft && !isLtr)
                     return isRemoveBtnEnabled
                 else if (direction.isRight && isLtr)
                     return isRemoveBtnEnabled
                 return false
             }

             // Swipes never dismiss or remove a row.
             override fun shouldDismiss(position: Int, direction: SwipeDirection): Boolean {
                 return false
             }

             override fun onSwipe(position: IntArray, direction: Array<out SwipeDirection>) {

             }

             // The keyboard is hidden and the listener is notified only when a listener is set.
             // The row state is updated either way.
             override fun onSwipeFinished(direction: SwipeDirection, isAllRowsClosed: Boolean, position: Int) {
                 if (onSwipeListener != null) {
                     val currentActivity = (app as McApplication).currentActivity
                     if (currentActivity != null) {
                         currentActivity.hideKeyboard()
                     }
                     onSwipeListener!!.onSwipeFinished(direction, isAllRowsClosed, (app as McApplication).appManager.translations)
                 }
                 if (direction != null) {
                     setRowState(position, direction)
                 }
             }

         }
         )
    }

    protected open fun hasActionsByPosition(childPositionFixed: Int, isCollapse: Boolean): Boolean {
        return true
    }

    /**
     * Example: in right-to-left layouts, a left swipe gives OPEN and any other direction gives
     * CLOSE. An EDIT state is overwritten by this call.
     */
    fun setRowState(position: Int, direction: SwipeDirection) {
        val isLtr = !(app as McApplication).languageManager.isRTL
        if (isLtr && direction.isRight)
            rowsState[position] = StateRowEnum.OPEN
        else if (!isLtr && direction.isLeft)
            rowsState[position] = StateRowEnum.OPEN
        else {
            rowsState[position] = StateRowEnum.CLOSE
        }
    }

    protected open fun getStateRow(childPosition: Int): StateRowEnum {
        return rowsState[childPosition] ?: StateRowEnum.CLOSE
    }

    fun isRowOpened(position: Int): Boolean {
        return if (rowsState.containsKey(position)) {
            rowsState[position] == StateRowEnum.OPEN
        } else false
    }

    /**
     * Resets keys 0 until the size of getItems() to CLOSE, then closes the row views through the
     * swipe adapter. Throws if getItems() returns null.
     */
    fun closeAllRows() {
        val count = getItems()!!.size
        for (position in 0 until count) {
            rowsState[position] = StateRowEnum.CLOSE
        }
        if (swipeAdapter !== null)
            swipeAdapter!!.closeAllRows()
    }

    open fun isItemClick(): Boolean {
        return if (swipeAdapter !== null) swipeAdapter!!.isItemClicked else false
    }

    fun closeRow(position: Int, swipeViewGroup: SwipeViewGroup) {
        if (swipeAdapter !== null)
            swipeAdapter!!.closeRow(position, false, swipeViewGroup, null)
    }

    fun openRow(position: Int, swipeViewGroup: SwipeViewGroup) {
        val isLtr = !(app as McApplication).languageManager.isRTL
        if (swipeAdapter !== null)
            swipeAdapter!!.openRow(position, if (isLtr)
                SwipeDirection.DIRECTION_NORMAL_RIGHT
            else
                SwipeDirection.DIRECTION_NORMAL_LEFT, false, swipeViewGroup)
    }

    /**
     * Only the swipe adapter's views are opened. rowsState keeps its values, so a later
     * fillBackgroundView closes any row not recorded as OPEN.
     */
    fun openAllRows() {

        val isLtr = !(app as McApplication).languageManager.isRTL
        if (swipeAdapter !== null)
            swipeAdapter!!.openAllRows(if (isLtr) SwipeDirection.DIRECTION_NORMAL_RIGHT else SwipeDirection.DIRECTION_NORMAL_LEFT)
    }

    fun setSwipeActionListener(onSwipeListener: OnSwipeListener?) {
        this.onSwipeListener = onSwipeListener
    }

    //endregion

    /**
     * Set on the view click remove
     *
     * @param view Remove View
     * @param childPosition Child position in group
     * @param vg Model that represents the list
     * @param parentView Root View
     */
    protected open fun onRemoveClick(view: SmartAdapterView?, childPosition: Int, vg: Any?, parentView: ViewGroup?) {

    }
    /**
     * Empty by default. It runs before the external onDuplicateClicked callback.
     */
    protected open fun onDuplicateClick(view: SmartAdapterView?, childPosition: Int, vg: Any?, parentView: ViewGroup?) {

    }
    /**
     * Set on the enter clicked
     *
     * @param position Row position
     * @param rowsState Map that holds all state rows
     */
    protected open fun onEnterPressed(position: Int, rowsState: HashMap<Int, StateRowEnum>?) {
    }

    /**
     * Set on the edit text focus changed
     *
     * @param hasFocus Return true if has focus else false
     * @param position Row position
     * @param et EditText that has been changed
     * @param newInfo New text that user write to EditText
     * @param isSave Return if need to save into the server
     */
    protected open fun onFouusChanged(hasFocus: Boolean, position: Int, et: EditText?, newInfo: String?, isSave: Boolean) {
    }

    /**
     * Hands a row's edit text to the hooks above: a focus change, and the enter key (which saves).
     */
    protected fun addFouusChangedListener(position: Int, editText: EditText) {
        // A focus change reports isSave as false.
        editText.setOnFocusChangeListener { _, hasFocus ->
            onFouusChanged(hasFocus, position, editText, editText.text.toString(), false)
        }
        // Both the IME Done action and a hardware Enter key save. event is null for IME actions,
        // hence the safe call.
        editText.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                // Receives the live rowsState map, so a subclass can change row states before the
                // save hook runs.
                onEnterPressed(position, rowsState)
                onFouusChanged(false, position, editText, editText.text.toString(), true)
                // Returning true consumes the action, so the default editor handling does not run.
                true
            } else {
                false
            }
        }
    }
}
