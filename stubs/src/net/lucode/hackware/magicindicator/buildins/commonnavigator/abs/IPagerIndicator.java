// Stand-in for the MagicIndicator library: a mark drawn under the selected tab; the navigator moves it to the selection.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
    void onPageSelected(int position);
}
