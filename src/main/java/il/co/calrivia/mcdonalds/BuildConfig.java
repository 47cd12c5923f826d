package il.co.calrivia.mcdonalds;

/**
 * Build constants. The schema version of the orders database (OrderDatabase).
 */
public final class BuildConfig {
    public static final int ROOM_DATABASE_VERSION = 1;
}
