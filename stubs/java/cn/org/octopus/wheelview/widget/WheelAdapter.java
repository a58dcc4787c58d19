// Stand-in for WheelView's WheelAdapter: the items a wheel shows.
package cn.org.octopus.wheelview.widget;

public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);
}
