/*
 * A meal-card field of the drop-down kind, whose choices are a PaymentSubType list supplied by the
 * caller.
 */
package il.co.calrivia.mcdonalds.data;

import java.util.List;

public class MealsDropDown implements MealCardFieldType {


    /**
     * Kept as the same reference the caller passed, so later changes to that list show through
     * getPaymentSubTypeList.
     */
    private List<PaymentSubType> paymentSubTypeList;

    public MealsDropDown(List<PaymentSubType> paymentSubTypeList) {
        this.paymentSubTypeList = paymentSubTypeList;
    }

    public List<PaymentSubType> getPaymentSubTypeList() {
        return paymentSubTypeList;
    }

    @Override
    public MealCardFieldEnum getMealCardFieldEnum() {
        return MealCardFieldEnum.DROP;
    }
}
