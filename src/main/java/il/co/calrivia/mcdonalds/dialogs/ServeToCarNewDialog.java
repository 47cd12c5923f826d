/*
 * Collects a car's model, colour and plate number, checks them, and hands them to an
 * OnServeToCarListener as SetCarRequestParams, together with the state of the save-car switch.
 * initViews binds the fields and sets input types, filters and a font chosen by language. The
 * constructors then call initTexts, which sets hints and error texts and, when a Car was supplied,
 * prefills the fields for editing. The submit button runs isFormValid first and builds the request
 * only when all three lengths pass; it does not close the dialog itself.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.base.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.FontTypeEnum;
import il.co.calrivia.mcdonalds.custom_views.InmanageSwitch;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.custom_views.SquareEditText;
import il.co.calrivia.mcdonalds.data.Car;
import il.co.calrivia.mcdonalds.data.Language;
import il.co.calrivia.mcdonalds.data.SetCarRequestParams;

import li.co.inmanage.mcdonalds.translate.CarTranslate;

public class ServeToCarNewDialog extends BaseDialog {

    /**
     * Used with String.matches, so the whole input must be one or more characters from Latin
     * letters, the U+0590–U+05FF (Hebrew) range and the U+0621–U+064A (Arabic letter) range.
     * Spaces, digits and punctuation make it fail.
     */
    private static final String regex = "^[a-zA-Z\\u0590-\\u05FF\\u0621-\\u064A]*(?:[a-zA-Z\\u0590-\\u05FF\\u0621-\\u064A][a-zA-Z\\u0590-\\u05FF\\u0621-\\u064A]*)";

    private SquareEditText qetServeToCarType, qetServeToCarColor, qetServeToCarCarNum;
    private InmanageSwitch switchServeToCar;
    private ContinueButtonView buttonServeToCar;
    private OnServeToCarListener onServeToCarListener;
    private InmanageTextView tvSwitch, title;
    /**
     * Null when built with the one-argument constructor, which leaves the fields empty.
     */
    private Car car;

    public ServeToCarNewDialog(BaseFragmentActivity activity) {
        super(activity);
        initTexts();
    }

    public ServeToCarNewDialog(BaseFragmentActivity activity, Car car) {
        super(activity);
        this.car = car;
        initTexts();
    }

    @Override
    protected void initViews(View fragmentView) {
        qetServeToCarType = (SquareEditText) this.findViewById(R.id.qetServeToCarType);
        qetServeToCarColor = (SquareEditText) this.findViewById(R.id.qetServeToCarColor);
        qetServeToCarCarNum = (SquareEditText) this.findViewById(R.id.qetServeToCarCarNum);
        switchServeToCar = (InmanageSwitch) this.findViewById(R.id.switchServeToCar);
        buttonServeToCar = (ContinueButtonView) this.findViewById(R.id.buttonServeToCar);
        tvSwitch = (InmanageTextView) this.findViewById(R.id.tvSwitch);
        title = (InmanageTextView) this.findViewById(R.id.title);

        // The plate number gets a numeric keyboard and, below, an eight-character cap. Together
        // with the six-character minimum in isFormValid, a valid plate has 6 to 8 digits.
        qetServeToCarCarNum.getInmanageEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        qetServeToCarColor.getInmanageEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        qetServeToCarCarNum.getInmanageEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        // setFilters replaces the whole filter array, so the colour field gets only this letter
        // filter and no length cap.
        qetServeToCarColor.getInmanageEditText().setFilters(new InputFilter[] { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
                // An empty source is a deletion; returning it unchanged lets text be erased.
                if (src.toString().isEmpty()) return src;
                // Only the inserted chunk is tested, not the whole field, and a failing chunk is
                // dropped entirely. Typing "red" keeps each letter, while pasting "dark red"
                // inserts nothing because of the space.
                if (src.toString().matches(regex)) return src;
                return "";
            }
        }
        });
        qetServeToCarType.getInmanageEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        // The font follows the current language title; with a null language, or one not listed
        // here, the fields keep their default font.
        Language language = App.getInstance().getTimeManager().getLanguage();
        if (language != null) {
            if (language.getTitle().equals(Language.LanguageEnum.HE.getTitle())) {
                qetServeToCarType.setFontType(FontTypeEnum.NarkisBlockRegular);
                qetServeToCarColor.setFontType(FontTypeEnum.NarkisBlockRegular);
                qetServeToCarCarNum.setFontType(FontTypeEnum.NarkisBlockRegular);
            } else if (language.getTitle().equals(Language.LanguageEnum.EN.getTitle())) {
                qetServeToCarType.setFontType(FontTypeEnum.HelveticaNeueLight);
                qetServeToCarColor.setFontType(FontTypeEnum.HelveticaNeueLight);
                qetServeToCarCarNum.setFontType(FontTypeEnum.HelveticaNeueLight);
            } else if (language.getTitle().equals(Language.LanguageEnum.AR.getTitle())) {
                qetServeToCarType.setFontType(FontTypeEnum.SpeedeeRegular);
                qetServeToCarColor.setFontType(FontTypeEnum.SpeedeeRegular);
                qetServeToCarCarNum.setFontType(FontTypeEnum.SpeedeeRegular);
            }
        }

    }

    private void initTexts() {
        // Needs a MainActivity host for its translators. The views used here must already be
        // bound, since this runs right after the base constructor.
        CarTranslate translate = ((MainActivity) activity()).getTranslators().getCarTranslate();
        qetServeToCarCarNum.setHint(translate.getAddCarPopupNumberPlaceholder());
        qetServeToCarColor.setHint(translate.getAddCarPopupColorPlaceholder());
        qetServeToCarType.setHint(translate.getAddCarPopupTitlePlaceholder());

        qetServeToCarCarNum.setErrorText(translate.getAddCarPopupNumberError());
        qetServeToCarColor.setErrorText(translate.getAddCarPopupColorError());
        qetServeToCarType.setErrorText(translate.getAddCarPopupTitleError());
        tvSwitch.setText(translate.getAddCarPopupSaveCarText());
        buttonServeToCar.setText(translate.getAddCarPopupSaveCarBtn());
        title.setText(translate.getAddCarPopupTitle());

        // Prefills the fields for editing an existing car; the request built on submit reads the
        // fields, not the Car object.
        if (car != null) {
            qetServeToCarType.getInmanageEditText().setText(car.getTitle());
            qetServeToCarCarNum.getInmanageEditText().setText(car.getCarId());
            qetServeToCarColor.getInmanageEditText().setText(car.getColor());
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        buttonServeToCar.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Invalid input stops here, after isFormValid has
                                                    // marked the bad fields, so no request is built.
                                                    if (!isFormValid()) {
                                                        return;
                                                    }
                                                    // Arguments in order: an empty string, type, plate
                                                    // number, colour, another empty string and the
                                                    // switch state.
                                                    SetCarRequestParams carRequestParams = new SetCarRequestParams("",
                                                            qetServeToCarType.getText(), qetServeToCarCarNum.getText(),
                                                            qetServeToCarColor.getText(), "", switchServeToCar.isChecked());

                                                    if (onServeToCarListener != null) {
                                                        onServeToCarListener.serverToCar(carRequestParams);
                                                    }
                                                }
                                            }
        );

        qetServeToCarCarNum.getInmanageEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    public void setOnServeToCarListener(OnServeToCarListener onServeToCarListener) {
        this.onServeToCarListener = onServeToCarListener;
    }

    private boolean isFormValid() {
        // Every check runs even after one fails, so all bad fields get their error shown at once.
        // Example: type "VW" (2) passes, while colour "r" (1) and plate "12345" (5) fail, so false
        // is returned and two errors show.
        boolean isFormValid = true;

        if (qetServeToCarType.getInmanageEditText().getText().length() < 2) {
            isFormValid = false;
        }
        if (qetServeToCarColor.getInmanageEditText().getText().length() < 2) {
            isFormValid = false;
        }
        if (qetServeToCarCarNum.getInmanageEditText().getText().length() < 6) {
            isFormValid = false;
        }

        // Each field gets showError with its own result, true when too short and false otherwise.
        // This repeats the limits used above, so both sets of numbers must change together.
        qetServeToCarType.showError(qetServeToCarType.getInmanageEditText().getText().length() < 2);
        qetServeToCarColor.showError(qetServeToCarColor.getInmanageEditText().getText().length() < 2);
        qetServeToCarCarNum.showError(qetServeToCarCarNum.getInmanageEditText().getText().length() < 6);

        return isFormValid;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_serve_to_car_new;
    }

    @Override
    protected int getRootLayoutId() {
        return R.id.rootLayout;
    }

    /**
     * Implemented by the caller to receive the validated car details.
     */
    public interface OnServeToCarListener {
        void serverToCar(SetCarRequestParams carRequestParams);
    }
}
