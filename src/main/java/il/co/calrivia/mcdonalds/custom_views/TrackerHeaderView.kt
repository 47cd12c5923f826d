/*
 * Shows the header of an order tracker: an order-type label, an icon, the store name, the order
 * code and number, and a delivery address, all taken from one Order. The layout is inflated and
 * its child views are looked up once in the constructors. Every text and the icon are set only
 * when updateOrder supplies an order. The label and the icon both parse pickupChannel as an Int
 * and fall back to selectedPackingType when parsing fails. The order-number row follows
 * shouldShowOrderNum.
 */
package il.co.calrivia.mcdonalds.custom_views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.widgets.InManageTextView

class TrackerHeaderView : RelativeLayout {
    private lateinit var tvOrderType: InManageTextView
    private lateinit var llOrderNum: RelativeLayout
    private lateinit var tvStoreName: InManageTextView
    private lateinit var tvOrderCodeTitle: InManageTextView
    private lateinit var tvOrderNumTitle: InManageTextView
    private lateinit var tvOrderNum: InManageTextView
    private lateinit var tvOrderAddress: InManageTextView
    private lateinit var ivTrackerHeaderIcon: ImageView
    private var currentOrder: Order? = null
    private var store: Store? = null
    private var activity: UnifiedMcActivity? = null
    var shouldShowOrderNum = true

    /**
     * Layout-inflated path; the context and attrs go straight to RelativeLayout.
     */
    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        initializeView()
    }

    constructor(activity: UnifiedMcActivity) : super(activity) {
        this.activity = activity
        initializeView()
    }

    private fun initializeView() {
        // The layout is inflated into this view, so the child lookups below search this view's own
        // children.
        val view = View.inflate(context, R.layout.view_tracker_header, this)
        initViews(view!!)
    }

    /**
     * This must run before any text is set, because initTexts dereferences currentOrder with !!.
     */
    fun updateOrder(newOrder: Order) {
        currentOrder = newOrder
        store = newOrder.selectedStore
        initTexts()
    }

    private fun initViews(view: View) {
        tvOrderType = view.findViewById(R.id.tvOrderType)
        tvStoreName = view.findViewById(R.id.tvStoreName)
        tvOrderNumTitle = view.findViewById(R.id.tvOrderNumTitle)
        tvOrderNum = view.findViewById(R.id.tvOrderNum)
        tvOrderCodeTitle = view.findViewById(R.id.tvOrderCodeTitle)
        ivTrackerHeaderIcon = view.findViewById(R.id.ivTrackerHeaderIcon)
        tvOrderAddress = view.findViewById(R.id.tvOrderAddress)
        llOrderNum = view.findViewById(R.id.llOrderNum)
        // During construction shouldShowOrderNum still holds its initial true, so the row starts
        // out visible.
        llOrderNum.visibility = if (shouldShowOrderNum) View.VISIBLE else View.GONE
    }

    private fun initTexts() {
        val translations = McApplication.app.appManager.translations
        tvOrderCodeTitle.text =
                translations.getTranslation("mobile_compass_short_order_num") + " " + currentOrder!!.orderIdForServer
        tvOrderType.text = getTextBySelectedPackingType()
        loadTrackerHeaderIcon()
        tvOrderNumTitle.text = translations.getTranslation("mobile_my_order_order_num")
        tvOrderNum.text = currentOrder?.orderIdForDisplay
        tvStoreName.setMixedLanguageText(getStoreName(currentOrder!!))
        tvOrderAddress.text = currentOrder?.selectedSavedAddress?.address

        // A blank or non-numeric packing id becomes null and so matches no case below; for example
        // "4" becomes 4.
        var packingType: Int? =
            currentOrder?.packingType?.id?.takeIf { it.isNotEmpty() }?.toIntOrNull()
        val channel: Int? = currentOrder?.pickupChannel?.takeIf { it.isNotEmpty() }?.toIntOrNull()

        // A packingType of 4, or a pickup channel of 16 or 4, hides the number row and shows the
        // address.
        if (packingType == 4 || channel == 16 || channel == 4) {
            llOrderNum.visibility = GONE
            tvOrderAddress.visibility = VISIBLE
        }

        if (tvOrderNum.text.isEmpty()) {
            llOrderNum.visibility = GONE
        }

        llOrderNum.visibility = if (shouldShowOrderNum) View.VISIBLE else View.GONE
    }

    /**
     * A blank storeName falls back to the selected store's name, and the result is "" when neither
     * is present.
     */
    private fun getStoreName(currentOrder: Order): String {
        return if (!currentOrder.storeName.isNullOrBlank()) {
            currentOrder.storeName.toString()
        } else if (!currentOrder.selectedStore?.name.isNullOrEmpty()) {
            currentOrder.selectedStore?.name.toString()
        } else ""
    }

    private fun loadTrackerHeaderIcon() {
        // Pickup channel of the order, falling back to the selected packing type
        val packingType: Int = try {
            // A null or non-numeric pickupChannel throws and is caught, so selectedPackingType
            // must then be non-null or the fallback throws.
            Integer.valueOf(currentOrder!!.pickupChannel!!)
        } catch (e: Exception) {
            e.printStackTrace()
            currentOrder!!.selectedPackingType!!
        }
        val selectedPackingType = currentOrder?.selectedPackingType

        // Branches are checked in order, so a soldier order always gets its own icon; for example,
        // channel "16" gives the delivery marker even when the packing type is McDrive.
        val drawable = when {
            currentOrder?.isSoldierOrder == true -> {
                R.drawable.ic_soldier_tracker
            }
            packingType == 4 || packingType == 16 -> {
                R.drawable.ic_delivery_marker
            }
            selectedPackingType == Order.PACKING_ID_SERVE_TO_CAR -> {
                R.drawable.ic_serve_to_car
            }
            selectedPackingType == Order.PACKING_ID_MCDRIVE -> {
                R.drawable.ic_mcdrive
            }
            selectedPackingType == Order.PACKING_ID_TAKEAWAY || selectedPackingType == 1 -> {
                R.drawable.ic_bag_new
            }
            else -> {
                R.drawable.ic_bag_new
            }
        }
        ivTrackerHeaderIcon.setImageResource(drawable)
    }

    private fun getTextBySelectedPackingType(): String {
        val translations = McApplication.app.appManager.translations
        var result = ""
        // The parse and fallback are the same as in loadTrackerHeaderIcon.
        val packingType: Int = try {
            Integer.valueOf(currentOrder!!.pickupChannel!!)
        } catch (e: Exception) {
            e.printStackTrace()
            currentOrder!!.selectedPackingType!!
        }

        when {
            packingType == 4 -> {
                result = translations.getTranslation("mobile_active_order_delivery")
            }
            packingType == 16 -> {
                // The raw pickupChannel string is matched against orderTypes ids; if there is no
                // match or no declaration, the label stays "".
                result =
                    McApplication.app.generalDeclaration?.orderTypes?.firstOrNull { it.id == currentOrder?.pickupChannel }?.title
                        ?: result
            }
            else ->
                result = when (currentOrder?.selectedPackingType) {
                    Order.PACKING_ID_TAKEAWAY -> {
                        translations.getTranslation("tracker-pickup-channel-title-2")
                    }
                    Order.PACKING_ID_MCDRIVE -> {
                        translations.getTranslation("tracker-pickup-channel-title-4")
                    }
                    Order.PACKING_ID_SERVE_TO_CAR -> {
                        translations.getTranslation("tracker-pickup-channel-title-128")
                    }
                    1 -> {
                        translations.getTranslation("tracker-pickup-channel-title-1")
                    }
                    Order.PACKING_ID_SERVE_TO_TABLE -> {
                        translations.getTranslation("tracker-pickup-channel-title-1")
                    }
                    else -> ""
                }
        }
        return result
    }

}
