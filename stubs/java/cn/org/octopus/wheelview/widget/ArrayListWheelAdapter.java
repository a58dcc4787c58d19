// Stand-in for WheelView's ArrayListWheelAdapter: a wheel's items from a list of strings.
package cn.org.octopus.wheelview.widget;

import java.util.ArrayList;

public class ArrayListWheelAdapter implements WheelAdapter {

    private final ArrayList<String> items;

    public ArrayListWheelAdapter(ArrayList<String> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public String getItem(int index) {
        return items.get(index);
    }
}
