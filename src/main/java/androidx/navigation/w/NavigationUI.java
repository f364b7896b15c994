package androidx.navigation.w;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavOptions;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * Connects a {@link NavController} to navigation UI widgets:
 * <ul>
 *      <li>{@link #setupWithNavController(BottomNavigationView, NavController)}
 *      to connect a {@link BottomNavigationView}</li>
 *      <li>{@link #setupActionBarWithNavController(AppCompatActivity, NavController,
 *      AppBarConfiguration)}
 *      to connect the action bar of an {@link AppCompatActivity}</li>
 *
 * </ul>
 */
public final class NavigationUI {

    /**
     * Descends through nested NavGraph graphs by following each one's start entry. It stops at the
     * first result that is not a NavGraph.
     */
    static NavDestination findStartDestination(NavGraph graph) {
        NavDestination startDestination = graph;
        while (startDestination instanceof NavGraph) {
            NavGraph parent = (NavGraph) startDestination;
            startDestination = parent.findNode(parent.getStartDestination());
        }
        return startDestination;
    }

    /**
     * Walks up through getParent() until a destination with destId is found or no parent remains. This
     * matches a destination nested anywhere below the item's id.
     */
    static boolean matchDestination(NavDestination destination,
            int destId) {
        NavDestination currentDestination = destination;
        while (currentDestination.getId() != destId && currentDestination.getParent() != null) {
            currentDestination = currentDestination.getParent();
        }
        return currentDestination.getId() == destId;
    }

    /**
     * The do-while checks the destination itself before its parents. The destination must be
     * non-null.
     */
    static boolean matchDestinations(NavDestination destination,
            Set<Integer> destinationIds) {
        NavDestination currentDestination = destination;
        do {
            if (destinationIds.contains(currentDestination.getId())) {
                return true;
            }
            currentDestination = currentDestination.getParent();
        } while (currentDestination != null);
        return false;
    }

    /**
     * Handles the navigation logic for a MenuItem. This method assumes that the
     * {@link MenuItem#getItemId()} matches a destination in your navigation graph.
     * It attaches default {@link NavOptions} with the default animations and, unless the item is in
     * the secondary category, pops the back stack to the start destination.
     *
     * @param item Menu item to used to navigate.
     * @param navController NavController that hosts the destination.
     *
     * @return true if the menu item was successfully matched to a destination.
     */
    public static boolean onNavDestinationSelected(MenuItem item,
            NavController navController) {
        NavOptions.Builder builder = new NavOptions.Builder();
        builder.setLaunchSingleTop(true);
        int enterAnim = androidx.navigation.ui.R.anim.nav_default_enter_anim;
        builder.setEnterAnim(enterAnim);
        int exitAnim = androidx.navigation.ui.R.anim.nav_default_exit_anim;
        builder.setExitAnim(exitAnim);
        int popEnterAnim = androidx.navigation.ui.R.anim.nav_default_pop_enter_anim;
        builder.setPopEnterAnim(popEnterAnim);
        int popExitAnim = androidx.navigation.ui.R.anim.nav_default_pop_exit_anim;
        builder.setPopExitAnim(popExitAnim);

        // The category is stored in the upper bits of getOrder(). Items outside the secondary
        // category get a pop target: the id of the innermost start destination of the current
        // graph.
        if ((item.getOrder() & Menu.CATEGORY_SECONDARY) == 0) {
            builder.setPopUpTo(findStartDestination(navController.getGraph()).getId(), false);
        }
        NavOptions options = builder.build();

        // Navigating to an id the graph does not contain throws IllegalArgumentException. This is
        // reported as false, so the caller treats the item as not handled.
        try {
            navController.navigate(item.getItemId(), null, options);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Sets up the ActionBar returned by
     * {@link AppCompatActivity#getSupportActionBar()} for use
     * with a {@link NavController}.
     * <p>
     * The title in the action bar is updated when the destination changes
     * (assuming there is a valid label) and the indicator reflects whether the
     * destination is a top level destination.
     *
     * @param activity the activity hosting your ActionBar
     * @param navController The NavController that supplies the primary Drawable and label
     * @param configuration Additional configuration for top level destinations
     */
    public static void setupActionBarWithNavController(AppCompatActivity activity,
            NavController navController, AppBarConfiguration configuration) {
        // The listener is registered on the controller and keeps the activity reachable from it.
        navController.addOnDestinationChangedListener(new ActionBarOnDestinationChangedListener(activity,
                configuration));
    }

    /**
     * Sets up a {@link BottomNavigationView} for use with a {@link NavController}. This will call
     * {@link #onNavDestinationSelected(MenuItem, NavController)} when menu items are selected. The
     * selected item in the BottomNavigationView will automatically be updated when the destination
     * changes.
     * @param bottomNavigationView The BottomNavigationView that should be kept in sync with
     *                             changes to the NavController.
     * @param navController The NavController that supplies the primary Drawable and label
     */
    public static void setupWithNavController(
            final BottomNavigationView bottomNavigationView,
            final NavController navController) {
        // Replaces any item-selected listener already set on the view.
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                return NavigationUI.onNavDestinationSelected(item, navController);
            }
        });

        // The view is held weakly. Once it is collected, the next destination change removes this
        // listener.
        final WeakReference<BottomNavigationView> weakReference =
                new WeakReference<>(bottomNavigationView);
        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
                    @Override
                    public void onDestinationChanged(NavController controller,
                            NavDestination destination, Bundle arguments) {
                        BottomNavigationView view = weakReference.get();
                        if (view == null) {
                            navController.removeOnDestinationChangedListener(this);
                            return;
                        }
                        Menu menu = view.getMenu();
                        // Every item whose id matches the destination or one of its parents is
                        // marked checked.
                        for (int i = 0, size = menu.size(); i < size; i++) {
                            MenuItem item = menu.getItem(i);
                            if (NavigationUI.matchDestination(destination, item.getItemId())) {
                                item.setChecked(true);
                            }
                        }
                    }
                });
    }
}
