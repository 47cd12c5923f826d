/*
 * Describes a store filter. createResponse builds one from the server's JSON, and the secondary
 * constructor builds the app's own filters. isSelected is never read from JSON and starts false,
 * so selection is kept only on the client.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.server_responses.GeneralDeclarationResponse
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseResponse
import org.json.JSONObject

/**
 * A store filter ("featuresArr"); featureCode is the bit a store's features carry. The app adds
 * two of its own with negative codes: FAVORITE_FEATURE_CODE and OPEN_FEATURE_CODE.
 */
class StoreFeature() : BaseResponse() {
    var featureCode: Int = 0
    var title: String = ""
    var storeFeatureOrder: Int = 0
    var imageOn: String = ""
    var imageOff: String = ""
    var isSelected: Boolean = false

    /**
     * One of the app's own features, with its images from the general declaration.
     */
    constructor(featureCode: Int, generalDeclaration: GeneralDeclarationResponse) : this() {
        this.featureCode = featureCode
        // Reads the app-wide translations, so the application and its app manager must be set up
        // before this constructor runs.
        val translations = McApplication.app.appManager.translations
        if (featureCode == FAVORITE_FEATURE_CODE) {
            title = translations.getTranslation("mobile_feauters_favorite")
            imageOn = generalDeclaration.storeFeatureFavoriteOnImage
            imageOff = generalDeclaration.storeFeatureFavoriteOffImage
        } else {
            title = translations.getTranslation("mobile_branch_openOpen")
            imageOn = generalDeclaration.storeFeatureOpenOnImage
            imageOff = generalDeclaration.storeFeatureOpenOffImage
        }
    }

    override fun createResponse(jsonObject: JSONObject): BaseResponse = StoreFeature().apply {
        // The keys "FeaturesCode" and "SortOrder" are capitalised, unlike "image_on". A missing
        // key gives 0 or an empty string.
        featureCode = Parser.jsonParse(jsonObject, "FeaturesCode", 0)
        title = Parser.jsonParse(jsonObject, "title", "")
        storeFeatureOrder = Parser.jsonParse(jsonObject, "SortOrder", 0)
        imageOn = Parser.jsonParse(jsonObject, "image_on", "")
        imageOff = Parser.jsonParse(jsonObject, "image_off", "")
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * These codes are checked by the secondary constructor to pick the title and images.
         */
        const val FAVORITE_FEATURE_CODE = -100
        const val OPEN_FEATURE_CODE = -101
    }
}
