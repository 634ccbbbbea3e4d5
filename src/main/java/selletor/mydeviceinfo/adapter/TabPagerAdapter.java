/*
 * Supplies the main screen's ViewPager with its pages. The page count is the length of the title
 * array, and each position maps to a new fragment of a fixed kind, so the array's order must match
 * the switch below. FragmentPagerAdapter calls getItem only when a page is first needed and then
 * keeps that fragment under its own tag.
 */
package selletor.mydeviceinfo.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import selletor.mydeviceinfo.R;
import selletor.mydeviceinfo.fragments.BatteryFragment;
import selletor.mydeviceinfo.fragments.BuildFragment;
import selletor.mydeviceinfo.fragments.CpuFragment;
import selletor.mydeviceinfo.fragments.DisplayFragment;
import selletor.mydeviceinfo.fragments.HomeFragment;
import selletor.mydeviceinfo.fragments.ModelFragment;
import selletor.mydeviceinfo.fragments.OsFragment;
import selletor.mydeviceinfo.fragments.RamFragment;
import selletor.mydeviceinfo.fragments.SdCardFragment;
import selletor.mydeviceinfo.fragments.SimFragment;
import selletor.mydeviceinfo.fragments.WifiFragment;

/**
 * One page per device-info fragment, Home first; the titles come from R.array.tab_titles in the
 * same order.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Read once at construction; its length alone decides how many pages exist.
     */
    private final String[] titles;

    public TabPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        titles = context.getResources().getStringArray(R.array.tab_titles);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 9 are fixed, and 10 or any higher position falls to the default. With
        // eleven titles the last page is Wi-Fi, and any extra title would also show a Wi-Fi page.
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                return new ModelFragment();
            case 2:
                return new OsFragment();
            case 3:
                return new BuildFragment();
            case 4:
                return new DisplayFragment();
            case 5:
                return new CpuFragment();
            case 6:
                return new RamFragment();
            case 7:
                return new SdCardFragment();
            case 8:
                return new BatteryFragment();
            case 9:
                return new SimFragment();
            default:
                return new WifiFragment();
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // There is no bounds check here; getCount keeps the pager inside the array.
        return titles[position];
    }
}
