// Stand-in written for this project because support-v13 is not available; not the library's code.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Jede Seite ist ein Fragment, das im Container des Pagers hängt. Seiten, die der Pager aufgibt,
 * werden nur abgehängt und beim nächsten Mal über ihr Tag wieder angehängt.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mTransaktion = null;
    private Fragment mAktuell = null;

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /** liefert das Fragment für die Seite */
    public abstract Fragment getItem(int position);

    /** eindeutige Kennung der Seite, Teil des Fragment-Tags */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager ohne id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mTransaktion == null) mTransaktion = mFragmentManager.beginTransaction();
        // This stub starts the tag with "seite:", unlike the support library, which uses
        // "android:switcher:" before the same view id and item id. TestHilfe.seite looks pages up
        // by this stub's form.
        String tag = "seite:" + container.getId() + ":" + getItemId(position);
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            mTransaktion.attach(fragment);
        } else {
            fragment = getItem(position);
            mTransaktion.add(container.getId(), fragment, tag);
        }
        if (fragment != mAktuell) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mTransaktion == null) mTransaktion = mFragmentManager.beginTransaction();
        mTransaktion.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mAktuell) {
            if (mAktuell != null) {
                mAktuell.setMenuVisibility(false);
                mAktuell.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mAktuell = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mTransaktion != null) {
            if (Build.VERSION.SDK_INT >= 24) {
                mTransaktion.commitNowAllowingStateLoss();
            } else {
                mTransaktion.commitAllowingStateLoss();
                mFragmentManager.executePendingTransactions();
            }
            mTransaktion = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
