/*
 * Shows a contact form where the user picks a topic and a sub-topic from two spinners, picks a
 * branch in an autocomplete field, writes notes and may attach an image, then sends it all to the
 * server. Choosing a topic rebuilds the sub-topic spinner and locks the store field, and choosing
 * a real sub-topic unlocks it. selectedStore is set only by picking a dropdown row and is cleared
 * by a reset, a refocus or a differing edit, so validation demands a picked store except for topic
 * "3". While the fragment is started with location access, the first location fix fills store
 * distances and rebuilds the store list. An attached image is kept as a PNG Base64 string and sent
 * with the form.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.adapters.ContactUsTopicSpinnerAdapter;
import il.co.calrivia.mcdonalds.adapters.StoreArrayAdapter;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.ClickDelay;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.InmanageAutoCompleteTextView;
import il.co.calrivia.mcdonalds.custom_views.InmanageEditText;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.ContactUsTopic;
import il.co.calrivia.mcdonalds.data.Store;
import il.co.calrivia.mcdonalds.data.User;
import il.co.calrivia.mcdonalds.managers.MyLocationManager;
import il.co.calrivia.mcdonalds.server_requests.SendContactServerRequest;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import li.co.inmanage.mcdonalds.translate.AlertsTranslate;
import li.co.inmanage.mcdonalds.translate.ContactUsTranslate;

public class ContactUsFragment extends McdonaldsBaseFragment {

    /**
     * Argument key under which onCreateView expects the serializable list of ContactUsTopic items
     * for the topic spinner.
     */
    public static final String TYPES_KEY = "types";

    /**
     * Id given to the last row of the sub-topic spinner, which holds prompt text instead of a real
     * sub-topic; selecting that row keeps the store field disabled.
     */
    private static final String CONTACT_US_TOPIC_HINT_ID = "-1";
    /**
     * Notes shorter than this after trimming fail validation; for example "  ab " trims to "ab",
     * length 2, and is rejected.
     */
    private static final int NOTES_MIN_LENGTH = 3;

    /**
     * Branches from the stores manager; sorted in place by initStoresSpinner and given distances
     * when a location fix arrives.
     */
    private LinkedList<Store> stores;
    /**
     * Null until a row is picked in the store dropdown; cleared by setStoreText(boolean) and by
     * the text watcher when the text stops matching.
     */
    private Store selectedStore;


    // views
    private InmanageTextView tvNameTitle, tvNumberTitle, tvName, tvNumber;
    private InmanageEditText notesEditText;
    private InmanageAutoCompleteTextView storeTextView;
    private Spinner contactTypeSpinner;
    private Spinner contactSubTypeSpinner;
    private ArrayList<ContactUsTopic> contactUsTopic;
    private ContinueButtonView continueButton;

    /**
     * May stay null, in which case the add-file button does nothing.
     */
    private OnOpenGalleryListener onOpenGalleryListener;
    private ContinueButtonView addFileBtnView;
    private InmanageTextView tvTitle, tvSubTitle, tvAddFileTitle;
    /**
     * PNG of the attached image as Base64, or empty when none is attached; fillTexts sets it to
     * empty and it is sent as-is with the request.
     */
    private String imageBase64;

    @Override
    public String getFragmentSimpleName() {
        return this.getClass().getSimpleName();
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        LoggingHelper.entering();

        final View view = initLayout(inflater, container);
        // Stores and topics are read before initViews because the store and topic spinners are
        // built from these fields there.
        this.stores = app().getStoresManager().getStores();

        Bundle args = getArguments();
        // The arguments must carry the topic list under TYPES_KEY; a null or empty list leaves the
        // topic spinner without an adapter.
        contactUsTopic = (ArrayList<ContactUsTopic>) args.getSerializable(TYPES_KEY);

        initViews(view);

        return view;
    }

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        View view;
        // The LTR layout variant is chosen by the same isLTR flag that picks spinner rows and
        // arrow placement.
        if (app().getTimeManager().isLTR()) {
            view = inflater.inflate(R.layout.fragment_contact_us_ltr, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        }
        return view;
    }

    // start section init views
    private void initViews(final View parentView) {

        tvTitle = parentView
                .findViewById(R.id.tvTitle);

        tvSubTitle = parentView
                .findViewById(R.id.subTitleText);

        notesEditText = parentView
                .findViewById(R.id.notes);

        tvName = parentView
                .findViewById(R.id.tvName);

        tvNumber = parentView
                .findViewById(R.id.tvNumber);

        tvNameTitle = parentView
                .findViewById(R.id.tvNameTitle);

        tvNumberTitle = parentView
                .findViewById(R.id.tvNumberTitle);

        continueButton = parentView
                .findViewById(R.id.continueBtn);
        storeTextView = parentView
                .findViewById(R.id.storeTextView);

        contactTypeSpinner = getSpinner(parentView, R.id.contactTypeSpinner);
        contactSubTypeSpinner = getSpinner(parentView, R.id.contactSubTypeSpinner);

        addFileBtnView = parentView
                .findViewById(R.id.addFileButton);

        tvAddFileTitle = parentView
                .findViewById(R.id.tvAddFileTitle);

        // The store field loses focus before the form is validated and, if valid, sent.
        continueButton.setOnClickListener(
                new ClickDelay(new ClickDelay.OnClickDelayListener() {
                    @Override
                    public void onClick(View aView) {
                        storeTextView.clearFocus();
                        onContinueButtonClicked();
                    }
                })
        );
        // Before the gallery opens the button is reset, which also empties imageBase64, so the
        // previous image is dropped until onSelectedImageFromIntent supplies a new one.
        addFileBtnView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View aView) {
                        storeTextView.clearFocus();
                        if (onOpenGalleryListener != null) {
                            initAddFileBtnView();
                            onOpenGalleryListener.onGallery();
                        }
                    }
                }
        );
        // These run only after every view field above is assigned, since each of them reads those
        // fields.
        initSpinners();
        initListeners();
        fillTexts();
    }

    private void fillTexts() {
        ContactUsTranslate contactUsTranslate = getTranslators().getContactUsTranslate();

        tvTitle.setText(contactUsTranslate.getContact());
        tvSubTitle.setText(contactUsTranslate.getPlsFillForm());
        notesEditText.setHint(contactUsTranslate.getNotes());

        continueButton.setText(contactUsTranslate.getSend());

        tvNameTitle.setText(contactUsTranslate.getFullName());
        tvNumberTitle.setText(contactUsTranslate.getPhone());
        tvAddFileTitle.setText(contactUsTranslate.getAddFileTitle());
        initAddFileBtnView();

        // Name and phone are shown only for a logged-in user; sendContactToServer reads the same
        // user fields.
        User user = app().getCurrentSessionData().getUser();
        if (user.isLoggedIn()) {
            tvName.setText(user.getFullName());
            tvNumber.setText(user.getPhoneNumber());
        }
        // Starts the store field empty and in hint styling.
        setStoreText(true);
    }

    private void initSpinners() {
        initTypeSpinner();
        // A null topic yields the disabled list of one blank row plus the prompt row.
        initSubTypeSpinner(null);
        initStoresSpinner();
    }


    private void initListeners() {
        // spinners
        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                notesEditText.clearFocus();
                ContactUsTopic topic;
                switch (parent.getId()) {

                    case R.id.contactTypeSpinner:
                        // A new topic rebuilds the sub-topics with the prompt row selected, so the
                        // store text is emptied and the field disabled until a sub-topic is
                        // chosen.
                        topic = (ContactUsTopic) contactTypeSpinner.getItemAtPosition(position);
                        initSubTypeSpinner(topic);
                        setStoreText(true);
                        storeTextView.setEnabled(false);
                        break;

                    case R.id.contactSubTypeSpinner:
                        topic = (ContactUsTopic) contactSubTypeSpinner.getItemAtPosition(position);
                        // Only a real sub-topic, not the prompt row with id -1, enables the store
                        // field; the store text and selection are cleared either way.
                        storeTextView.setEnabled(!topic.getId().equals(CONTACT_US_TOPIC_HINT_ID));
                        setStoreText(false);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        contactTypeSpinner.setOnItemSelectedListener(onItemSelectedListener);
        contactSubTypeSpinner.setOnItemSelectedListener(onItemSelectedListener);
        // autocomplete listeners
        storeTextView.setOnItemClickListener(onItemClickListener);
        storeTextView.setOnFocusChangeListener(onFocusChangeListener);
        storeTextView.addTextChangedListener(textWatcher);

        // init store autocomplete
        storeTextView.setEnabled(false);
    }

    /**
     * Clears the picked store before the text is emptied, so the text watcher finds no selection
     * to compare against.
     */
    private void setStoreText(boolean isHint) {
        selectedStore = null;
        setStoreText("", isHint);
    }

    private void setStoreText(String text, boolean isHint) {
        // Hint styling is forced while the sub-topic spinner sits on the position equal to its
        // adapter's count, the position this class uses for the prompt row.
        SpinnerAdapter adapter = contactSubTypeSpinner.getAdapter();

        if (adapter != null) {
            int selection = contactSubTypeSpinner.getSelectedItemPosition();
            if (selection == adapter.getCount()) {
                isHint = true;
            }
        }

        storeTextView.setText(text);

        int grillColor = app().getResources().getColor(R.color.grill_item_unchecked_color);
        int greenColor = app().getResources().getColor(R.color.green_text_color);
        // Only the hint colour changes with the hint flag; typed or picked text is always green.
        storeTextView.setHintTextColor(isHint ? grillColor : greenColor);
        storeTextView.setTextColor(greenColor);

        Drawable start = null;
        Drawable end = null;
        final boolean isLTR = app().getTimeManager().isLTR();
        // The arrow sits at the end edge in LTR layouts and at the start edge otherwise, gray for
        // hint styling and green otherwise.
        if (isLTR) {
            end = app().getResources().getDrawable(isHint ? R.drawable.arrow_gray_ltr : R.drawable.arrow_green_ltr);
        } else {
            start = app().getResources().getDrawable(isHint ? R.drawable.arrow_gray : R.drawable.arrow_green);
        }
        storeTextView.setCompoundDrawablesWithIntrinsicBounds(start, null, end, null);
    }

    private void initTypeSpinner() {
        // With no topics the spinner gets no adapter, and isFormValid then skips the topic check.
        if (contactUsTopic != null && contactUsTopic.size() != 0) {
            // Copies the argument list so the prompt row appended below is not added to it.
            LinkedList<ContactUsTopic> list = new LinkedList<>(contactUsTopic);

            ContactUsTranslate contactUsTranslate = getTranslators().getContactUsTranslate();
            list.add(new ContactUsTopic(contactUsTranslate.getTopic()));

            ContactUsTopicSpinnerAdapter adapter = new ContactUsTopicSpinnerAdapter(app(), getSpinnerRowResource(), list);
            adapter.setEnabled(true);
            contactTypeSpinner.setAdapter(adapter);
            // Selects the position equal to the count, which isFormValid treats as no topic
            // chosen.
            contactTypeSpinner.setSelection(adapter.getCount());
            contactTypeSpinner.requestFocusFromTouch();
        }
    }

    private void initStoresSpinner() {
        if (stores != null && !stores.isEmpty()) {
            // Sorts in Store's natural order; this runs again after a location fix, once distances
            // are filled.
            Collections.sort(stores);

            ContactUsTranslate contactUsTranslate = getTranslators().getContactUsTranslate();
            String hint = contactUsTranslate.getPickBranch();
            storeTextView.setHint(hint);

            setStoreAdapter();
        }
    }

    private void setStoreAdapter() {
        StoreArrayAdapter adapter = new StoreArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, android.R.id.text1, stores);
        storeTextView.setAdapter(adapter);
        // The dropdown opens at once only when the field is enabled, for example when a location
        // fix arrives while a real sub-topic is selected.
        if (!adapter.getStores().isEmpty()) {
            if (storeTextView.isEnabled()) {
                storeTextView.showDropDown();
            }
        }
    }

    /**
     * fill drop down with related topics
     */
    private void initSubTypeSpinner(ContactUsTopic contactUsTopic) {
        LinkedList<ContactUsTopic> list = new LinkedList<>();
        if (contactUsTopic != null && contactUsTopic.getSubTobics() != null && !contactUsTopic.getSubTobics().isEmpty()) {
            list.addAll(contactUsTopic.getSubTobics());
            contactSubTypeSpinner.setEnabled(true);

            // Topic id "3" hides the store field, and isFormValid lets that topic through without
            // a store if the notes are long enough.
            storeTextView.setVisibility(contactUsTopic.getId().equals("3") ? View.GONE : View.VISIBLE);
        } else {
            // With no sub-topics one blank row plus the hint row are added, giving a list of 2, so
            // the adapter is enabled only when real sub-topics exist.
            list.add(new ContactUsTopic(""));
            contactSubTypeSpinner.setEnabled(false);
        }

        ContactUsTranslate contactUsTranslate = getTranslators().getContactUsTranslate();
        // The prompt row is always last and always has id -1, whether or not real sub-topics
        // precede it.
        list.add(new ContactUsTopic(CONTACT_US_TOPIC_HINT_ID, contactUsTranslate.getSubTopic()));

        ContactUsTopicSpinnerAdapter adapter = new ContactUsTopicSpinnerAdapter(app(), getSpinnerRowResource(), list);
        // Enabled only when real sub-topics exist, following the spinner's enabled state set
        // above.
        adapter.setEnabled(contactSubTypeSpinner.isEnabled());
        contactSubTypeSpinner.setAdapter(adapter);
        // Every rebuild leaves the spinner on the prompt position, so a sub-topic must be chosen
        // again after each topic change.
        contactSubTypeSpinner.setSelection(adapter.getCount());
    }

    private int getSpinnerRowResource() {
        // Row layout follows the same LTR flag as the page layout.
        int resId = R.layout.spinner_row;
        final boolean isLTR = app().getTimeManager().isLTR();
        if (isLTR) {
            resId = R.layout.spinner_row_ltr;
        }
        return resId;
    }
    // end section init views


    private void onContinueButtonClicked() {
        // Nothing is sent when validation fails; isFormValid has already shown the dialog
        // explaining why.
        if (isFormValid()) {
            sendContactToServer();
        }
    }

    private void sendContactToServer() {
        User user = app().getCurrentSessionData().getUser();
        String fullName = user.getFullName();
        String phoneNumber = user.getPhoneNumber();
        // The ids come from the selected rows; validation has already rejected the prompt
        // positions.
        String topic = ((ContactUsTopic) contactTypeSpinner.getSelectedItem()).getId();
        String subTopic = ((ContactUsTopic) contactSubTypeSpinner.getSelectedItem()).getId();
        // An empty store index is sent when no store was picked, which validation allows only for
        // topic "3".
        String storeIndx = selectedStore == null ? "" : selectedStore.getStoreIndex();
        String notes = notesEditText.getText().toString();
        // imageBase64 holds whatever the add-file button last set, empty when no image is
        // attached.
        SendContactServerRequest request = new SendContactServerRequest(app(), fullName, phoneNumber, storeIndx, topic, subTopic, notes, imageBase64,
                new OnServerRequestDoneListener() {
                    @Override
                    public void onSuccess(String serverRequestName, Object responseObject) {
                        // On success an analytics event is logged and the fragment is popped; on
                        // failure the form stays as filled.
                        AnalyticsManager.getInstance(app()).sendEventToAnalytics("subscribe", null, null, null);
                        activity().popFragment();
                    }

                    @Override
                    public void onFailure(String serverRequestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                    }
                }
        );
        sendRequest(request);
    }

    // start section form validation
    protected boolean isFormValid() {

        // Checks run in a fixed order, topic, sub-topic, store, then notes, and stop at the first
        // failure, each failure showing one dialog.
        boolean isValid = true;
        AlertsTranslate alertsTranslate = getTranslators().getAlertsTranslate();
        String notes = notesEditText.getText().toString();
        SpinnerAdapter adapter1 = contactTypeSpinner.getAdapter();
        SpinnerAdapter adapter2 = contactSubTypeSpinner.getAdapter();
        // Selection at the count position means the prompt row is selected, so no topic was
        // chosen.
        if (adapter1 != null && contactTypeSpinner.getSelectedItemPosition() == adapter1.getCount()) {
            isValid = false;
            DialogHelper.showDialog(app(), "", alertsTranslate.getMessageEnterTopic());
        } else if (adapter2 != null && contactSubTypeSpinner.getSelectedItemPosition() == adapter2.getCount()) {
            isValid = false;
            DialogHelper.showDialog(app(), "", alertsTranslate.getMessageEnterSubTopic());
        } else if (selectedStore == null) {
            ContactUsTopic currTopic = (ContactUsTopic) contactTypeSpinner.getItemAtPosition(contactTypeSpinner.getSelectedItemPosition());
            if (!currTopic.getId().equals("3")) {
                isValid = false;
                DialogHelper.showDialog(app(), "", alertsTranslate.getMessageEnterStore());
            } else if (notes.trim().length() < NOTES_MIN_LENGTH) {
                isValid = false;
                DialogHelper.showDialog(app(), "", alertsTranslate.getMessageEnterNotes());
            }

            // After a failure here the store text is emptied with non-hint styling.
            if (!isValid) {
                setStoreText(false);
            }
        } else if (notes.trim().length() < NOTES_MIN_LENGTH) {
            isValid = false;
            DialogHelper.showDialog(app(), "", alertsTranslate.getMessageEnterNotes());
        }

        return isValid;
    }
    // end section form validation

    @Override
    public void onStart() {
        super.onStart();
        // Location tracking starts only when GPS is available and location permission is granted.
        if (app().getLocationManager().isGpsAvailble() && app().getLocationManager().haveLocationPermissionsGranted()) {
            initLocation();
        }
    }

    private void initLocation() {
        MyLocationManager locationManager = app().getLocationManager();
        // The listener is registered before the providers are turned on so the first fix reaches
        // it.
        locationManager.addOnLocationChangedListener(onLocationChangedListener);

        locationManager.turnOnGps();
        locationManager.turnOnLocationGoogleServices();
    }

    private MyLocationManager.OnLocationChangedListener onLocationChangedListener = new MyLocationManager.OnLocationChangedListener() {

        @Override
        public void onProviderStatusChanged(MyLocationManager.LocationProvider locationType, boolean isProviderEnabled) {
        }

        @Override
        public void onLocationChanged(Location location) {

            // Only the first fix is used: the listener is removed and the providers turned off
            // before distances are filled.
            stopLocationListener();

            Store.fillDistanceFromLocation(stores, location);
            // Re-sorts the stores with their new distances and rebuilds the dropdown adapter.
            initStoresSpinner();
        }

        @Override
        public void onLocationCancelled(int errorType) {
            // A cancelled location request only shows a toast; the store list keeps its order.
            final String errorMessage = getTranslators().getToastTranslate().getTimeoutGps();

            activity().showToast(errorMessage);
        }
    };

    @Override
    public void onSelectedImageFromIntent(Bitmap bitmap, String imageName) {
        super.onSelectedImageFromIntent(bitmap, imageName);

        // Shows the picked file name on the button and stores the image as Base64.
        initAddFileBtnView(bitmap, imageName);
    }

    private void initAddFileBtnView() {
        // Resets the button to its empty state and empties imageBase64.
        initAddFileBtnView(null, "");
    }

    private void initAddFileBtnView(Bitmap imageBitmap, String imageName) {
        ContactUsTranslate contactUsTranslate = getTranslators().getContactUsTranslate();
        boolean imageExist = imageBitmap != null;

        // An attached image shows its file name; otherwise the translated add-file label is shown.
        String title = imageExist ? imageName : contactUsTranslate.getBtnAddFileTxt();
        addFileBtnView.setText(title);

        int buttonTextColor = app().getResources().getColor(imageExist ? R.color.white : R.color.green_text_color);
        addFileBtnView.setTextColor(buttonTextColor);

        // The attached state uses a solid green background; the empty state restores the
        // add_file_btn_background drawable.
        if (imageExist)
            addFileBtnView.setBackgroundColor(app().getResources().getColor(R.color.green_background_color));
        else
            addFileBtnView.setBackground(app().getResources().getDrawable(R.drawable.add_file_btn_background));

        // Runs for both states, so resetting the button also empties imageBase64.
        imageBase64 = bitmapToBase64(imageBitmap);
    }

    private String bitmapToBase64(Bitmap bitmapImage) {
        String base64 = "";
        if (bitmapImage != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect; Base64.DEFAULT output
            // includes line breaks.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            base64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
        }
        return base64;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs even when tracking was never started, removing the listener and turning both
        // providers off.
        stopLocationListener();
    }

    private void stopLocationListener() {
        MyLocationManager locationManager = app().getLocationManager();
        locationManager.removeOnLocationChangedListener(onLocationChangedListener);
        locationManager.turnOffGps();
        locationManager.turnOffLocationListenerGoogleServices();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    // start section autocomplete
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The store is taken from the adapter's getStores() list at the clicked position.
            StoreArrayAdapter adapter = (StoreArrayAdapter) storeTextView.getAdapter();
            // selectedStore is assigned before the text is set, so the text watcher sees the text
            // equal to its long name and keeps it.
            selectedStore = (Store) adapter.getStores().get(position);
            String storeTitle = selectedStore.getStoreNameLong();
            setStoreText(storeTitle, false);

            // Focus moves on to the notes after a store is picked.
            notesEditText.requestFocus();
        }
    };

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            switch (view.getId()) {
                case R.id.storeTextView:

                    // Gaining focus while enabled drops any picked store and its text, rebuilds
                    // the adapter and opens the dropdown.
                    if (b && storeTextView.isEnabled()) {
                        setStoreText(false);

                        setStoreAdapter();
                        storeTextView.showDropDown();
                    }

                    break;
            }
        }
    };


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any text differing from the picked store's long name, even one added character,
            // drops the selection, so only a dropdown pick counts as a store.
            if (selectedStore != null) {
                String storeTitle = selectedStore.getStoreNameLong();
                if (!storeTitle.equals(editable.toString())) {
                    selectedStore = null;
                }
            }
        }
    };
    // end section autocomplete

    public void setOnOpenGalleryListener(OnOpenGalleryListener onOpenGalleryListener) {
        // Must be set for the add-file button to do anything.
        this.onOpenGalleryListener = onOpenGalleryListener;
    }

    /**
     * Implemented by the host; onGallery is called by the add-file button, and the chosen image is
     * handled in onSelectedImageFromIntent.
     */
    public interface OnOpenGalleryListener {
        void onGallery();
    }
}
