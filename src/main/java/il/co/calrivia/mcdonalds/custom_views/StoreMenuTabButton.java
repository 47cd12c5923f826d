/*
 * A tab button that inflates its layout into itself and shows an icon, loaded from a URL or a
 * resource, with a label and a selection indicator. Selection is kept in its own flag behind
 * overridden isEnabled and setEnabled, not in View's enabled state. The wrapped click handler
 * first deselects every child of the tabs container, then toggles this button unless showAsIcon
 * turned toggling off, and calls the caller's listener last.
 */
package il.co.calrivia.mcdonalds.custom_views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.image_fetcher.ImageUtils;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

public class StoreMenuTabButton extends RelativeLayout {

    /**
     * Holds the selected state returned by isEnabled; the View's own enabled state is not changed.
     */
    private boolean state;
    private int imageResource;
    private View selectionIndicator;
    private TextView textView;
    private ImageView imageView;
    private RelativeLayout layout;
    private ViewGroup tabsLayout;
    private String imageUrl;
    private boolean clickable = true;

    /**
     * The delegated constructor runs setImage before imageResource is assigned, so setImage runs
     * again here to apply the resource.
     */
    public StoreMenuTabButton(Context context, ViewGroup tabsLayout, String text, int imageResource) {
        this(context, tabsLayout, text, null);
        this.imageResource = imageResource;
        setImage();
    }

    public StoreMenuTabButton(Context context, ViewGroup tabsLayout, String text, String imageUrl) {
        super(context);
        this.tabsLayout = tabsLayout;
        this.imageUrl = imageUrl;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout and returns this view, so layout refers
        // to this button.
        layout = (RelativeLayout) inflater.inflate(R.layout.store_menu_tab_button, this);

        setImage();
        setText(text);
        // Hides the indicator, so every tab starts unselected.
        setEnabled(false);

        // Goes through the overridden setOnClickListener, so the toggling wrapper is installed
        // around a ClickDelay holding an empty listener.
        initInclick();
    }

    private void setImage() {
        if (imageView == null) {
            imageView = (ImageView) layout.findViewById(R.id.image);
        }

        if(this.imageUrl != null) {
            ImageUtils.loadImage(imageUrl, imageView);
        } else {
            imageView.setImageResource(imageResource);
        }
    }

    public String getText() {
        return textView.getText().toString();
    }

    private void setText(String text) {
        if (textView == null) {
            textView = (TextView) layout.findViewById(R.id.text);
        }

        // Moves the plus sign to the end. Example: "+ Drinks" becomes " Drinks", is trimmed to
        // "Drinks", and then becomes "Drinks +", which now has a space and so is not limited to
        // one line.
        if (text.contains("+")) {
            text = text.replace("+", "").trim() + " +";
        }

        // If we don't have space there should be one line only
        if (!text.contains(" ")) {
            textView.setMaxLines(1);
        }

        textView.setText(text);
    }

    private void initInclick() {

        ClickDelay.OnClickDelayListener clickListener = new ClickDelay.OnClickDelayListener() {

            @Override
            public void onClick(View v) {
            }
        };

        setOnClickListener(new ClickDelay(clickListener));
    }

    private void showSelectionIndicator() {
        if (selectionIndicator == null) {
            selectionIndicator = layout.findViewById(R.id.selectionIndicator);
        }

        selectionIndicator.setVisibility(VISIBLE);
    }

    private void hideSelectionIndicator() {
        if (selectionIndicator == null) {
            selectionIndicator = layout.findViewById(R.id.selectionIndicator);
        }

        selectionIndicator.setVisibility(INVISIBLE);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        LoggingHelper.entering();
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If this button is itself a child of tabsLayout, the loop clears it too, so the
                // toggle below then always selects it.
                if (tabsLayout != null) {
                    // Disable all buttons to clear their selection indicators
                    setAllOtherTabButtonsDisabled();
                }

                if (clickable && StoreMenuTabButton.this.isEnabled()) {
                    StoreMenuTabButton.this.setEnabled(false);
                } else if (clickable) {
                    StoreMenuTabButton.this.setEnabled(true);
                }
                // Runs even when toggling is off, and l must not be null.
                l.onClick(v);
            }

            private void setAllOtherTabButtonsDisabled() {
                for (int i = 0; i < tabsLayout.getChildCount(); i++) {
                    tabsLayout.getChildAt(i).setEnabled(false);
                }
            }
        });
    }

    @ViewDebug.ExportedProperty
    @Override
    public boolean isEnabled() {
        return state;
    }

    @Override
    public void setEnabled(boolean b) {
        LoggingHelper.entering(String.valueOf(b));
        this.state = b;

        if (b) {
            showSelectionIndicator();
        } else {
            hideSelectionIndicator();
        }
    }

    /**
     * Passing true selects the tab and stops clicks from toggling it; passing false turns toggling
     * back on but leaves the current selection as it is.
     */
    public void showAsIcon(boolean showAsIcon) {
        clickable = !showAsIcon;
        if (showAsIcon) {
            setEnabled(showAsIcon);
        }
    }
}
