/*
 * Stores ongoing orders and order status responses as Gson JSON strings in private
 * SharedPreferences files. It also offers plain string reads and writes backed by an in-memory
 * cache. The static order methods share one preferences file. Reads turn a missing or unparsable
 * entry into an empty map, and saves merge the given map with what is already stored, on a
 * background thread, before writing. Status responses live in a second file and are written
 * synchronously. The instance methods keep a per-file key/value cache in step with each write,
 * remove and disk read, so a value an instance has seen is then served from memory.
 */
package il.co.calrivia.mcdonalds.utils.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.mcdonalds.server_responses.OrderStatusResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class SharedPrefrencesHandler {


    private Context context;
    /**
     * Maps a preference file name to that file's key/value pairs. It is filled only through this
     * instance's writes and uncached disk reads, so the static methods never touch it.
     */
    private HashMap<String, HashMap<String, String>> cache = new HashMap<>();

    public SharedPrefrencesHandler(Context context) {
        this.context = context;
    }

    //new Methods

    private static final String ONGOING_ORDERS_FILE_NAME = "ongoingOrders";
    private static final String ORDERS_STATUS_RESPONSE_FILE_NAME = "ordersStatusResponse";
    private static final String OLD_ONGOING_ORDERS_KEY = "ongoingOrders";
    private static final String NEW_ONGOING_ORDERS_KEY = "newOngoingOrders";
    private static final String ORDERS_STATUS_RESPONSE_KEY = "ordersStatusResponse";
    /**
     * Gson needs the full generic type to rebuild a LinkedHashMap with Order values, which also
     * keeps the stored key order.
     */
    private static final Type ORDER_MAP_TYPE = new TypeToken<LinkedHashMap<String, Order>>() {}.getType();
    private static final Type ORDERS_STATUS_RESPONSE_MAP_TYPE = new TypeToken<LinkedHashMap<String, OrderStatusResponse>>() {}.getType();

    /**
     * Called on the background save thread, not the caller's thread, with the merged and stripped
     * map that was written.
     */
    public interface NewOnOngoingOrdersSavedListener {
        void onOngoingOrdersSaved(LinkedHashMap<String, Order> ongoingOrders);
    }

    /**
     * True only when the legacy key holds a non-empty string; after
     * deleteOldTypeOngoingOrdersCache blanks it, this returns false.
     */
    public static boolean hasOldTypeOngoingOrdersCached(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ONGOING_ORDERS_FILE_NAME, Context.MODE_PRIVATE);
        String oldOngoingOrders = prefs.getString(OLD_ONGOING_ORDERS_KEY, "");
        return oldOngoingOrders != null && !oldOngoingOrders.isEmpty();
    }

    public static void deleteOldTypeOngoingOrdersCache(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ONGOING_ORDERS_FILE_NAME, Context.MODE_PRIVATE);
        // The legacy key is overwritten with an empty string rather than removed, and
        // hasOldTypeOngoingOrdersCached treats that the same as absent.
        prefs.edit().putString(OLD_ONGOING_ORDERS_KEY, "").apply();
    }

    public static LinkedHashMap<String, Order> getOngoingOrdersFromDisk(Context context) {
        // In dev mode nothing is read, and callers always get an empty map.
        if (App.getInstance().isInDevMode()) {
            return new LinkedHashMap<>();
        }
        LinkedHashMap<String, Order> ongoingOrders = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences(ONGOING_ORDERS_FILE_NAME, Context.MODE_PRIVATE);
            String jsonString = prefs.getString(NEW_ONGOING_ORDERS_KEY, "");
            // Gson yields null for the empty default string, so a never-saved key falls through to
            // the empty map below.
            ongoingOrders = new Gson().fromJson(jsonString, ORDER_MAP_TYPE);
        } catch (Exception e) {
            // Parse failures are logged to file and also end in an empty map, so callers never
            // receive null.
            FileUtils.saveException(context, e, LoggingHelper.getMethodName());
        }
        return ongoingOrders == null ? new LinkedHashMap<>() : ongoingOrders;
    }

    public static void setOngoingOrdersToDisk(Context context, LinkedHashMap<String, Order> ongoingOrders, NewOnOngoingOrdersSavedListener ongoingOrdersSavedListener) {
        // Sets removeOngoingOrders to true, so every save through this overload prunes orders that
        // are no longer pending, in make or ready.
        setOngoingOrdersToDisk(context, ongoingOrders, true, ongoingOrdersSavedListener);
    }

    public static void setOngoingOrdersToDisk(Context context, LinkedHashMap<String, Order> ongoingOrders, boolean removeOngoingOrders, NewOnOngoingOrdersSavedListener ongoingOrdersSavedListener) {
        if (App.getInstance().isInDevMode()) {
            return;
        }
        // The merge and write run on a new thread, so the caller returns at once, and the map
        // passed in is itself modified on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ongoingOrders == null) {
                    return;
                }
                SharedPreferences prefs = context.getSharedPreferences(ONGOING_ORDERS_FILE_NAME, Context.MODE_PRIVATE);
                // Reads through getOngoingOrdersFromDisk, so a corrupt stored value counts as no
                // stored orders.
                LinkedHashMap<String, Order> currentDiskOrders = getOngoingOrdersFromDisk(context);
                Order currentDiskOrder;
                Order currentNewOrder;
                Iterator<String> currentDiskOrderIdKeysIterator = currentDiskOrders.keySet().iterator();
                while (currentDiskOrderIdKeysIterator.hasNext()) {
                    String diskOrderId = currentDiskOrderIdKeysIterator.next();
                    currentDiskOrder = currentDiskOrders.get(diskOrderId);
                    // Example: disk holds A (ready) and B (finished), and the new map holds C. A
                    // is missing from the new map and still active, so it is carried over under
                    // its server id. With pruning on, B is removed from both maps, so the result
                    // is C and A. With pruning off, B is simply not carried over.
                    if (!ongoingOrders.containsKey(diskOrderId) && Order.Companion.isInPendingMakeOrReadyMode(currentDiskOrder.getOrderStatus())) {
                        ongoingOrders.put(currentDiskOrder.getOrderIdForServer(), currentDiskOrder);
                    } else if (removeOngoingOrders && !Order.Companion.isInPendingMakeOrReadyMode(currentDiskOrder.getOrderStatus())) {
                        ongoingOrders.remove(diskOrderId);
                        // Dropping the entry from the disk copy means the flag-merge loop below no
                        // longer pairs it with anything.
                        currentDiskOrderIdKeysIterator.remove();
                    }
                }
                Set<String> existingIDsInNewOngoingList = ongoingOrders.keySet();
                for (String orderIdKey : existingIDsInNewOngoingList) {
                    currentDiskOrder = currentDiskOrders.get(orderIdKey);
                    currentNewOrder = ongoingOrders.get(orderIdKey);
                    // Only orders present in both the stored map and the new map are compared.
                    if (currentDiskOrder != null && currentNewOrder != null) {
                        // keep the start-cooking alert marked as shown if either copy had it shown
                        if (currentNewOrder.isStartCookingAlertShown() || currentDiskOrder.isStartCookingAlertShown()) {
                            currentNewOrder.setStartCookingAlertShown(true);
                        }
                    }
                }
                // This clears fields on the same Order objects that the caller and listener hold,
                // not on copies.
                deleteAllUnnecessaryParams(ongoingOrders);
                // apply() writes asynchronously, so the stored value may lag briefly behind the
                // listener callback.
                prefs.edit().putString(NEW_ONGOING_ORDERS_KEY, new Gson().toJson(ongoingOrders)).apply();
                if (ongoingOrdersSavedListener != null) {
                    ongoingOrdersSavedListener.onOngoingOrdersSaved(ongoingOrders);
                }
            }
        }).start();
    }

    public static void deleteOngoingOrdersFromDisk(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ONGOING_ORDERS_FILE_NAME, Context.MODE_PRIVATE);
        // Only the current key is removed; the legacy key is left for
        // deleteOldTypeOngoingOrdersCache.
        prefs.edit().remove(NEW_ONGOING_ORDERS_KEY).apply();
    }


    /**
     * Nulls the items map and selected menu item of every order before serialising, which keeps
     * them out of the stored JSON.
     */
    private static void deleteAllUnnecessaryParams(LinkedHashMap<String, Order> filteredOrders) {
        Iterator<String> iter = filteredOrders.keySet().iterator();
        while (iter.hasNext()){
            String key = iter.next();
            Order order = filteredOrders.get(key);
            order.setItemsMap(null);
            order.setSelectedMenuItem(null);
        }
    }

    /**
     * Recovers the same way as the ongoing-orders read: an empty default or bad JSON becomes an
     * empty map. Unlike that read, it does not check dev mode.
     */
    public static LinkedHashMap<String, OrderStatusResponse> getOrdersStatusResponsesFromDisk(BaseApplication app) {
        LinkedHashMap<String, OrderStatusResponse> returnOrderStatusResponseMap = null;
        try {
            SharedPreferences prefs = app.getSharedPreferences(ORDERS_STATUS_RESPONSE_FILE_NAME, Context.MODE_PRIVATE);
            String jsonString = prefs.getString(ORDERS_STATUS_RESPONSE_KEY, "");
            returnOrderStatusResponseMap = new Gson().fromJson(jsonString, ORDERS_STATUS_RESPONSE_MAP_TYPE);
        } catch (Exception e) {
            FileUtils.saveException(app, e, LoggingHelper.getMethodName());
        }
        if (returnOrderStatusResponseMap == null) {
            returnOrderStatusResponseMap = new LinkedHashMap<>();
        }
        LoggingHelper.d(LoggingHelper.getMethodName());
        return returnOrderStatusResponseMap;
    }

    public static void setOrderStatusResponse(BaseApplication app, LinkedHashMap<String, OrderStatusResponse> ordersStatusResponses) {
        // A null map leaves the stored responses untouched rather than clearing them.
        if (ordersStatusResponses == null) {
            return;
        }
        SharedPreferences prefs = app.getSharedPreferences(ORDERS_STATUS_RESPONSE_FILE_NAME, Context.MODE_PRIVATE);

        try {
            // commit() writes synchronously on the calling thread, unlike the ongoing-orders save.
            prefs.edit().putString(ORDERS_STATUS_RESPONSE_KEY, new Gson().toJson(ordersStatusResponses)).commit();
        } catch(IllegalArgumentException err) { // a failed save is ignored
            err.printStackTrace();
        }
    }

    //help Methods

    public boolean writeToDisk(String fileName, String key, String text) {
        // The cache is updated before the commit and stays updated even if commit returns false;
        // the method returns that commit result.
        inseretIntoCache(fileName, key, text);
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, text).commit();
    }

    public boolean removeFromDisk(String fileName, String key) {
        // Evicting from the cache first keeps readFromDisk from returning the removed value.
        removeFromCache(fileName, key);
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    /**
     * Creates the file's inner map on first use, so later keys for the same file share it.
     */
    private void inseretIntoCache(String fileName, String key, String text) {
        HashMap<String, String> fileCache = cache.get(fileName);
        if (fileCache == null) {
            HashMap<String, String> preAddedKey = new HashMap<>();
            preAddedKey.put(key, text);
            cache.put(fileName, preAddedKey);
        } else {
            fileCache.put(key, text);
        }
    }

    private void removeFromCache(String fileName, String key) {
        HashMap<String, String> fileCache = cache.get(fileName);
        if (fileCache != null) {
            fileCache.remove(key);
        }
    }

    public String readFromDisk(String fileName, String key) {
        // Cache hits skip SharedPreferences entirely, so once a value is cached here, changes made
        // through another instance or the static methods are not seen.
        String toReturn = getFromDiskCache(fileName, key);
        if (toReturn == null) {
            toReturn = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
            // Missing keys return null and are not cached, so each later read goes back to disk.
            if (toReturn != null) {
                inseretIntoCache(fileName, key, toReturn);
            }
        } else {
            LoggingHelper.d("toReturn = " + toReturn);
            return toReturn;
        }
        return toReturn;
    }

    private String getFromDiskCache(String fileName, String key) {
        HashMap<String, String> fileCache = cache.get(fileName);
        if (fileCache != null) {
            return fileCache.get(key);
        }
        return null;
    }
}
