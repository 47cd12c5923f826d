/*
 * Renders a store feature as a toggle tile, with an image and a label inflated from a layout. Its
 * on/off state picks which of two image URLs is loaded and whether the tile gets a yellow
 * background. The state lives in its own field and is exposed through the overridden isEnabled and
 * setEnabled, so these do not report the framework's enabled flag. Clicks flip that state and then
 * call the supplied listener, unless the tile is in icon mode.
 */
package il.co.calrivia.mcdonalds.custom_views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewDebug;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.image_fetcher.ImageUtils;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

public class McBranchesButton extends RelativeLayout {

    private View featureToggleLayout;
    private InmanageTextView textView;
    /**
     * Toggle state read by isEnabled. The label text and image are applied only by setEnabled.
     */
    private boolean state;
    private int featureCode;
    private String toggleOnImageUrl;
    private String toggleOffImageUrl;
    private String text;
    private ImageView imageView;
    private RelativeLayout layout;
    /**
     * Cleared by showAsIcon(true), which makes clicks do nothing.
     */
    private boolean clickable = true;


    public McBranchesButton(Context context, int featureCode, String text, String toggleOnImageUrl, String toggleOffImageUrl) {
        super(context);
        this.featureCode = featureCode;
        this.toggleOnImageUrl = toggleOnImageUrl;
        this.toggleOffImageUrl = toggleOffImageUrl;
        this.text = text;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layout = (RelativeLayout) inflater.inflate(R.layout.store_features_toggle_button, this);
        featureToggleLayout = layout.findViewById(R.id.featureToggleLayout);
        textView = (InmanageTextView) layout.findViewById(R.id.text);
        initInclick();
        initFontType();
    }

    public String getText() {
        return text;
    }

    private void initInclick() {

        // Passing an empty listener still goes through the override below, so a click toggles the
        // state even if no caller sets a listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    private void initFontType() {
        boolean isLTR = App.getInstance().getTimeManager().isLTR();
        textView.setFontType(isLTR ? FontTypeEnum.HelveticaNeuBold : FontTypeEnum.NarkisBlockMedium);


    }

    public int getFeatureCode() {
        return featureCode;
    }

    private void setImage() {
        // The image view is looked up on the first state change and kept.
        if (imageView == null)
            imageView = (ImageView) layout.findViewById(R.id.image);
        ImageUtils.loadImage(state ? toggleOnImageUrl : toggleOffImageUrl, imageView);

        featureToggleLayout.setBackgroundResource(state ? R.color.yellow_color : android.R.color.transparent);

    }

    private void setText() {
        textView.setText(text);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        LoggingHelper.entering();

        // Wraps the given listener so the state is flipped before it runs; inside the callback,
        // isEnabled already returns the new value.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickable) {
                    setEnabled(!isEnabled());
                    l.onClick(v);
                }

            }
        });
    }

    @Override
    @ViewDebug.ExportedProperty
    public boolean isEnabled() {
        return state;
    }

    @Override
    public void setEnabled(boolean state) {
        LoggingHelper.entering(String.valueOf(state));
        this.state = state;
        setImage();
        setText();
    }

    /**
     * Icon mode forces the tile on and blocks toggling. Leaving icon mode allows clicks again but
     * keeps the current state.
     */
    public void showAsIcon(boolean showAsIcon) {
        clickable = !showAsIcon;
        if (showAsIcon) {
            setEnabled(showAsIcon);
        }
    }

    @Override
    public boolean equals(Object o) {

        // Buttons are equal when their labels match, whatever their feature code or state.
        if (o instanceof McBranchesButton) {
            return getText().equals(((McBranchesButton) o).getText());
        }
        return false;
    }

    public void setTextSize(float size) {
        textView.setTextSize(size);
    }

    public void setTextColor(int a_color_id) {
        textView.setTextColor(getContext().getResources().getColor(a_color_id));
    }
}
