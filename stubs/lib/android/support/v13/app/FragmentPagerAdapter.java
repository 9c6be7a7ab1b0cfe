// Stand-in for support-v13's FragmentPagerAdapter (not served).
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

/**
 * Keeps every page it made: a page that leaves the pager's window is detached, and found again by
 * its tag "android:switcher:<pager id>:<position>" when it comes back.
 */
public abstract class FragmentPagerAdapter extends FragmentAdapterBase {

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction().attach(fragment);
        } else {
            fragment = getItem(position);
            transaction().add(container.getId(), fragment, tag);
        }
        if (!isPrimary(fragment)) {
            setShown(fragment, false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        transaction().detach((Fragment) object);
    }
}
