/*
 * Spinner adapter for contact-us topics. The closed spinner shows the chosen topic with a
 * direction-dependent arrow, and the drop-down shows plain topic rows with extra vertical padding.
 * getView colors the closed row by the flag set through setEnabled, after which selectedView may
 * recolor it green and set the arrow. getCount hides the last topic, so that element is never
 * offered as a row.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.data.ContactUsTopic;
import il.co.calrivia.mcdonalds.utils.android.ScreenUtils;

import java.util.LinkedList;

public class ContactUsTopicSpinnerAdapter extends ArrayAdapter<ContactUsTopic> {
    private App app;
    /**
     * Defaults to false, so the closed row uses the unchecked color until setEnabled(true) is
     * called.
     */
    private boolean isEnabled;
    private LinkedList<ContactUsTopic> contactUsTopic;
    private int resource;

    public ContactUsTopicSpinnerAdapter(App app, int resource, LinkedList<ContactUsTopic> contactUsTopic) {
        super(app, resource, contactUsTopic);
        this.app = app;
        this.resource = resource;
        this.contactUsTopic = contactUsTopic;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(app).inflate(resource, null);
        }
        TextView textView = ((TextView) rowView.findViewById(R.id.spinnerText));
        textView.setText(contactUsTopic.get(position).getTopic());
        textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        int greenColor = app.getResources().getColor(R.color.green_text_color);
        int color = app.getResources().getColor(R.color.grill_item_unchecked_color);
        textView.setTextColor(isEnabled ? greenColor : color);
        // When the parent is an enabled Spinner, this recolors the text green regardless of
        // isEnabled; the flag's color only stays when the spinner is disabled, because
        // selectedView then returns early.
        selectedView(parent, rowView);
        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(app).inflate(resource, null);
            // 15 dp of top and bottom padding is added only when a row is first inflated; recycled
            // rows already carry it.
            int convertDpToPixel = (int) ScreenUtils.convertDpToPixel(app, 15);
            rowView.setPadding(0, convertDpToPixel, 0, convertDpToPixel);
        }

        ((ImageView) rowView.findViewById(R.id.arrow)).setVisibility(View.GONE);
        TextView textView = ((TextView) rowView.findViewById(R.id.spinnerText));

        int color = app.getResources().getColor(R.color.green_text_color);
        textView.setTextColor(color);
        textView.setText(contactUsTopic.get(position).getTopic());

        textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Passing null makes selectedView style the spinner's currently selected view instead of
        // this drop-down row; if the parent is not a Spinner, nothing is changed.
        selectedView(parent, null);
        return rowView;
    }

    private void selectedView(ViewGroup parent, View rowView) {
        if (parent instanceof Spinner) {
            Spinner spinner = (Spinner) parent;
            if (!spinner.isEnabled())
                return;
            else if (rowView == null) {
                rowView = spinner.getSelectedView();
            }
        }
        if (rowView != null) {
            // The arrow drawable follows text direction, pointing the mirrored way in
            // right-to-left layouts.
            int imageResource = app.getTimeManager().isLTR() ? R.drawable.arrow_green_ltr : R.drawable.arrow_green;

            int color = app.getResources().getColor(R.color.green_text_color);
            Drawable image = app.getResources().getDrawable(imageResource);

            ImageView arrow = (ImageView) rowView.findViewById(R.id.arrow);
            TextView spinnerText = ((TextView) rowView.findViewById(R.id.spinnerText));
            arrow.setBackgroundDrawable(image);
            spinnerText.setTextColor(color);
        }
    }

    @Override
    public int getCount() {
        // One fewer than the backing list: 5 topics give 4 rows at positions 0 to 3, so the list
        // is expected to hold at least one element.
        return super.getCount() - 1;

    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}
