package il.co.calrivia.mcdonalds.interfaces;

/**
 * A swipeable list entry, which may be a card, an address or a car.
 */
public interface SwipeableData {


    enum SwipeableEnum {CARD, ADDRESS, CAR};

    String getChooseTitle();

    String getTitle();

    boolean isEditable();

    boolean isExpired();

    /**
     * Do this item support delete.
     * @return <b>true</b> if deletable, else <b>false</b>.
     */
    boolean isDeletable();

    String getNumber();

    String getImgUrl();

    SwipeableEnum getSwipeableEnum ();

    int getIdNum();


}
