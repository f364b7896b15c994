/*
 * Builds the home screen's list of four services from parallel resource arrays and opens the
 * matching activity when one is tapped. The entries are rebuilt in the services field each time
 * the view is created. onTabSelected maps a tapped entry back to its screen by the entry's
 * position in that list.
 */
package fragments.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tornedex.volantparcel.CargoActivity;
import com.tornedex.volantparcel.MenuActivity;
import com.tornedex.volantparcel.MetroPackActivity;
import com.tornedex.volantparcel.MoveTypesActivity;
import com.tornedex.volantparcel.R;

import java.util.ArrayList;

import adapters.IconTabsAdapter;
import app.model.IconTab;

/**
 * Home tab: lists the app's services, and each entry opens its screen.
 */
public class HomeFragment extends Fragment implements IconTabsAdapter.IconTabListener {
    /**
     * HEADINGS, TITLES, ICONS and SCREENS are parallel: index i of each describes the same
     * service, so they must keep the same order and length.
     */
    private static final int[] HEADINGS = {R.string.cargo_n_freight_tab_title, R.string.metro_tab_title,
            R.string.packaging_n_moves_tab_title, R.string.ride_tab_title};
    private static final int[] TITLES = {R.string.cargo_info, R.string.metro_info, R.string.moves_info, R.string.ride_info};
    private static final int[] ICONS = {R.drawable.huge_truck_100px, R.drawable.motorcycle_100px,
            R.drawable.real_estate_64px, R.drawable.volant_bike};
    private static final Class<?>[] SCREENS = {CargoActivity.class, MetroPackActivity.class,
            MoveTypesActivity.class, MenuActivity.class};

    private final ArrayList<IconTab> services = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_home, container, false);
        // The list is cleared first because the field outlives the view; without this, a recreated
        // view would list each service twice.
        services.clear();
        for (int i = 0; i < SCREENS.length; i++) {
            IconTab service = new IconTab();
            service.heading = getString(HEADINGS[i]);
            service.title = getString(TITLES[i]);
            service.iconUrl = ICONS[i];
            services.add(service);
        }
        IconTabsAdapter adapter = new IconTabsAdapter(getContext());
        adapter.setItems(services);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onTabSelected(IconTab item) {
        // indexOf gives the entry's position in services, which matches its index in SCREENS; for
        // example, the third entry opens MoveTypesActivity.
        startActivity(new Intent(getContext(), SCREENS[services.indexOf(item)]));
    }
}
