package il.co.calrivia.mcdonalds.interfaces;

/**
 * Receives the result of a finished task as an untyped object.
 */
public interface Callback {

    /**
     * Method called when a task has finished.
     */
    void onFinish(Object responseData);


}
