/*
 * Fills compensation list rows with a title, a translated action label, and valid-from and
 * valid-until times and dates, all formatted by the app's TimeManager. initResources maps string
 * keys to view ids, and smartGetView writes text through those same keys, so a key must match in
 * both places. Labels come from the translation object given at construction.
 */
package il.co.calrivia.mcdonalds.adapters;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.data.Compensation;
import il.co.calrivia.mcdonalds.managers.TimeManager;

import java.util.Calendar;
import java.util.List;

import li.co.inmanage.mcdonalds.translate.CompesationsTranslate;

public class CompensationsListAdapter extends SmartArrayAdapter<Compensation> {

    private CompesationsTranslate translate;
    private TimeManager timeManager;
    /**
     * A start time that formats to exactly this value is treated as having no specific hour, and
     * its time text is left empty; the until time has no such check.
     */
    private final String FROM_TIME_NOT_VALID = "00:00";

    public CompensationsListAdapter(App application, int layoutResource, List<Compensation> compensations, CompesationsTranslate compesationsTranslate) {
        super(application, layoutResource, compensations);
        this.translate = compesationsTranslate;
        timeManager = application.getTimeManager();
    }

    @Override
    public void initResources(SmartAdapterView view) {
        view.put("title", R.id.title);
        view.put("compensationText", R.id.compensationText);

        view.put("validFromTime", R.id.validFromTime);
        view.put("validFromDate", R.id.validFromDate);
        view.put("validFromDateText", R.id.validFromDateText);

        view.put("validUntilTime", R.id.validUntilTime);
        view.put("validUntilDate", R.id.validUntilDate);
        // The key name differs from the id it maps to; setValidUntil writes through the key.
        view.put("validUntilDateText", R.id.validUntilText);
    }

    @Override
    public void smartGetView(SmartAdapterView smartAdapterView, Object item, int position) {
        Compensation compensation = (Compensation) item;
        smartAdapterView.setText("title", compensation.getTitle());
        smartAdapterView.setText("compensationText", translate.getImplementsButton());
        setValidFrom(smartAdapterView, compensation);
        setValidUntil(smartAdapterView, compensation);

    }

    private void setValidFrom(SmartAdapterView smartAdapterView, Compensation compensation) {
        // This compares formatted text, not numbers: a start epoch that formats as "00:00" yields
        // an empty time, while its date and label are still shown.
        if (timeManager.getTimeFormat4Digit(compensation.getValidFromEpoch()).equals(FROM_TIME_NOT_VALID)) {
            smartAdapterView.setText("validFromTime", "");
        }else{
            // The trailing spaces separate this text from the neighbouring date and label views.
            smartAdapterView.setText("validFromTime", timeManager.getTimeFormat4Digit(compensation.getValidFromEpoch()) + " ");
        }
        smartAdapterView.setText("validFromDateText", translate.getValidFrom() + " ");
        smartAdapterView.setText("validFromDate", timeManager.getDate(compensation.getValidFromEpoch()) + " ");


        isShowValidTime(compensation.getValidFromEpoch(), 0, 0);
    }

    private void setValidUntil(SmartAdapterView smartAdapterView, Compensation compensation) {
        smartAdapterView.setText("validUntilTime", timeManager.getTimeFormat4Digit(compensation.getValidUntilEpoch()) + " ");
        smartAdapterView.setText("validUntilDateText", translate.getValidUntil() + " ");
        smartAdapterView.setText("validUntilDate", timeManager.getDate(compensation.getValidUntilEpoch()) + " ");

    }

    /**
     * Reads the epoch in the device's default time zone and returns false only when its hour and
     * minute both equal the arguments; with 0 and 0, an epoch at local midnight gives false and
     * any other time gives true.
     */
    private boolean isShowValidTime(long validFromEpoch, int hour, int minute) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(validFromEpoch);

        int hour1 = calendar.get(Calendar.HOUR_OF_DAY);
        int minute1 = calendar.get(Calendar.MINUTE);

        return !(hour1 == hour && minute1 == minute);
    }
}
