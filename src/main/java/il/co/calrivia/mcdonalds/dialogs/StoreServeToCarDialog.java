/*
 * Shows a dialog where the user adds free-text notes for serve-to-car pickup. It shows the store's
 * image and a line built from the car's name, color and number. A character counter and a length
 * filter both use the maximum comment length from the session's general declaration response. The
 * constructor fills every text, so the views must already be bound by then. Pressing the confirm
 * button dismisses the dialog and then passes the entered notes to the OnAddCarNotes listener, if
 * one is set.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.base.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.FontTypeEnum;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.Car;
import il.co.calrivia.mcdonalds.data.Language;
import il.co.calrivia.mcdonalds.data.Store;
import il.co.calrivia.mcdonalds.image_fetcher.ImageUtils;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.utils.android.StringUtils;

import li.co.inmanage.mcdonalds.translate.CarTranslate;

public class StoreServeToCarDialog extends BaseDialog {
    private Car car;
    private Store store;
    private InmanageTextView title;
    private InmanageTextView tvNumOfCommentChars;
    private InmanageTextView tvStoreServeCarTitle;
    private InmanageTextView tvStoreServeCarSubtitle2;
    private InmanageTextView tvStoreServeCarSubtitle;
    private ImageView ivStore;
    private ContinueButtonView buttonStoreServeToCar;
    private EditText etStoreServeToCar;
    /**
     * Holds the translated suffix shown after the count; it and the maximum below are read once in
     * initTexts and reused on every text change.
     */
    private String maxNumOfCommentCharsText = "";
    private String maxNumOfCommentChars = "";
    /**
     * Only records the choice; the typeface is applied to the notes field only when setFontType is
     * called.
     */
    private FontTypeEnum fontTypeEnum = FontTypeEnum.NarkisBlockRegular;
    private OnAddCarNotes onAddCarNotes;

    public StoreServeToCarDialog(BaseFragmentActivity activity, Car car, Store store) {
        super(activity);
        this.car = car;
        this.store = store;
        // Runs after super(activity) because it writes into views that must be bound by the time
        // the constructor body runs.
        initTexts();
    }

    @Override
    protected void initViews(View v) {
        title = (InmanageTextView) findViewById(R.id.title);
        ivStore = (ImageView) findViewById(R.id.ivStore);
        tvStoreServeCarTitle = (InmanageTextView) findViewById(R.id.tvStoreServeCarTitle);
        tvStoreServeCarSubtitle2 = (InmanageTextView) findViewById(R.id.tvStoreServeCarSubtitle2);
        buttonStoreServeToCar = (ContinueButtonView) findViewById(R.id.buttonStoreServeToCar);
        tvStoreServeCarSubtitle = (InmanageTextView) findViewById(R.id.tvStoreServeCarSubtitle);
        tvNumOfCommentChars = (InmanageTextView) findViewById(R.id.tvNumOfCommentChars);
        etStoreServeToCar = (EditText) findViewById(R.id.etStoreServeToCar);

        // Caps typed input at the same maximum that the counter shows, so the count cannot go
        // beyond its denominator.
        etStoreServeToCar.setFilters(new InputFilter[] {new InputFilter.LengthFilter(
                App.getInstance().getCurrentSessionData().getGeneralDeclarationResponse().getMaxNumOfAddressCommentChars())});

        // Puts the counter on the side opposite the start of the reading direction: right for LTR,
        // left otherwise.
        tvNumOfCommentChars.setGravity(App.getInstance().getTimeManager().isLTR() ? Gravity.RIGHT : Gravity.LEFT);
    }

    private void initTexts() {
        CarTranslate carTranslate =
                ((MainActivity) activity()).getTranslators().getCarTranslate();
        title.setText(carTranslate.getAddCarAdditionalPopupTitle());
        tvStoreServeCarTitle.setText(carTranslate.getAddCarAdditionalPopupSubTitle());
        tvStoreServeCarSubtitle.setText(carTranslate.getAddCarAdditionalPopupExtraTitle());
        tvStoreServeCarSubtitle2.setText(getCarInfo(carTranslate.getAddCarAdditionalPopupExtraInfoTitle()));
        buttonStoreServeToCar.setText(carTranslate.getAddCarAdditionalPopupConfirmButton());
        etStoreServeToCar.setHint(carTranslate.getAddCarAdditionalPopupTextFieldTitle());

        maxNumOfCommentCharsText = GetGeneralDeclarationResponse.getTranslators(App.getInstance())
                .getAddressTranslate().getMobile_limit_count_text_view_notes();
        maxNumOfCommentChars = "" + App.getInstance().getCurrentSessionData().getGeneralDeclarationResponse()
                                                                             .getMaxNumOfAddressCommentChars();
        // Shows the starting count, e.g. an empty field and a maximum of 120 give "0/120 "
        // followed by the translated suffix.
        tvNumOfCommentChars.setText(etStoreServeToCar.getText().length() + "/" +
                maxNumOfCommentChars + " " + maxNumOfCommentCharsText);
        ImageUtils.loadImage(store.getServeToCarImage(), ivStore);

        // Picks the notes field's font by comparing the language title with the HE, EN and AR
        // titles; a null language or any other title leaves the field's typeface unchanged.
        Language language = App.getInstance().getTimeManager().getLanguage();
        if (language != null) {
            if (language.getTitle().equals(Language.LanguageEnum.HE.getTitle())) {
                setFontType(FontTypeEnum.NarkisBlockRegular);
            } else if (language.getTitle().equals(Language.LanguageEnum.EN.getTitle())) {
                setFontType(FontTypeEnum.HelveticaNeueLight);
            } else if (language.getTitle().equals(Language.LanguageEnum.AR.getTitle())) {
                setFontType(FontTypeEnum.SpeedeeRegular);
            }
        }
    }

    private String getCarInfo(String translation) {
        // Replaces every [CAR_NAME] and [COLOR] placeholder, using empty text for null values,
        // then adds a newline and the formatted car number, or nothing when carId is null. For
        // example, "[CAR_NAME] [COLOR]" with title "Mazda" and color "red" begins "Mazda red\n".
        return translation.replace("[CAR_NAME]",car.getTitle() != null ? car.getTitle() : "")
                .replace("[COLOR]",car.getColor() != null ? car.getColor() : "")
                + "\n" + (car.getCarId() != null ? StringUtils.convertCarNumber(car.getCarId()) : "");
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        buttonStoreServeToCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying the listener, which receives the current text,
                // possibly an empty string.
                dismiss();
                if (onAddCarNotes != null) {
                    onAddCarNotes.OnAddedNotes(etStoreServeToCar.getText().toString());
                }
            }
        });

        etStoreServeToCar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the counter after each edit, e.g. 5 characters against a maximum of
                // 120 gives "5/120 " followed by the suffix.
                tvNumOfCommentChars.setText(s.length() + "/" +
                        maxNumOfCommentChars + " " + maxNumOfCommentCharsText);
            }
        });

    }

    @Override
    protected int getLayoutId() {
        if (App.getInstance().getTimeManager().isLTR()) {
            return R.layout.dialog_store_serve_to_car_ltr;
        }
        return R.layout.dialog_store_serve_to_car;
    }

    public void setOnAddCarNotes(OnAddCarNotes onAddCarNotes) {
        this.onAddCarNotes = onAddCarNotes;
    }

    public void setFontType(FontTypeEnum fontTypeEnum) {
        this.fontTypeEnum = fontTypeEnum;
        String fontPath = "fonts/" + this.fontTypeEnum.getFontName();
        // Loads the typeface from assets/fonts/ on each call, so the font name must match a file
        // bundled there.
        Typeface face = Typeface.createFromAsset(getContext().getAssets(), fontPath);
        etStoreServeToCar.setTypeface(face);
    }

    @Override
    protected int getRootLayoutId() {
        return R.id.rootLayout;
    }

    public interface OnAddCarNotes {
        void OnAddedNotes(String notes);
    }
}
