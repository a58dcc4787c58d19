// Stand-in for WheelView's ArrayWheelAdapter: a wheel's items from an array.
package cn.org.octopus.wheelview.widget;

public class ArrayWheelAdapter<T> implements WheelAdapter {

    private final T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        return items[index].toString();
    }
}
