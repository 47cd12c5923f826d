package il.co.calrivia.mcdonalds.managers

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import il.co.calrivia.managers.BaseLanguageManager
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.singleton_holders.SingletonHolder

class FontManager {
    /**
     * FontCache - Map of all fonts in cache
     */
    private val fontMap = HashMap<String, Typeface>()

    /**
     * Example: with English active, NarkisBlockMedium maps to SpeedeeBold, giving
     * "fonts/Speedee_bold.ttf". The first call loads that file and stores it; later calls return
     * the cached object. The cache key is the path, so constants sharing a file share one entry.
     */
    fun getTypeFaceByLanguage(context: Context, fontTypeEnum: FontTypeEnum): Typeface {
        val fontType = FontTypeEnum.getFontTypeByLanguage(fontTypeEnum)

        val fontPath = "fonts/" + fontType.fontName
        var typeface = fontMap[fontPath]

        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.assets, fontPath)
            fontMap[fontPath] = typeface!!
        }

        return typeface
    }

    /**
     * loadFontType picks a constant by its position in entries, so reordering or inserting
     * constants changes which font an attribute value selects.
     */
    enum class FontTypeEnum(val fontName: String) {
        SpeedeeBold("Speedee_bold.ttf"),
        SpeedeeBoldItalic("Speedee_bold italic.ttf"),
        SpeedeeCondensedBold("SpeedeeCd_A_Bd.ttf"),
        SpeedeeNeueLight("Speedee_light.ttf"),
        SpeedeeLight("Speedee_light.ttf"),
        SpeedeeRegular("Speedee_regualr.ttf"),
        NarkisBlockBold("NarkisBlock-Bold.ttf"),
        NarkisBlockCondensedBold("narkis_block_condensed_bold.ttf"),
        NarkisBlockCondensedThin("narkis_block_condensed_this.ttf"),
        NarkisBlockMedium("narkis_block_medium.ttf"),
        NarkisBlockRegular("NarkisBlock-Regular.ttf"),
        NarkisBlockCondensedMedium("narkis_block_condensed_medium.ttf"),
        SpeedeeArabicBold("SpeedeeArabic_A_Bd.ttf"),
        SpeedeeArabicBlk("SpeedeeArabic_A_Blk.ttf"),
        SpeedeeArabicLight("SpeedeeArabic_A_Lt.ttf"),
        SpeedeeArabicRegular("SpeedeeArabic_A_Rg.ttf");

        companion object {
            /**
             * Scans the indices present in the array for fontType. If it is found, the integer
             * stored there is taken as an entries index and then mapped by language. Otherwise, or
             * with a null array, the language default is returned: NarkisBlockRegular for
             * Hebrew/default, SpeedeeLight for English, SpeedeeArabicRegular for Arabic.
             */
            fun loadFontType(typedArray: TypedArray?, fontType: Int): FontTypeEnum? {
                if (typedArray != null) {
                    val count = typedArray.indexCount

                    for (i in 0..<count) {
                        if (typedArray.getIndex(i) == fontType) {
                            val fontTypeIndex = typedArray.getInt(fontType, 0)
                            return getFontTypeByLanguage(entries[fontTypeIndex])
                        }
                    }

                    typedArray.recycle()
                }

                return getFontTypeByLanguage(null)
            }

            // Maps a requested font to the matching font of the application language
            fun getFontTypeByLanguage(fontTypeEnum: FontTypeEnum?): FontTypeEnum {
                // Any language value not matched below, or an exception while reading it, ends at
                // the NarkisBlockRegular return after the catch.
                try {
                    when (McApplication.app.languageManager.applicationLanguage) {
                        // Hebrew and default keep the Narkis styles listed here; any Speedee
                        // style, a null request or NarkisBlockRegular itself becomes
                        // NarkisBlockRegular.
                        BaseLanguageManager.LanguageEnum.DEFAULT, BaseLanguageManager.LanguageEnum.HE -> return when (fontTypeEnum) {
                            NarkisBlockCondensedBold -> NarkisBlockCondensedBold
                            NarkisBlockCondensedThin -> NarkisBlockCondensedThin
                            NarkisBlockBold -> NarkisBlockBold
                            NarkisBlockMedium -> NarkisBlockMedium
                            NarkisBlockCondensedMedium -> NarkisBlockCondensedMedium
                            else -> NarkisBlockRegular
                        }

                        // English folds Narkis styles into Speedee equivalents; for example,
                        // NarkisBlockCondensedThin becomes SpeedeeCondensedBold, while null, the
                        // light styles and the Arabic styles become SpeedeeLight.
                        BaseLanguageManager.LanguageEnum.EN -> return when (fontTypeEnum) {
                            NarkisBlockCondensedBold, NarkisBlockCondensedThin, NarkisBlockCondensedMedium, SpeedeeCondensedBold -> SpeedeeCondensedBold
                            NarkisBlockBold, NarkisBlockMedium, SpeedeeBold -> SpeedeeBold
                            NarkisBlockRegular, SpeedeeRegular -> SpeedeeRegular
                            else -> SpeedeeLight
                        }

                        // In Arabic, for example, SpeedeeBold is not listed and falls to
                        // SpeedeeArabicRegular, the same result as the regular styles.
                        BaseLanguageManager.LanguageEnum.AR -> return when (fontTypeEnum) {
                            NarkisBlockCondensedBold, SpeedeeArabicBlk, NarkisBlockCondensedMedium -> SpeedeeArabicBlk
                            NarkisBlockCondensedThin, SpeedeeArabicLight -> SpeedeeArabicLight
                            NarkisBlockBold, SpeedeeArabicBold, NarkisBlockMedium -> SpeedeeArabicBold
                            NarkisBlockRegular, SpeedeeArabicRegular -> SpeedeeArabicRegular
                            else -> SpeedeeArabicRegular
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                return NarkisBlockRegular
            }
        }
    }

    companion object : SingletonHolder<FontManager>(::FontManager) {}
}
