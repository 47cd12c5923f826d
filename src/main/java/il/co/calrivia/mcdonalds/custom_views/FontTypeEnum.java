/*
 * Names each font the views can use with the asset file it loads, and picks the variant that fits
 * the current language. loadFontType reads a font choice from a styled attribute, falling back on
 * text direction, and getFontTypeByLTR maps any requested font into the Hebrew, English or Arabic
 * family, so both layout attributes and code calls end in a font for the active language. The
 * views prepend "fonts/" to getFontName to build the asset path.
 */
package il.co.calrivia.mcdonalds.custom_views;

import android.content.Context;
import android.content.res.TypedArray;

import il.co.calrivia.mcdonalds.managers.TimeManager;
import il.co.calrivia.mcdonalds.data.Language;

public enum FontTypeEnum {

    /**
     * Some constants share one file; HelveticaNeueLight and HelveticaNeueThin load the same asset.
     */
    HelveticaNeuBold("Speedee_bold.ttf"),
    HelveticaNeueBlackCond("Speedee_bold italic.ttf"),
    HelveticaNeueCondensedObl("SpeedeeCd_A_Bd.ttf"),
    HelveticaNeueLight("Speedee_light.ttf"),
    HelveticaNeueThin("Speedee_light.ttf"),
    HelveticaNeue("Speedee_regualr.ttf"),
    NarkisBlockBold("NarkisBlock-Bold.ttf"),
    NarkisBlockCondensedBold("NarkisBlock-CondensedBold.ttf"),
    NarkisBlockCondensedThin("NarkisBlock-CondensedThin.ttf"),
    NarkisBlockMedium("NarkisBlock-Medium.ttf"),
    NarkisBlockRegular("NarkisBlock-Regular.ttf"),
    NarkisBlockCondensedMedium("NarkisBlockCondensed-Medium.ttf"),
    SpeedeeBold("SpeedeeArabic_A_Bd.ttf"),
    SpeedeeBlk("SpeedeeArabic_A_Blk.ttf"),
    SpeedeeLight("SpeedeeArabic_A_Lt.ttf"),
    SpeedeeRegular("SpeedeeArabic_A_Rg.ttf");

    private String fontName;

    FontTypeEnum(String fontName) {
        this.fontName = fontName;
    }

    /**
     * Scans only the attributes actually set; when one has the given index, its integer is used as
     * an ordinal into values(), so 0 means HelveticaNeuBold and a number past the last constant
     * throws. Without such an attribute, a left-to-right language leads to HelveticaNeueLight and
     * anything else, or any exception, to NarkisBlockRegular, each still passed through
     * getFontTypeByLTR.
     */
    public static FontTypeEnum loadFontType(Context context, TypedArray typedArray, int index) {

        if (typedArray != null) {
            for (int i = 0, n = typedArray.getIndexCount(); i < n; i++) {
                int attr = typedArray.getIndex(i);
                if (typedArray.getIndex(i) == index) {
                    int anInt = typedArray.getInt(attr, 0);
                    return getFontTypeByLTR(values()[anInt]);
                }
            }
            typedArray.recycle();
        }

        try {
            Language language = TimeManager.Companion.getInstance().getLanguage();

            if (language != null && language.getDirection() == Language.LanguageDirectionEnum.LTR) {
                return getFontTypeByLTR(HelveticaNeueLight);

            } else {
                return getFontTypeByLTR(NarkisBlockRegular);
            }

        } catch (Exception e) {
            return getFontTypeByLTR(NarkisBlockRegular);
        }
    }

    /**
     * A null language counts as Hebrew. Each family keeps bold, condensed bold and condensed thin,
     * matched from the Hebrew names or its own, and every other input gets the family's regular
     * face. Example: in English NarkisBlockBold gives HelveticaNeuBold and SpeedeeBold gives
     * HelveticaNeueLight; in Arabic NarkisBlockMedium gives SpeedeeRegular. A language matching
     * none of the three titles, or an exception, gives NarkisBlockRegular.
     */
    public static FontTypeEnum getFontTypeByLTR(final FontTypeEnum fontTypeEnum) {
        try {

            Language language = TimeManager.Companion.getInstance().getLanguage();


            //In case language null we return hebrew
            if (language == null || language.getTitle().equals(Language.LanguageEnum.HE.getTitle())) {

                switch (fontTypeEnum) {
                    case NarkisBlockBold:
                        return NarkisBlockBold;
                    case NarkisBlockCondensedBold:
                        return NarkisBlockCondensedBold;

                    case NarkisBlockCondensedThin:
                        return NarkisBlockCondensedThin;

                }
                return NarkisBlockRegular;

            } else if (language.getTitle().equals(Language.LanguageEnum.EN.getTitle())) {

                switch (fontTypeEnum) {
                    case HelveticaNeuBold:
                    case NarkisBlockBold:
                        return HelveticaNeuBold;

                    case HelveticaNeueBlackCond:
                    case NarkisBlockCondensedBold:
                        return HelveticaNeueBlackCond;

                    case HelveticaNeueThin:
                    case NarkisBlockCondensedThin:
                        return HelveticaNeueThin;
                }

                return HelveticaNeueLight;

            } else if (language.getTitle().equals(Language.LanguageEnum.AR.getTitle())) {

                switch (fontTypeEnum) {
                    case SpeedeeBold:
                    case NarkisBlockBold:
                        return SpeedeeBold;

                    case SpeedeeBlk:
                    case NarkisBlockCondensedBold:
                        return SpeedeeBlk;

                    case SpeedeeLight:
                    case NarkisBlockCondensedThin:
                        return SpeedeeLight;

                }


                return SpeedeeRegular;
            }


        } catch (Exception e) {
        }

        return NarkisBlockRegular;
    }

    public String getFontName() {
        return fontName;
    }
}
