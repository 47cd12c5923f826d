// Stand-in for the wheel widget's scroll listener (kankan.wheel, not served): told when WheelView's
// current item is moved by the user.
package kankan.wheel.widget;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrolling(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
