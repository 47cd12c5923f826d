/*
 * Lets meal-card form fields report which of three kinds they are: text, number or drop-down.
 */
package il.co.calrivia.mcdonalds.data;

public interface MealCardFieldType {
    enum MealCardFieldEnum {
        TEXT, NUMBER, DROP
    }

    MealCardFieldEnum getMealCardFieldEnum();
}
