/*
 * Side list with three export entries. The chosen index lives in mPosition, is saved across
 * recreation and is passed to the activity through NavigationDrawerCallbacks. onAttach sets the
 * callback, onCreateView builds the list, and setUp, called afterwards by the activity, links the
 * DrawerLayout. setUp also sets up the home button and reselects mPosition, which shows the first
 * export page. selectItem checks each of these pieces for null, so a selection made before setUp
 * only changes the parts that already exist.
 */
package dordenex.arbeitszeiterfassung;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Seitliche Navigation der Exportansicht: 0 CSV, 1 PDF, 2 Kalender.
 * Die Activity muss NavigationDrawerCallbacks implementieren; setUp wählt den ersten
 * (oder zuletzt gewählten) Eintrag, damit ein Exportfragment angezeigt wird.
 */
public class ExportNavigationFragment extends Fragment {

	/**
	 * Bundle key under which onSaveInstanceState stores mPosition and onCreate reads it back.
	 */
	private static final String STATE_POSITION = "navigation_position";

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private ListView mListe;
	private View mFragmentContainer;
	/**
	 * Starts at 0, the CSV entry, unless a saved state overrides it.
	 */
	private int mPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The restored position is applied later, by selectItem in setUp.
			mPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		// für die Home-Schaltfläche der Actionbar
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout's root view must be a ListView, otherwise the cast throws.
		mListe = (ListView) inflater.inflate(R.layout.export_fragment_navigation_drawer, container, false);
		mListe.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_activated_1,
				new String[]{getString(R.string.export_csv), getString(R.string.export_pdf), getString(R.string.export_cal)}));
		mListe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return mListe;
	}

	/**
	 * Verbindet das Fragment mit dem DrawerLayout der Activity
	 * @param fragmentId id dieses Fragments im Layout
	 * @param drawerLayout das umgebende DrawerLayout
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// This view is passed to open, close and isDrawerOpen to identify the drawer.
		mFragmentContainer = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		final ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeActionContentDescription(R.string.navigation_drawer_open);
		}
		// On open and close, the listener switches the home button description and invalidates the
		// options menu so the activity rebuilds it.
		mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				if (actionBar != null) actionBar.setHomeActionContentDescription(R.string.navigation_drawer_close);
				getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				if (actionBar != null) actionBar.setHomeActionContentDescription(R.string.navigation_drawer_open);
				getActivity().invalidateOptionsMenu();
			}
		});
		// Selecting the saved or default entry here makes the activity show an export page at
		// start.
		selectItem(mPosition);
	}

	public boolean isDrawerOpen() {
		// Returns false until setUp has set the drawer.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainer);
	}

	/**
	 * Marks the list row, closes the drawer and notifies the activity, in that order.
	 */
	private void selectItem(int position) {
		mPosition = position;
		if (mListe != null) mListe.setItemChecked(position, true);
		if (mDrawerLayout != null) mDrawerLayout.closeDrawer(mFragmentContainer);
		if (mCallbacks != null) mCallbacks.onNavigationDrawerItemSelected(position);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement NavigationDrawerCallbacks.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that no selection reaches an activity after detaching.
		mCallbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPosition);
	}

	/** Home-Schaltfläche öffnet und schliesst die Navigation */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles only the home button, and only once the drawer exists; any other item goes to
		// super.
		if (item.getItemId() == android.R.id.home && mDrawerLayout != null) {
			if (isDrawerOpen()) {
				mDrawerLayout.closeDrawer(mFragmentContainer);
			} else {
				mDrawerLayout.openDrawer(mFragmentContainer);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}
}
