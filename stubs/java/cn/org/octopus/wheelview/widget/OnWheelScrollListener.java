// Stand-in for WheelView's OnWheelScrollListener: told when a drag of the wheel starts and ends.
package cn.org.octopus.wheelview.widget;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
