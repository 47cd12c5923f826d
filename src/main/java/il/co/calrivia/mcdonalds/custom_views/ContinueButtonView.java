/*
 * Builds a button from an inflated layout that holds a text view between two image views. The
 * images sit on the left or right depending on the layout direction. Construction inflates the
 * layout, finds the child views, installs one internal click listener, and then applies the XML
 * attributes. The direction flag is shared by the image methods: it decides which of the two image
 * views shows the drawable and which one visibility changes and getContinueImage act on. Outside
 * callers register a listener that receives the text view, not the button, as the clicked view.
 */
package il.co.calrivia.mcdonalds.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;

/**
 * Continue button of the app.
 * The class holds a text and an image on the button (to the left or right, depending on the layout direction).
 */
public class ContinueButtonView extends LinearLayout {

    /**
     * Sentinel for setImageResource(int) meaning "no image": it clears the drawable from both
     * image views instead of loading a resource.
     */
    public static final int NO_RESOURCE_IMAGE = -1;
    private ImageView leftContinueImage;
    private ImageView rightContinueImage;
    private InmanageTextView text;
    private LinearLayout textLayout;

    //callbacks
    private OnClickListener onClickListener;

    //params
    private int textSize;
    /**
     * Starts as right-to-left. It is taken from the app's time manager outside the layout editor,
     * and an isLtr XML attribute can override it.
     */
    private boolean isLTR = false;
    private boolean isDisabled = false;

    public ContinueButtonView(final Context context) {
        super(context);
        init(null);
    }

    public ContinueButtonView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ContinueButtonView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(final AttributeSet attrs) {
        // The order matters: the child references must exist before listeners and attributes use
        // them, so inflation comes first.
        inflate(getContext(), getLayoutFromAttirbute(attrs), this);
        initViewRefereance();
        initViewListeners();
        initAttributes(attrs);
    }

    private void initAttributes(final AttributeSet attrs) {
        // In the layout editor preview the App singleton is not consulted, so the flag stays false
        // unless the isLtr attribute is set.
        if(!isInEditMode())
            isLTR = App.getInstance().getTimeManager().isLTR();
        boolean autoFitText = false;
        int maxLeastLine = 1;
        int textGravity = Gravity.CENTER;

        Drawable centerImageResource = null;
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.ContinueButtonView);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.ContinueButtonView_cirveTextGravity:
                    // Gravity is applied twice: inside the text view, and as its layout gravity
                    // within its parent.
                    textGravity = a.getInt(attr, Gravity.CENTER);

                    text.setGravity(textGravity);
                    LayoutParams layoutParams = (LayoutParams) text.getLayoutParams();
                    layoutParams.gravity = textGravity;
                    text.setLayoutParams(layoutParams);

                    break;
                case R.styleable.ContinueButtonView_autoFitTextSize:
                    autoFitText = a.getBoolean(attr, false);
                    break;
                case R.styleable.ContinueButtonView_maxLeastLine:
                    maxLeastLine = a.getInt(attr, 1);
                    break;

                case R.styleable.ContinueButtonView_maxTextSizeAutoFit:
                    //the code of autofittextview should handle it
                    a.getDimensionPixelSize(attr, -1);
                    break;

                case R.styleable.ContinueButtonView_minTextSizeAutoFit:
                    a.getDimensionPixelSize(attr, -1);
                    break;

                case R.styleable.ContinueButtonView_textForContinueButtonView:
                    String textValue = a.getString(attr);
                    // A missing string attribute yields null, which becomes empty text.
                    if(textValue == null)
                        textValue = "";
                    text.setText(textValue);
                    break;
                case R.styleable.ContinueButtonView_imageSideMargin:
                    // The same pixel margin goes on both the left and right side of both image
                    // views.
                    int sideMargin = a.getDimensionPixelSize(attr, 0);
                    initImageMrginSide(leftContinueImage, sideMargin);
                    initImageMrginSide(rightContinueImage, sideMargin);
                    break;
                case R.styleable.ContinueButtonView_fontTypeInt:
                    // -1 marks "not set", so the text view's own font is kept.
                    int fontTypeInt = a.getInt(attr, -1);
                    if (fontTypeInt != -1)
                        text.setFontType(fontTypeInt);
                    break;
                case R.styleable.ContinueButtonView_cirveTextFont:
                    int textStyle = a.getInt(attr, 0);
                    if(!isInEditMode())
                        text.setTypeface(null, textStyle);
                    break;
                case R.styleable.ContinueButtonView_continueButtonTextSize:
                    // Falls back to the text view's current size when the attribute has no
                    // dimension.
                    textSize = a.getDimensionPixelSize(attr, (int) text.getTextSize());
                    text.setTextSize(textSize);
                    break;
                case R.styleable.ContinueButtonView_continueButtonTextColor:
                    int textColor = a.getColor(attr, Color.WHITE);
                    setTextColor(textColor);
                    break;
                case R.styleable.ContinueButtonView_imageResource:
                    // Only stored here and applied after the loop, so the isLtr attribute takes
                    // effect whatever its position among the attributes.
                    centerImageResource = a.getDrawable(attr);

                    break;

                case R.styleable.ContinueButtonView_viewBackground:
                    int backgroundRes = a.getResourceId(attr, R.color.yellow_color);
                    setBackgroundResource(backgroundRes);
                    break;
                case R.styleable.ContinueButtonView_isLtr:
                    isLTR = a.getBoolean(attr, isLTR);
                    break;
            }
        }

        // A value of 1 (the default) forces one line. Above 1 with auto-fit, gravity becomes START
        // and replaces any cirveTextGravity set in the loop. Values of 0 or less change neither.
        if (maxLeastLine == 1) {
            text.setSingleLine(true);
        } else if (maxLeastLine > 1 && autoFitText) {
            text.setGravity(Gravity.START);
        }

        if(centerImageResource !=  null) {
            setImageResource(centerImageResource);
            setLtrImage();
        }

        // Recycling returns the TypedArray to the system, so it is done only after the last read.
        a.recycle();

    }

    private void initImageMrginSide(ImageView leftImage, int sideMargin) {
        // The cast to LinearLayout.LayoutParams requires each image's parent to be a LinearLayout.
        LayoutParams params = (LayoutParams) leftImage.getLayoutParams();
        params.leftMargin = sideMargin;
        params.rightMargin = sideMargin;
        leftImage.setLayoutParams(params);
    }

    private void setLtrImage() {
        // With LTR, the left image shows only when it has a drawable. With RTL, it is always
        // hidden.
        if(isLTR)
            leftContinueImage.setVisibility(leftContinueImage.getDrawable() == null ? GONE : VISIBLE);
        else
            leftContinueImage.setVisibility(GONE);
        // With LTR plus a drawable, the right image hides and the left one shows it. Otherwise the
        // right image stays visible, even when empty.
        if(isLTR && rightContinueImage.getDrawable() != null)
            rightContinueImage.setVisibility(GONE);
        else
            rightContinueImage.setVisibility(VISIBLE);
    }

    /**
     * Returns the layout that is inflated for this button.
     */
    private int getLayoutFromAttirbute(AttributeSet attrs) {
        // The same layout is returned whatever the attributes.
        return R.layout.continue_button_layout;
    }

    /**
     * init references once we have the right layout
     */
    private void initViewRefereance()
    {
        text = (InmanageTextView) findViewById(R.id.continueButton);
        rightContinueImage = (ImageView) findViewById(R.id.rightContinueImage);
        leftContinueImage = (ImageView) findViewById(R.id.leftContinueImage);
        textLayout = (LinearLayout) findViewById(R.id.textLayout);
        // When the layout has no view with the text id, a new text view is created and added to
        // textLayout. textLayout then supplies LinearLayout params, which makes the cast safe.
        if(text == null)
        {
            text = new InmanageTextView(getContext());
            textLayout.addView((View) text);
            LayoutParams params = (LayoutParams) text.getLayoutParams();
            params.gravity = Gravity.CENTER;
            text.setLayoutParams(params);
        }
    }

    /**
     * init the parent click listener... This is the listener that managing all the clicks on the button
     */
    private void initViewListeners() {
        // Registered on the superclass once. The overridden setOnClickListener only stores the
        // callback, so this internal listener is never replaced.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final android.view.View v) {
                // The button's id is copied onto the text view, so a callback that switches on the
                // clicked view's id sees this button's id.
                text.setId(ContinueButtonView.this.getId());
                if( onClickListener != null )
                    onClickListener.onClick(text);
            }
        });
    }

    public String getText()
    {
        return text.getText().toString();
    }

    public void setText(String textToSet) {
        text.setText(textToSet);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        onClickListener = l;
    }

    public void setTextSize(int textSize) {
        text.setTextSize(textSize);
    }

    public void setTextSizeFromResource(int textSize)
    {
        // getDimension returns pixels as a float, and the fraction is truncated.
        setTextSize((int) getResources().getDimension(textSize));
    }

    public void setTextStyle(int tf) {
        text.setTypeface(null, tf);
    }

    public void setTextColor(int textColor)
    {
        text.setTextColor(textColor);
    }

    public void setResourceTextColor(int textResourceColor)
    {
        text.setTextColor(getResources().getColor(textResourceColor));
    }

    public void setImageResource(int res)
    {
        // NO_RESOURCE_IMAGE clears both images. Any other value is loaded as a drawable resource.
        setImageResource(res == NO_RESOURCE_IMAGE ? null:getResources().getDrawable(res));
    }

    public void setImageVisibility(int visibility)
    {
        // Only the image on the side of the current direction is changed.
        if(isLTR)
            leftContinueImage.setVisibility(visibility);
        else
            rightContinueImage.setVisibility(visibility);
    }

    public void setImageResource(Drawable res) {
        // Both views get the same drawable, and setLtrImage then decides which of them is visible.
        leftContinueImage.setImageDrawable(res);
        rightContinueImage.setImageDrawable(res);
        setLtrImage();
    }

    public ImageView getContinueImage() {
        return isLTR ? leftContinueImage : rightContinueImage;
    }

    public void setDisabled(boolean isDisabled) {
        // Disabled is shown as half opacity. The flag is kept for isDisabled().
        this.setAlpha(isDisabled ? 0.5f : 1.0f);
        this.isDisabled = isDisabled;

    }

    public boolean isDisabled() {
        return isDisabled;
    }
}
