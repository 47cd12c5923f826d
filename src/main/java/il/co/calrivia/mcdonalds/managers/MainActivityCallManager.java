/*
 * Lazily created singleton manager that only reports its fixed sort order, 1033, and adds no state
 * of its own beyond what BaseManager keeps from the App.
 */
package il.co.calrivia.mcdonalds.managers;

import il.co.calrivia.mcdonalds.base.App;

public class MainActivityCallManager extends BaseManager{

    private static MainActivityCallManager mainActivityCallManager;
    private static final int SORT_ORDER = 1033;

    protected MainActivityCallManager(App app) {
        super(app);
    }

    /**
     * The App argument is used only on the first call, when the instance is created.
     */
    public static MainActivityCallManager getInstance(App app){
        if (mainActivityCallManager == null){
            mainActivityCallManager = new MainActivityCallManager(app);
        }

        return mainActivityCallManager;
    }

    @Override
    public int getSortOrder() {
        return SORT_ORDER;
    }
}
