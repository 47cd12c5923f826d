/*
 * Spinner adapter that lists PaymentSubType titles, inflating the caller's layout for both the
 * closed spinner and its drop-down. Both views get the same look: 15dp vertical padding, a hidden
 * arrow, green text and wrap-content height, with the title taken from the position in the
 * supplied list.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.data.PaymentSubType;
import il.co.calrivia.mcdonalds.utils.android.ScreenUtils;

import java.util.List;

public class MealCardCompanyAdapter extends ArrayAdapter<PaymentSubType>{

    private App app;
    private int resource;
    /**
     * ArrayAdapter keeps this same list, so getCount and the positions indexed here refer to the
     * same entries.
     */
    private List<PaymentSubType> paymentSubTypeList;

    public MealCardCompanyAdapter(App app, int resource, List<PaymentSubType> paymentSubTypeList) {
        super(app, resource, paymentSubTypeList);
        this.app = app;
        this.resource = resource;
        this.paymentSubTypeList = paymentSubTypeList;
    }

    @Override
    public int getCount() {
        // Delegates to ArrayAdapter, which counts the supplied list.
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Padding is set only when inflating; a recycled view already has it, so binding
            // doesn't repeat it.
            convertView = LayoutInflater.from(app).inflate(resource, null);
            int padding = ScreenUtils.convertDpToPixel(app, 15);
            convertView.setPadding( 0,padding,0 ,padding);
        }

        ImageView arrow = (ImageView)convertView.findViewById(R.id.arrow);
        // The shared row layout carries an arrow, hidden here for both the closed and the
        // drop-down view.
        arrow.setVisibility(View.GONE);

        TextView spinnerText = (TextView)convertView.findViewById(R.id.spinnerText);
        spinnerText.setText(paymentSubTypeList.get(position).getTitle());

        spinnerText.setTextColor(app.getResources().getColor(R.color.green_text_color));
        // Height is reset to wrap content on each bind, which needs the text view to have layout
        // params from inflation.
        spinnerText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        return convertView;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(app).inflate(resource, null);
            int padding = ScreenUtils.convertDpToPixel(app, 15);
            convertView.setPadding( 0,padding,0 ,padding);
        }

        ImageView arrow = (ImageView)convertView.findViewById(R.id.arrow);
        arrow.setVisibility(View.GONE);
        TextView spinnerText = (TextView)convertView.findViewById(R.id.spinnerText);
        spinnerText.setTextColor(app.getResources().getColor(R.color.green_text_color));
        spinnerText.setText(paymentSubTypeList.get(position).getTitle());

        spinnerText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        return convertView;
    }
}
