// Part shared by the support-v13 pager adapter stand-ins (support-v13 is not served).
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages are framework Fragments. Page changes collect in one transaction, committed when the pager
 * finishes an update; the primary page alone is marked visible to the user and shows its menu.
 */
abstract class FragmentAdapterBase extends PagerAdapter {

    final FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private Fragment primary;

    FragmentAdapterBase(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    FragmentTransaction transaction() {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        return transaction;
    }

    static void setShown(Fragment fragment, boolean shown) {
        fragment.setMenuVisibility(shown);
        fragment.setUserVisibleHint(shown);
    }

    boolean isPrimary(Fragment fragment) {
        return fragment == primary;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object != primary) {
            if (primary != null) {
                setShown(primary, false);
            }
            primary = (Fragment) object;
            if (primary != null) {
                setShown(primary, true);
            }
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
