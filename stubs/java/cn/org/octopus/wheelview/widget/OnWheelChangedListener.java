// Stand-in for WheelView's OnWheelChangedListener: told when the current item changes.
package cn.org.octopus.wheelview.widget;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
