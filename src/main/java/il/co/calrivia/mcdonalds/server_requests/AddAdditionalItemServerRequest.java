/*
 * Sends the "addAdditionalItem" call, which attaches the chosen bundle options, sub-condiments and
 * condiments to the item named by itemKey. The constructors flatten the bundles and condiments
 * into an array of "name=value" strings through getParams before the base ServerRequest is built.
 * buildResponse turns the server's JSON into an AddAdditionalItemResponse, and getType gives the
 * same type for Gson. The shorter constructor only fills in the default of showing a progress
 * dialog.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.data.Bundle;
import il.co.calrivia.mcdonalds.data.BundleOption;
import il.co.calrivia.mcdonalds.data.Condiment;
import il.co.calrivia.mcdonalds.data.CondimentOption;
import il.co.calrivia.mcdonalds.server_responses.AddAdditionalItemResponse;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddAdditionalItemServerRequest extends ServerRequest {

    //region Members

    private static final boolean showProgressDialog = true;
    public static final String apiMethod = "addAdditionalItem";

    //endregion

    //region Ctor

    public AddAdditionalItemServerRequest(BaseApplication app,
                                          String itemKey,
                                          List<Bundle> bundles,
                                          List<Condiment> condiments,
                                          OnServerRequestDoneListener serverRequestDoneListener) {

        // Delegates with the class default of true for the progress dialog.
        this(app, itemKey, bundles, condiments, showProgressDialog, serverRequestDoneListener);
    }

    public AddAdditionalItemServerRequest(BaseApplication app,
                                          String itemKey,
                                          List<Bundle> bundles,
                                          List<Condiment> condiments,
                                          boolean showProgressDialog,
                                          OnServerRequestDoneListener serverRequestDoneListener) {
        // getParams is static because it runs inside the super(...) arguments, where Java allows
        // no use of the instance.
        super(app,
                apiMethod,
                getParams(itemKey, bundles,condiments),
                showProgressDialog,
                null,
                serverRequestDoneListener);
    }

    //endregion

    //region Utils

    private static String[] getParams(String itemKey, List<Bundle> bundles, List<Condiment> condiments) {
        // itemKey goes first as a top-level parameter and is then repeated inside every nested
        // bundle, sub-condiment and condiment entry.
        List<String> params = new ArrayList<>();
        params.add("itemKey" + "=" + itemKey);

        // Both lists must be non-null, since iterating or sizing a null list throws a
        // NullPointerException; an empty list adds nothing.
        for (Bundle bundle : bundles) {
            // A bundle adds its five bundle entries only when it has options and is valid. Its
            // sub-condiments are checked separately below, so they are still sent when the bundle
            // entries are skipped.
            if(bundle.hasOptions() && bundle.isValid()) {
                BundleOption selectedOption = bundle.getSelectedOption();

                String bundleIndex = bundle.getBundleIndex();

                // Entries are keyed by the bundle's index. For example, index "2" with option
                // group "G" and option id "7" gives additional_items[bundle][2][groupsStr]=G and
                // additional_items[bundle][2][meitNubmer]=7.
                params.add("additional_items[bundle][" + bundleIndex + "][itemKey]" + "=" + itemKey);
                params.add("additional_items[bundle][" + bundleIndex + "][groupsStr]" + "=" + selectedOption.getGroupKey());
                params.add("additional_items[bundle][" + bundleIndex + "][meimId]" + "=" + bundle.getBundleOptionsGroup());
                params.add("additional_items[bundle][" + bundleIndex + "][index]" + "=" + bundleIndex);
                params.add("additional_items[bundle][" + bundleIndex + "][meitNubmer]" + "=" + selectedOption.getId());

            }
            // The selections form a nested map of group key to index key to option. Each option
            // adds two entries keyed by the bundle index and the option's own condiment index, not
            // by the map's index key.
            if(bundle.hasSelectedSubCondimentOption()){
                for(String groupKey : bundle.getSelectedSubCondimentsOptions().keySet())
                {
                    for(String indexKey : bundle.getSelectedSubCondimentsOptions().get(groupKey).keySet())
                    {
                        CondimentOption option = bundle.getSelectedSubCondimentsOptions().get(groupKey).get(indexKey);
                        params.add("additional_items[sub_condiment][" + bundle.getBundleIndex() + "][" + option.getCondimentIndex() + "][condimentValue]" + "=" + option.getId());
                        params.add("additional_items[sub_condiment][" + bundle.getBundleIndex() + "][" + option.getCondimentIndex() + "][itemKey]" + "=" + itemKey);
                    }
                }
            }
        }
        LoggingHelper.d("comdiments size:" + condiments.size());
        for (Condiment condiment : condiments){
            // Every condiment sends its itemKey entry, but a condimentValue entry is added only
            // when an option is selected, so an unselected condiment sends itemKey alone.
            String condimentIndex = condiment.getCondimentIndex();
            CondimentOption selectedOption = condiment.getSelectedOption();

            params.add("additional_items[condiment][" + condimentIndex + "][itemKey]" + "=" + itemKey);
            if(selectedOption != null) {
                params.add("additional_items[condiment][" + condimentIndex + "][condimentValue]" + "=" + selectedOption.getId());
            }
        }
        // The array keeps insertion order: itemKey first, then each bundle's entries in list
        // order, then the condiments.
        return params.toArray(new String[params.size()]);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject jsonObject) {
        return new AddAdditionalItemResponse().createResponse(jsonObject);
    }

    //endregion

    //region Gson

    @Override
    protected Type getType() {
        return new TypeToken<AddAdditionalItemResponse>() {
        }.getType();
    }

    //endregion
}
