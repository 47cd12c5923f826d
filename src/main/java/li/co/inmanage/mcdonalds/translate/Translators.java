/*
 * Groups string lookups into one object per screen or feature, and builds all of them from a
 * single JSON object of key-value text. The constructor passes the same JSON source to each
 * section constructor in a fixed order and stores each result. The getters then return those
 * stored sections unchanged, so callers read a screen's strings through the matching getter. The
 * static getTranslte reads one key with a fallback default and trims what it finds. The raw source
 * is kept as well, so isEmpty can tell whether any keys were loaded; setJsonObject can replace it
 * later without rebuilding any section.
 */
package li.co.inmanage.mcdonalds.translate;

import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.utils.FileUtils;
import il.co.calrivia.utils.LoggingHelper;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class Translators {


    /**
     * The raw source given to the constructor. Only isEmpty reads it here. After setJsonObject
     * swaps it, isEmpty reports on the new object, while every section still holds what it was
     * built from at construction.
     */
    private JSONObject jsonObject;
    /**
     * Each section field below is filled once, in the constructor, from the full constructor
     * source. A field stays null when any section constructor listed before it threw, because the
     * catch block ends construction at that point.
     */
    private QuestionsAndAnswersTranslate questionsAndAnswersTranslate;
    private FavoriteOrdersTranslate favoriteOrdersTranslate;
    private ChooseLanguageTranslate chooseLanguageTranslate;
    private AdditionsPickerTranslate additionsPickerTranslate;
    private CuponTranslate cuponTranslate;
    private FavoritesItemsTranslate favoritesItemsTranslate;
    private ForgotPasswordTranslate forgotPasswordTranslate;
    private ResetPasswordTranslate resetPasswordTranslate;
    private LastOrdersTranslate lastOrdersTranslate;
    private LoginTranslate loginTranslate;
    private MainScreenTranslate mainScreenTranslate;
    private MyAcccountTranslate myAcccountTranslate;
    private MyTrayTranslate myTrayTranslate;
    private NutritionInfoTranslate nutritionInfoTranslate;
    private PopupTranslate popupTranslate;
    private QrScannerTranslate qrScannerTranslate;
    private RegisterTranslate registerTranslate;
    private SavedAddressesTranslate savedAddressesTranslate;
    private GrillOptionsTranslate grillOptionsTranslate;
    private StoreDetailsTranslate storeDetailsTranslate;
    private StoreMenuTranslate storeMenuTranslate;
    private StoresTranslate storesTranslate;
    private SavedPaymentTokenTranslate savedPaymentTokenTranslate;
    private ContactUsTranslate contactUsTranslate;
    private SecuritySettingsTranslate securitySettingsTranslate;
    private PaymentTranslate paymentTranslate;
    private BitTranslate bitTranslate;
    private OrderStatusTranslate orderStatusTranslate;
    private OrderStatusStep2Translate orderStatusStep2Translate;
    private OptionsMenuTranslate optionsMenuTranslate;
    private StartupTranslate startupTranslate;
    private GeneralTranslate generalTranslate;
    private AlertsTranslate alertsTranslate;
    private DeliveryTrackerTranslate deliveryTrackerTranslate;
    private ToastTranslate toastTranslate;
    private PinLockTranslate pinLockTranslate;
    private AboutTranslate aboutTranslate;
    private ChangePasswordTranslate changePasswordTranslate;
    private SettingsTranslate settingsTranslate;
    private PresentationTranslate presentationTranslate;
    private CompesationsTranslate compesationsTranslate;
    private PollsTranslate pollsTranslate;
    private SummeryDealMainTranslate summeryDealMainTranslate;
    private ChooseAnswerTimePollTranslate chooseAnswerTimePoll;
    private PollQuestionsTranslate pollQuestionsTranslate;
    private MySavedPollsTranslate mySavedPollsTranslate;
    private ScratchGameTranslate scratchGameTranslate;
    private MySavedCompesationsTranslate mySavedCompesationsTranslate;
    private SuccessfulDeliveryTranslate successfulDeliveryTranslate;
    private McmoneyTranslate mcmoneyTranslate;
    private ServeToTableFragmentTranslate serveToTableFragmentTranslate;
    private ServeToTableDialogTranslate serveToTableDialogTranslate;
    private ServeToTableConfirmDialogTranslate serveToTableConfirmDialogTranslate;
    private MissingCameraPermissionTranslate missingCameraPermissionTranslate;
    private MissingMicPermissionTranslate missingMicPermissionTranslate;

    /**
     * These sections follow the same pattern but are built late in the constructor. A failure in
     * any of the many section constructors before them leaves them null.
     */
    private AddMealCardTranslate addMealCardTranslate;
    private CarTranslate carTranslate;
    private FutureDeliveryTranslate futureDeliveryTranslate;
    private NewRegistrationTranslate newRegistrationTranslate;
    private AddressTranslate addressTranslate;
    private TrackerTranslate trackerTranslate;
    private Payment3dsTranslate payment3dsTranslate;

    private RateUsTranslate rateUsTranslate;

    private NavigationToStoreTranslate navigationToStoreTranslate;
    private MenuSearchTranslate menuSearchTranslate;

    /**
     * The last section built, so it is non-null only when every section constructor before it
     * completed.
     */
    private BirthdayFeatureTranslate birthdayFeatureTranslate;

    /**
     * Builds every section from jsonObjectSource in the order written. The source is stored before
     * any section is created, so isEmpty still has an object to inspect even if a section fails.
     * Any exception from a section constructor jumps straight to the catch block, which records it
     * and does not rethrow. The caller therefore gets an object whose earlier sections are set and
     * whose later ones are null. Example: if LoginTranslate throws, questionsAndAnswersTranslate
     * through lastOrdersTranslate are set, and mainScreenTranslate onward stay null.
     */
    public Translators(JSONObject jsonObjectSource) {
        try {
            this.jsonObject = jsonObjectSource;
            questionsAndAnswersTranslate = new QuestionsAndAnswersTranslate(jsonObjectSource);
            favoriteOrdersTranslate = new FavoriteOrdersTranslate(jsonObjectSource);
            chooseLanguageTranslate = new ChooseLanguageTranslate(jsonObjectSource);
            additionsPickerTranslate = new AdditionsPickerTranslate(jsonObjectSource);
            cuponTranslate = new CuponTranslate(jsonObjectSource);
            favoritesItemsTranslate = new FavoritesItemsTranslate(jsonObjectSource);
            forgotPasswordTranslate = new ForgotPasswordTranslate(jsonObjectSource);
            resetPasswordTranslate = new ResetPasswordTranslate(jsonObjectSource);
            lastOrdersTranslate = new LastOrdersTranslate(jsonObjectSource);
            loginTranslate = new LoginTranslate(jsonObjectSource);
            mainScreenTranslate = new MainScreenTranslate(jsonObjectSource);
            myAcccountTranslate = new MyAcccountTranslate(jsonObjectSource);
            myTrayTranslate = new MyTrayTranslate(jsonObjectSource);
            nutritionInfoTranslate = new NutritionInfoTranslate(jsonObjectSource);
            popupTranslate = new PopupTranslate(jsonObjectSource);
            qrScannerTranslate = new QrScannerTranslate(jsonObjectSource);
            registerTranslate = new RegisterTranslate(jsonObjectSource);
            savedAddressesTranslate = new SavedAddressesTranslate(jsonObjectSource);
            grillOptionsTranslate = new GrillOptionsTranslate(jsonObjectSource);

            storeDetailsTranslate = new StoreDetailsTranslate(jsonObjectSource);
            storeMenuTranslate = new StoreMenuTranslate(jsonObjectSource);
            storesTranslate = new StoresTranslate(jsonObjectSource);
            savedPaymentTokenTranslate = new SavedPaymentTokenTranslate(jsonObjectSource);
            contactUsTranslate = new ContactUsTranslate(jsonObjectSource);
            securitySettingsTranslate = new SecuritySettingsTranslate(jsonObjectSource);
            paymentTranslate = new PaymentTranslate(jsonObjectSource);
            bitTranslate = new BitTranslate(jsonObjectSource);
            orderStatusTranslate = new OrderStatusTranslate(jsonObjectSource);
            orderStatusStep2Translate = new OrderStatusStep2Translate(jsonObjectSource);
            optionsMenuTranslate = new OptionsMenuTranslate(jsonObjectSource);
            startupTranslate = new StartupTranslate(jsonObjectSource);
            generalTranslate = new GeneralTranslate(jsonObjectSource);
            alertsTranslate = new AlertsTranslate(jsonObjectSource);
            deliveryTrackerTranslate = new DeliveryTrackerTranslate(jsonObjectSource);
            toastTranslate = new ToastTranslate(jsonObjectSource);
            pinLockTranslate = new PinLockTranslate(jsonObjectSource);
            aboutTranslate = new AboutTranslate(jsonObjectSource);
            changePasswordTranslate = new ChangePasswordTranslate(jsonObjectSource);
            settingsTranslate = new SettingsTranslate(jsonObjectSource);
            presentationTranslate = new PresentationTranslate(jsonObjectSource);
            compesationsTranslate = new CompesationsTranslate(jsonObjectSource);
            compesationsTranslate = new CompesationsTranslate(jsonObjectSource);
            pollsTranslate = new PollsTranslate(jsonObjectSource);
            summeryDealMainTranslate = new SummeryDealMainTranslate(jsonObjectSource);
            chooseAnswerTimePoll = new ChooseAnswerTimePollTranslate(jsonObjectSource);
            pollQuestionsTranslate = new PollQuestionsTranslate(jsonObjectSource);
            mySavedPollsTranslate = new MySavedPollsTranslate(jsonObjectSource);
            scratchGameTranslate = new ScratchGameTranslate(jsonObjectSource);
            mySavedCompesationsTranslate = new MySavedCompesationsTranslate(jsonObjectSource);
            successfulDeliveryTranslate = new SuccessfulDeliveryTranslate(jsonObjectSource);
            mcmoneyTranslate = new McmoneyTranslate(jsonObjectSource);
            serveToTableFragmentTranslate = new ServeToTableFragmentTranslate(jsonObjectSource);
            serveToTableDialogTranslate = new ServeToTableDialogTranslate(jsonObjectSource);
            serveToTableConfirmDialogTranslate = new ServeToTableConfirmDialogTranslate(jsonObjectSource);
            missingCameraPermissionTranslate = new MissingCameraPermissionTranslate(jsonObjectSource);
            missingMicPermissionTranslate = new MissingMicPermissionTranslate(jsonObjectSource);
            addMealCardTranslate = new AddMealCardTranslate(jsonObjectSource);
            carTranslate = new CarTranslate(jsonObjectSource);
            futureDeliveryTranslate = new FutureDeliveryTranslate(jsonObjectSource);
            newRegistrationTranslate = new NewRegistrationTranslate(jsonObjectSource);
            addressTranslate = new AddressTranslate(jsonObjectSource);
            trackerTranslate = new TrackerTranslate(jsonObjectSource);
            payment3dsTranslate = new Payment3dsTranslate(jsonObjectSource);
            rateUsTranslate = new RateUsTranslate(jsonObjectSource);
            navigationToStoreTranslate = new NavigationToStoreTranslate(jsonObjectSource);
            menuSearchTranslate = new MenuSearchTranslate(jsonObjectSource);
            // Reaching the end of this block means every section field has been assigned from the
            // same source.
            birthdayFeatureTranslate = new BirthdayFeatureTranslate(jsonObjectSource);

        } catch (Exception ex) {
            // The exception goes to FileUtils.saveException with App.getInstance() and
            // LoggingHelper.getMethodName(). It is swallowed, so the only sign of a failed build
            // is null sections.
            FileUtils.saveException(App.getInstance(), ex, LoggingHelper.getMethodName());
        }
    }

    /**
     * Static, so it can be called with any JSON object, not only the stored source. Exceptions
     * from the lookup are declared and left to the caller, not caught here.
     */
    public static String getTranslte(JSONObject jsonObject, String key, String defaultValue) throws JSONException {
        // An absent key skips the lookup entirely and returns defaultValue exactly as passed,
        // without trimming it. A null default comes back as null.
        if (jsonObject.has(key)) {
            String value = jsonObject.getString(key.trim());
            // Only values found in the JSON are trimmed. A stored "  Order now " comes back as
            // "Order now", and a value made only of spaces comes back as an empty string.
            return value.trim();
        }
        return defaultValue;
    }

    /**
     * Like every section getter here, this returns the instance built once in the constructor. It
     * is null if construction stopped before reaching it, and setJsonObject never rebuilds it.
     */
    public FavoriteOrdersTranslate getFavoriteOrdersTranslate() {
        return favoriteOrdersTranslate;
    }

    public AdditionsPickerTranslate getAdditionsPickerTranslate() {
        return additionsPickerTranslate;
    }

    public ContactUsTranslate getContactUsTranslate() {
        return contactUsTranslate;
    }

    public QuestionsAndAnswersTranslate getQuestionsAndAnswersTranslate() {
        return questionsAndAnswersTranslate;
    }

    public CuponTranslate getCuponTranslate() {
        return cuponTranslate;
    }

    public FavoritesItemsTranslate getFavoritesItemsTranslate() {
        return favoritesItemsTranslate;
    }

    public ForgotPasswordTranslate getForgotPasswordTranslate() {
        return forgotPasswordTranslate;
    }

    public LastOrdersTranslate getLastOrdersTranslate() {
        return lastOrdersTranslate;
    }

    public LoginTranslate getLoginTranslate() {
        return loginTranslate;
    }

    public MainScreenTranslate getMainScreenTranslate() {
        return mainScreenTranslate;
    }

    public MyAcccountTranslate getMyAcccountTranslate() {
        return myAcccountTranslate;
    }

    public MyTrayTranslate getMyTrayTranslate() {
        return myTrayTranslate;
    }

    public NutritionInfoTranslate getNutritionInfoTranslate() {
        return nutritionInfoTranslate;
    }

    public ServeToTableFragmentTranslate getServeToTableFragmentTranslate() {
        return serveToTableFragmentTranslate;
    }

    public PopupTranslate getPopupTranslate() {
        return popupTranslate;
    }

    public QrScannerTranslate getQrScannerTranslate() {
        return qrScannerTranslate;
    }

    public RegisterTranslate getRegisterTranslate() {
        return registerTranslate;
    }

    public SavedAddressesTranslate getSavedAddressesTranslate() {
        return savedAddressesTranslate;
    }

    public GrillOptionsTranslate getGrillOptionsTranslate() {
        return grillOptionsTranslate;
    }

    public StoreDetailsTranslate getStoreDetailsTranslate() {
        return storeDetailsTranslate;
    }

    public StoreMenuTranslate getStoreMenuTranslate() {
        return storeMenuTranslate;
    }

    public StoresTranslate getStoresTranslate() {
        return storesTranslate;
    }

    public SavedPaymentTokenTranslate getSavedPaymentTokenTranslate() {
        return savedPaymentTokenTranslate;
    }

    public ServeToTableDialogTranslate getServeToTableDialogTranslate() {
        return serveToTableDialogTranslate;
    }

    public SecuritySettingsTranslate getSecuritySettingsTranslate() {
        return securitySettingsTranslate;
    }

    public ServeToTableConfirmDialogTranslate getServeToTableConfirmDialogTranslate() {
        return serveToTableConfirmDialogTranslate;
    }

    public PaymentTranslate getPaymentTranslate() {
        return paymentTranslate;
    }

    public OrderStatusTranslate getOrderStatusTranslate() {
        return orderStatusTranslate;
    }

    public OrderStatusStep2Translate getOrderStatusStep2Translate() {
        return orderStatusStep2Translate;
    }

    public OptionsMenuTranslate getOptionsMenuTranslate() {
        return optionsMenuTranslate;
    }

    /**
     * This getter is named getStartupTranslte, unlike the Translate spelling of the others, so
     * callers must use the name exactly as written.
     */
    public StartupTranslate getStartupTranslte() {
        return startupTranslate;
    }

    public GeneralTranslate getGeneralTranslate() {
        return generalTranslate;
    }

    public AlertsTranslate getAlertsTranslate() {
        return alertsTranslate;
    }

    public DeliveryTrackerTranslate getDeliveryTrackerTranslate() {
        return deliveryTrackerTranslate;
    }

    public ResetPasswordTranslate getResetPasswordTranslate() {
        return resetPasswordTranslate;
    }

    public ToastTranslate getToastTranslate() {
        return toastTranslate;
    }

    public PinLockTranslate getPinLockTranslate() {
        return pinLockTranslate;
    }

    /**
     * True only when the stored object serializes to exactly "{}", meaning it has no keys at all.
     * For example, new JSONObject() gives true and {"a":"b"} gives false. It checks whatever
     * jsonObject currently holds, which setJsonObject may have replaced. The result can therefore
     * describe a different object from the one the sections were built from.
     */
    public boolean isEmpty() {
        return jsonObject.toString().equals("{}");
    }

    public AboutTranslate getAboutTranslate() {
        return aboutTranslate;
    }

    public ChangePasswordTranslate getChangePasswordTranslate() {
        return changePasswordTranslate;
    }

    public SettingsTranslate getSettingsTranslate() {
        return settingsTranslate;
    }

    public PresentationTranslate getPresentationTranslate() {
        return presentationTranslate;
    }

    public CompesationsTranslate getCompesationsTranslate() {
        return compesationsTranslate;
    }

    public PollsTranslate getPollsTranslate() {
        return pollsTranslate;
    }

    public SummeryDealMainTranslate getSummeryDealMainTranslate() {
        return summeryDealMainTranslate;
    }

    /**
     * The field behind this getter is named chooseAnswerTimePoll, without the Translate suffix the
     * other fields carry, and the getter name follows it.
     */
    public ChooseAnswerTimePollTranslate getChooseAnswerTimePoll() {
        return chooseAnswerTimePoll;
    }

    public PollQuestionsTranslate getPollQuestionsTranslate() {
        return pollQuestionsTranslate;
    }

    public MySavedPollsTranslate getMySavedPollsTranslate() {
        return mySavedPollsTranslate;
    }

    public ScratchGameTranslate getScratchGameTranslate() {
        return scratchGameTranslate;
    }

    public MySavedCompesationsTranslate getMySavedCompesationsTranslate() {
        return mySavedCompesationsTranslate;
    }

    public ChooseLanguageTranslate getChooseLanguageTranslate() {
        return chooseLanguageTranslate;
    }

    public SuccessfulDeliveryTranslate getSuccessfulDeliveryTranslate() {
        return successfulDeliveryTranslate;
    }

    public McmoneyTranslate getMcmoneyTranslate() {
        return mcmoneyTranslate;
    }

    public MissingCameraPermissionTranslate getMissingCameraPermissionTranslate() {
        return missingCameraPermissionTranslate;
    }

    public AddMealCardTranslate getAddMealCardTranslate() {
        return addMealCardTranslate;
    }

    public BitTranslate getBitTranslate() {
        return bitTranslate;
    }

    /**
     * Replaces only the stored source. No section is rebuilt, so every getter keeps returning
     * sections made from the original constructor argument. Only isEmpty sees the new object. To
     * get sections from new JSON, a new Translators must be constructed.
     */
    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public CarTranslate getCarTranslate() {
        return carTranslate;
    }

    public FutureDeliveryTranslate getFutureDeliveryTranslate() {
        return futureDeliveryTranslate;
    }

    public NewRegistrationTranslate getNewRegistrationTranslate() {
        return newRegistrationTranslate;
    }

    public AddressTranslate getAddressTranslate() {
        return addressTranslate;
    }

    public Payment3dsTranslate getPayment3dsTranslate() {
        return payment3dsTranslate;
    }

    public TrackerTranslate getTrackerTranslate() {
        return trackerTranslate;
    }

    public RateUsTranslate getRateUsTranslate() {
        return rateUsTranslate;
    }

    /**
     * Returned as built in the constructor. It is among the last sections created, so an exception
     * in nearly any earlier section constructor leaves it null.
     */
    public NavigationToStoreTranslate getNavigationToStoreTranslate() {return navigationToStoreTranslate;}

    public MenuSearchTranslate getMenuSearchTranslate() {return menuSearchTranslate;}

    public MissingMicPermissionTranslate getMissingMicPermissionTranslate() {
        return missingMicPermissionTranslate;
    }

    /**
     * Returns the final section built by the constructor. It is non-null only if every other
     * section constructor finished without throwing.
     */
    public BirthdayFeatureTranslate getBirthdayFeatureTranslate(){return birthdayFeatureTranslate;}
}
