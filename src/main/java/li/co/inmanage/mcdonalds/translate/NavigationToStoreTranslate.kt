/*
 * Holds the four strings for the navigate-to-branch labels, including the Waze and Google Maps
 * entries, filled from a JSON object at construction. Each field first holds its key, and init
 * replaces it with what Translators.getTranslte returns for that key.
 */
package li.co.inmanage.mcdonalds.translate

import org.json.JSONException
import org.json.JSONObject

class NavigationToStoreTranslate @Throws(JSONException::class) constructor(jsonObject: JSONObject) {


    var mobileBranchSingleLblNavTitleSecond = "mobile_branch_single_lbl_nav_title_second"

    var mobileBranchSingleLblNavTitle = "mobile_branch_single_lbl_nav_title"

    var mobileBranchSingleLblNavTitleWaze = "mobile_branch_single_lbl_nav_title_waze"

    var mobileBranchSingleLblNavTitleGoogleMaps = "mobile_branch_single_lbl_nav_title_google_maps"


    /**
     * This block must stay below the field declarations, because Kotlin runs initializers in
     * source order and each call reads its field's key before overwriting it.
     */
    init {
        mobileBranchSingleLblNavTitleSecond = Translators.getTranslte(jsonObject, mobileBranchSingleLblNavTitleSecond, mobileBranchSingleLblNavTitleSecond)
        mobileBranchSingleLblNavTitle = Translators.getTranslte(jsonObject, mobileBranchSingleLblNavTitle, mobileBranchSingleLblNavTitle)
        mobileBranchSingleLblNavTitleWaze = Translators.getTranslte(jsonObject, mobileBranchSingleLblNavTitleWaze, mobileBranchSingleLblNavTitleWaze)
        mobileBranchSingleLblNavTitleGoogleMaps = Translators.getTranslte(jsonObject, mobileBranchSingleLblNavTitleGoogleMaps, mobileBranchSingleLblNavTitleGoogleMaps)
    }
}
