package com.appsamurai.storyly.config

import com.appsamurai.storyly.StoryGroupListOrientation
import com.appsamurai.storyly.StorylyLayoutDirection
import com.appsamurai.storyly.config.styling.story.StorylyStoryStyling
import com.appsamurai.storyly.config.styling.story.StoryStyling
import com.appsamurai.storyly.data.StorylyStyle
import com.appsamurai.storyly.data.managers.processing.DataUpdateType
import com.appsamurai.storyly.log.Logger
import com.appsamurai.storyly.log.StorylyLogLevel
import com.appsamurai.storyly.util.SynchronizedHolder
import java.util.Locale

open class STRConfig(
    builder: Builder<*>
) {
    /**
     * Storyly layout direction
     */
    internal var layoutDirection: StorylyLayoutDirection

    /**
     * Your [language code] you provide it in [locale]
     */
    internal var language: String? = null

    /**
     * Your [country code] you provide it in [locale]
     */
    internal var country: String? = null

    /**
     * Locale value you provide in order to filter story items
     * ex: en-US, en-UK, cs etc.
     */
    internal var locale: String? = null

    /**
     * Labels used for filtering; read back lowercased and trimmed
     */
    private var _labels: SynchronizedHolder<Set<String>?>

    /**
     * Each read builds a new lowercased, trimmed copy; " News" and "news" both come back as
     * "news", so distinct stored labels can merge into one.
     */
    var labels: Set<String>?
        get() = _labels.value?.map { it.lowercase(Locale.getDefault()).trim() }?.toSet()
        set(value) {
            // Writes lock on the holder, but reads take the value without locking.
            synchronized(_labels) {
                _labels.value = value
            }
            // Fires on every assignment, even when the new set equals the old one.
            onDataUpdate?.invoke(DataUpdateType.StorylyData)
        }

    /**
     * Your custom parameter. (minLength = 0, maxLength = 200, nullable = true).
     */
    internal var customParameter: String?

    /**
     * Story styles/customizations
     */
    internal var story: StoryStyling

    /**
     * Product styles/configuration
     */
    internal var product: StorylyProductConfig

    /**
     * Share Configuration
     */
    internal var share: StorylyShareConfig

    /**
     * UserData
     */
    private var _userData: SynchronizedHolder<Map<String, String>>

    var userData: Map<String, String>
        get() = _userData.value
        set(value) {
            synchronized(_userData) {
                _userData.value = value
            }
            // Signals a user data update rather than a StorylyData refresh, unlike labels.
            onDataUpdate?.invoke(DataUpdateType.UserDataUpdate)
        }

    /**
     * Give this boolean value [true] to see the test stories
     */
    internal var isTestMode: Boolean = false

    internal var onDataUpdate: ((updateType: DataUpdateType) -> Unit)? = null

    internal var storylyStyle: StorylyStyle? = null

    /**
     * Group list orientation
     */
    internal open val orientation: StoryGroupListOrientation
        get() = StoryGroupListOrientation.Horizontal

    /**
     * language and country come from the locale only here, so assigning locale later leaves them
     * unchanged.
     */
    init {
        layoutDirection = builder.layoutDirection
        _labels = SynchronizedHolder(builder.labels)
        locale = builder.locale
        customParameter = builder.customParameter
        story = builder.storyStyling
        product = builder.productConfig
        share = builder.shareConfig
        _userData = SynchronizedHolder(builder.userData)
        isTestMode = builder.isTestMode

        // Splits at the first '-' or '_' only: "en-US" gives language "en" and country "US",
        // "zh_Hant_TW" gives "zh" and "Hant_TW", and "cs" gives language "cs" with country left
        // null.
        val localeValues = locale?.split("[-_]".toRegex(), 2)
        language = localeValues?.firstOrNull()
        if (localeValues != null && localeValues.size > 1) {
            country = localeValues.last()
        }
    }

    /**
     * T is the concrete builder type, so the unchecked casts let chained setters on a subclass
     * keep returning that subclass.
     */
    @Suppress("unused", "UNCHECKED_CAST")
    open class Builder<T : Builder<T>> {
        internal var layoutDirection: StorylyLayoutDirection = StorylyLayoutDirection.LTR
        internal var labels: Set<String>? = null
        internal var locale: String? = null
        internal var customParameter: String? = null
        internal open var storyStyling: StoryStyling = StorylyStoryStyling.Builder().build()
        internal var productConfig: StorylyProductConfig = StorylyProductConfig.Builder().build()
        internal var shareConfig: StorylyShareConfig = StorylyShareConfig.Builder().build()
        internal var userData: Map<String, String> = mapOf()
        internal var isTestMode: Boolean = false

        /**
         * LayoutDirection (Could be LTR or RTL)
         */
        fun setLayoutDirection(direction: StorylyLayoutDirection): T {
            this.layoutDirection = direction
            return this as T
        }

        /**
         * Labels used to filter story group items
         */
        fun setLabels(labels: Set<String>?): T {
            this.labels = labels
            return this as T
        }

        /**
         * Set your custom parameter.
         * (minLength = 0, maxLength = 200, nullable = true); longer values are stored as null
         */
        fun setCustomParameter(parameter: String?): T {
            // A 201-character value becomes null instead of being cut down; exactly 200 is kept.
            customParameter = if (parameter == null || parameter.length > 200) {
                null
            } else {
                parameter
            }
            return this as T
        }

        /**
         * Locale value you provide in order to filter story items
         * ex: en-US, en-UK, cs etc.
         */
        fun setLocale(locale: String?): T {
            this.locale = locale
            return this as T
        }

        /**
         * Product configuration
         */
        fun setProductConfig(config: StorylyProductConfig): T {
            this.productConfig = config
            return this as T
        }

        /**
         * Share Configuration
         */
        fun setShareConfig(config: StorylyShareConfig): T {
            this.shareConfig = config
            return this as T
        }

        /**
         * UserData
         */
        fun setUserData(data: Map<String, String>): T {
            this.userData = data
            return this as T
        }

        /**
         * Give this boolean value [true] to see the test stories
         */
        fun setTestMode(isTest: Boolean): T {
            this.isTestMode = isTest
            return this as T
        }

        /**
         * Sets the Storyly log level
         */
        fun setLogLevel(level: StorylyLogLevel): T {
            // Sets the shared Logger level as soon as it is called, before build() and for every
            // config, not only this builder's.
            Logger.level = level
            return this as T
        }

        /**
         * Subclasses override this to return their own config type.
         */
        open fun build(): STRConfig {
            return STRConfig(this)
        }
    }
}
