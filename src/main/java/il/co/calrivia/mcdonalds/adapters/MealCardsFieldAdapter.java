/*
 * Shows a list of meal card input fields, each row either a free-text or a numeric edit box chosen
 * by the field's enum type. A row's view type is the ordinal of that enum, and onCreateViewHolder
 * turns the ordinal back into the enum to pick the holder class, so both methods must keep using
 * the same enum. Each holder binds the field's hint, length limit, error label and current value.
 * A text watcher writes every edit back into the bound field object, so the list items themselves
 * hold what the user typed.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.custom_views.InmanageEditText;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.MealCardField;
import il.co.calrivia.mcdonalds.data.MealCardFieldType;

import java.util.List;

public class MealCardsFieldAdapter extends BaseRecyclerAdapter<MealCardFieldType> {

    public MealCardsFieldAdapter(BaseApplication app, List<MealCardFieldType> mItems) {
        super(app, mItems, R.layout.view_meal_card_field_text,R.layout.view_meal_card_field_number);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, View view, int viewType) {

        // viewType is the ordinal from getItemViewType; a value outside the enum's range would
        // throw ArrayIndexOutOfBoundsException here.
        MealCardFieldType.MealCardFieldEnum mcfe = MealCardFieldType.MealCardFieldEnum.values()[viewType];

        switch(mcfe) {
            case TEXT:
                return new TextFieldViewHolder(view);
            case NUMBER:
                return new NumberFieldViewHolder(view);
        }
        // Reached only for enum values other than TEXT and NUMBER, and the adapter then gets a
        // null holder.
        return null;

    }

    @Override
    public int getItemViewType(int position) {
        // Example: a field whose type is NUMBER yields NUMBER.ordinal(), which onCreateViewHolder
        // maps back to NUMBER through values().
        return getData().get(position).getMealCardFieldEnum().ordinal();
    }

    private class TextFieldViewHolder extends RecyclerViewHolder<MealCardField>{
        private InmanageEditText etText;
        private InmanageTextView tvError;

        public TextFieldViewHolder(View itemView) {
            super(itemView);
            tvError = itemView.findViewById(R.id.tvError);
            etText = itemView.findViewById(R.id.etText);
            // Writes each edit into the item the holder is currently bound to; the null check
            // skips edits made while no item is bound.
            etText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (getItem() != null)
                        getItem().setMealCardFieldValue(editable.toString());
                }
            });
        }

        @Override
        public void updateRowData(MealCardField item, int position, List<Object> payloads) {
            // Assumes the current activity is a MainActivity; any other activity makes this cast
            // throw ClassCastException.
            tvError.setText(((MainActivity) app().getCurrentActivity()).getTranslators().getAddMealCardTranslate().getAddMealCardErr());
            // INVISIBLE rather than GONE keeps the error label's space, so a row's height does not
            // change when its validation result changes.
            tvError.setVisibility(item.isFieldsValid() ? View.INVISIBLE : View.VISIBLE);
            etText.setHint(item.getTitle());
            etText.setInputType(InputType.TYPE_CLASS_TEXT);
            // With a limit of 0 or less no filter call is made, and the edit box keeps whatever
            // filters it already has.
            if( item.getLimit() > 0) {
                etText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(item.getLimit())});
            }

            // An empty or null value clears the previous text, so a recycled row does not show
            // another item's text.
            if((item.getMealCardFieldValue() != null) && (!item.getMealCardFieldValue().isEmpty())) {
                // setText also fires the watcher added in the constructor, which stores the same
                // value back into the bound item.
                etText.setText(item.getMealCardFieldValue());
            } else {
                etText.setText("");
            }
        }
    }

    private class NumberFieldViewHolder extends RecyclerViewHolder<MealCardField>{
        private InmanageEditText etNumber;
        private InmanageTextView tvError;

        public NumberFieldViewHolder(View itemView) {
            super(itemView);
            tvError = itemView.findViewById(R.id.tvError);
            etNumber = itemView.findViewById(R.id.etNumber);

            etNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
                @Override
                public void afterTextChanged(Editable editable) {
                    if (getItem() != null)
                        getItem().setMealCardFieldValue(editable.toString());
                }
            });
        }
        @Override
        public void updateRowData(MealCardField item, int position, List<Object> payloads) {
            tvError.setText(((MainActivity) app().getCurrentActivity()).getTranslators().getAddMealCardTranslate().getAddMealCardErr());
            tvError.setVisibility(item.isFieldsValid() ? View.INVISIBLE : View.VISIBLE);
            etNumber.setHint(item.getTitle());
            // Only the keyboard changes here; the value is still stored as the typed string
            // through the watcher.
            etNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
            if( item.getLimit() > 0) {
                etNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(item.getLimit())});
            }

            // Same rule as the text row: a null or empty value shows an empty box.
            if((item.getMealCardFieldValue() != null) && (!item.getMealCardFieldValue().isEmpty())) {
                etNumber.setText(item.getMealCardFieldValue());
            } else {
                etNumber.setText("");
            }
        }
    }

}
