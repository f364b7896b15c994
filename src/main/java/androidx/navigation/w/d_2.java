package androidx.navigation.w;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.j_2;
import androidx.navigation.k_2;
import androidx.navigation.o_2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * Connects a {@link NavController} to navigation UI widgets:
 * <ul>
 *      <li>{@link #f(BottomNavigationView, NavController)}
 *      to connect a {@link BottomNavigationView}</li>
 *      <li>{@link #e(AppCompatActivity, NavController, c_2)}
 *      to connect the action bar of an {@link AppCompatActivity}</li>
 *
 * </ul>
 */
public final class d_2 {

    /**
     * Descends through nested k_2 graphs by following each one's start entry. It stops at the
     * first result that is not a k_2.
     */
    static j_2 a(k_2 graph) {
        j_2 startDestination = graph;
        while (startDestination instanceof k_2) {
            k_2 parent = (k_2) startDestination;
            startDestination = parent.F(parent.I());
        }
        return startDestination;
    }

    /**
     * Walks up through u() until a destination with destId is found or no parent remains. This
     * matches a destination nested anywhere below the item's id.
     */
    static boolean b(j_2 destination,
            int destId) {
        j_2 currentDestination = destination;
        while (currentDestination.q() != destId && currentDestination.u() != null) {
            currentDestination = currentDestination.u();
        }
        return currentDestination.q() == destId;
    }

    /**
     * The do-while checks the destination itself before its parents. The destination must be
     * non-null.
     */
    static boolean c(j_2 destination,
            Set<Integer> destinationIds) {
        j_2 currentDestination = destination;
        do {
            if (destinationIds.contains(currentDestination.q())) {
                return true;
            }
            currentDestination = currentDestination.u();
        } while (currentDestination != null);
        return false;
    }

    /**
     * Handles the navigation logic for a MenuItem. This method assumes that the
     * {@link MenuItem#getItemId()} matches a destination in your navigation graph.
     * It attaches default {@link o_2} with the default animations and, unless the item is in
     * the secondary category, pops the back stack to the start destination.
     *
     * @param item Menu item to used to navigate.
     * @param navController NavController that hosts the destination.
     *
     * @return true if the menu item was successfully matched to a destination.
     */
    public static boolean d(MenuItem item,
            NavController navController) {
        o_2.a builder = new o_2.a();
        builder.d(true);
        int enterAnim = e_2.nav_default_enter_anim;
        builder.b(enterAnim);
        int exitAnim = e_2.nav_default_exit_anim;
        builder.c(exitAnim);
        int popEnterAnim = e_2.nav_default_pop_enter_anim;
        builder.e(popEnterAnim);
        int popExitAnim = e_2.nav_default_pop_exit_anim;
        builder.f(popExitAnim);

        // The category is stored in the upper bits of getOrder(). Items outside the secondary
        // category get a pop target: the id of the innermost start destination of the current
        // graph.
        if ((item.getOrder() & Menu.CATEGORY_SECONDARY) == 0) {
            builder.g(a(navController.i()).q(), false);
        }
        o_2 options = builder.a();

        // Navigating to an id the graph does not contain throws IllegalArgumentException. This is
        // reported as false, so the caller treats the item as not handled.
        try {
            navController.m(item.getItemId(), null, options);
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
    public static void e(AppCompatActivity activity,
            NavController navController, c_2 configuration) {
        // The listener is registered on the controller and keeps the activity reachable from it.
        navController.a(new b(activity,
                configuration));
    }

    /**
     * Sets up a {@link BottomNavigationView} for use with a {@link NavController}. This will call
     * {@link #d(MenuItem, NavController)} when menu items are selected. The
     * selected item in the BottomNavigationView will automatically be updated when the destination
     * changes.
     * @param bottomNavigationView The BottomNavigationView that should be kept in sync with
     *                             changes to the NavController.
     * @param navController The NavController that supplies the primary Drawable and label
     */
    public static void f(
            final BottomNavigationView bottomNavigationView,
            final NavController navController) {
        // Replaces any item-selected listener already set on the view.
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                return d_2.d(item, navController);
            }
        });

        // The view is held weakly. Once it is collected, the next destination change removes this
        // listener.
        final WeakReference<BottomNavigationView> weakReference =
                new WeakReference<>(bottomNavigationView);
        navController.a(new NavController.b() {
                    @Override
                    public void a(NavController controller,
                            j_2 destination, Bundle arguments) {
                        BottomNavigationView view = weakReference.get();
                        if (view == null) {
                            navController.t(this);
                            return;
                        }
                        Menu menu = view.getMenu();
                        // Every item whose id matches the destination or one of its parents is
                        // marked checked.
                        for (int h = 0, size = menu.size(); h < size; h++) {
                            MenuItem item = menu.getItem(h);
                            if (d_2.b(destination, item.getItemId())) {
                                item.setChecked(true);
                            }
                        }
                    }
                });
    }
}
