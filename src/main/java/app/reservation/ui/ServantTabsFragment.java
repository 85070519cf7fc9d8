/*
 * Hosts a two-tab pager: tab 0 shows ServantListFragment and tab 1 shows SortFragment.
 * TabLayoutMediator gives each tab a label and a theme icon. The tab count is the length of the
 * static titles array, which onCreateView sets to two before the adapter is made in onViewCreated.
 * The cancel button finishes the hosting activity with RESULT_OK.
 */
package app.reservation.ui;

import app.data.ThemeUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import gmin.app.reservations.dds.free.R;

public class ServantTabsFragment extends Fragment
{
	TabsPagerAdapter pagerAdapter;
	ViewPager2 viewPager;
	/**
	 * Static, so it is shared by every instance. Only its length is read, as the page count, and
	 * its entries are never filled.
	 */
	static String[] titles;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
		final Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		titles = new String[2];
		return inflater.inflate(R.layout.servants_tabs, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		
		pagerAdapter = new TabsPagerAdapter(this);
		viewPager = view.findViewById(R.id.contentPager);
		viewPager.setAdapter(pagerAdapter);

		TabLayout tabLo = view.findViewById(R.id.tabs);
		// The mediator is attached only after setAdapter, because TabLayoutMediator throws if the
		// pager has no adapter when attach is called.
		new TabLayoutMediator(tabLo, viewPager, (tab, position) -> {
				
				String tabText = "";
				switch (position) {
				case 0:
					tabText = getString(R.string.aList);
					tab.setIcon(ThemeUtils.getThemeResourceId(requireActivity(), R.attr.drawableList));
					break;
				case 1:
					// Any colon is removed from the sort label before it is shown on the tab.
					tabText = getString(R.string.sort).replace(":", "");
					tab.setIcon(ThemeUtils.getThemeResourceId(requireActivity(), R.attr.drawableSort));
					break;
				}
				// Two leading spaces keep the label text apart from the tab icon.
				tab.setText("  " + tabText);
		}).attach();

		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View view) {
				requireActivity().setResult(Activity.RESULT_OK);
				requireActivity().finish();
			}
		});
	}

	class TabsPagerAdapter extends FragmentStateAdapter{

		public TabsPagerAdapter(Fragment fragment) {
			super(fragment);
		}

		@Override
		public Fragment createFragment(int position) {
			Fragment fragment;
			Bundle args = new Bundle();
			switch (position) {
			case 0:
				fragment = new ServantListFragment();
				// Each page receives its own position under the "object" key.
				args.putInt("object", position);
				break;
			// Any position other than 0 gets a SortFragment. With a count of two, only position 1
			// reaches this branch.
			default:
				fragment = new SortFragment();
				args.putInt("object", position);
			}
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getItemCount() {
			return titles.length;
		}
	}
}
