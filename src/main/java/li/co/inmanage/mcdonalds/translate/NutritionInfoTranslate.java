/*
 * Holds the nutrition screen's display strings, resolved once from a JSON object. Each field
 * starts out holding a lookup key. The constructor passes that key to Translators.getTranslte as
 * both the second and the third argument, then stores the returned string back in the same field.
 * The getters return these stored results, and because nothing else assigns the fields, the values
 * stay fixed after construction.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class NutritionInfoTranslate {
    /**
     * Java runs these initializers before the constructor body, so every field already holds its
     * key when the constructor reads it. Without an initializer, the field's default null would be
     * passed as the key instead.
     */
    private String gram100 = "mobile_nut_per_100_gram";
    private String dish = "mobile_nut_per_dish";
    private String generalInfo = "mobile_nut_general_info";
    private String nutritionalValues = "mobile_nut_nutritional_values";
    private String allergens = "mobile_nut_allergens";
    private String allergenicText = "allergenic_text";
    private String generalInfoCalory = "mobile_nut_general_info_calory";
    private String totalEnergy = "mobile_nut_general_info_total_energy";
    private String nutrationText = "nutration_text";
    /**
     * The two sub-item title keys differ only in their numeric suffix, -1 and -2. The Male and
     * Female labels exist only in the field and getter names, not in the keys.
     */
    private String nutritionSubItemsTitleMale = "macros-include-1";
    private String nutritionSubItemsTitleFemale = "macros-include-2";
    private String nutritionInfo1 = "macros-nutritional-info-1";
    private String nutritionInfo2 = "macros-nutritional-info-2";

    /**
     * Makes thirteen lookups, one per field, in declaration order. A JSONException from any of
     * them propagates out of the constructor, so no instance is produced and callers never hold a
     * half-filled object.
     */
    public NutritionInfoTranslate(JSONObject jsonObject) throws JSONException {
        gram100 = Translators.getTranslte(jsonObject, gram100, gram100);
        dish  = Translators.getTranslte(jsonObject, dish, dish);
        generalInfo  = Translators.getTranslte(jsonObject, generalInfo, generalInfo);
        nutritionalValues  = Translators.getTranslte(jsonObject, nutritionalValues, nutritionalValues);
        allergens  = Translators.getTranslte(jsonObject, allergens, allergens);
        allergenicText  = Translators.getTranslte(jsonObject, allergenicText, allergenicText);
        generalInfoCalory  = Translators.getTranslte(jsonObject, generalInfoCalory, generalInfoCalory);
        totalEnergy  = Translators.getTranslte(jsonObject, totalEnergy, totalEnergy);
        nutrationText  = Translators.getTranslte(jsonObject, nutrationText, nutrationText);
        nutritionSubItemsTitleMale  = Translators.getTranslte(jsonObject, nutritionSubItemsTitleMale, nutritionSubItemsTitleMale);
        nutritionSubItemsTitleFemale  = Translators.getTranslte(jsonObject, nutritionSubItemsTitleFemale, nutritionSubItemsTitleFemale);
        nutritionInfo1  = Translators.getTranslte(jsonObject, nutritionInfo1, nutritionInfo1);
        nutritionInfo2  = Translators.getTranslte(jsonObject, nutritionInfo2, nutritionInfo2);
    }

    public String getGram100() {
        return gram100;
    }

    public String getDish() {
        return dish;
    }

    public String getGeneralInfo() {
        return generalInfo;
    }

    public String getNutritionalValues() {
        return nutritionalValues;
    }

    public String getAllergens() {
        return allergens;
    }

    public String getAllergenicText() {
        return allergenicText;
    }

    public String getGeneralInfoCalory() {
        return generalInfoCalory;
    }

    public String getTotalEnergy() {
        return totalEnergy;
    }

    public String getNutrationText() {
        return nutrationText;
    }

    public String getNutritionSubItemsTitleMale() {
        return nutritionSubItemsTitleMale;
    }

    public String getNutritionSubItemsTitleFemale() {
        return nutritionSubItemsTitleFemale;
    }
    public String getNutritionInfo1() {
        return nutritionInfo1;
    }

    public String getNutritionInfo2() {
        return nutritionInfo2;
    }
}
