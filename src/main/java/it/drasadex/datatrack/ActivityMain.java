/*
 * Hosts a bottom navigation bar that swaps one container between a shipping-orders fragment and a
 * search fragment. onCreate builds both fragments once, hands each this activity, and adds the
 * search fragment as the first content. After that, the listener routes each menu selection to
 * showFragment, which replaces the container content and records the change on the back stack.
 * Back presses are ignored, so the back key never pops those entries.
 */
package it.drasadex.datatrack;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

public class ActivityMain extends BaseActivity {

    /**
     * Created once in onCreate and reused on every selection, so switching tabs shows the same
     * instance again.
     */
    private ShipOrdersFragment shipFragment;
    private SearchFragment searchFragment;

    private BottomNavigationView.OnNavigationItemSelectedListener navListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Unknown item ids fall through to false, which leaves the tapped item unselected.
            switch (item.getItemId()) {
                case R.id.navigation_ship:
                    showFragment(shipFragment);
                    return true;
                case R.id.navigation_search:
                    showFragment(searchFragment);
                    return true;
            }
            return false;
        }
    };

    private void showFragment(Fragment f) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        fragmentTransaction.replace(R.id.fragment_container, f);
        // A null name records the switch as an anonymous back-stack entry.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    protected boolean isLockVisible() {
        return true;
    }

    //remove go back
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navListener);

        // The listener passes these fields to showFragment, so they must be set before the first
        // selection arrives.
        shipFragment = new ShipOrdersFragment();
        shipFragment.setActivity(this);

        searchFragment = new SearchFragment();
        searchFragment.setActivity(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        // Uses add with no back-stack entry, because the container starts empty and search is the
        // starting page.
        fragmentTransaction.add(R.id.fragment_container, searchFragment);
        fragmentTransaction.commit();


    }


}
