/*
 * Loads the signed-in user's orders through the Retrofit ApiService and gives the same list to
 * three adapters, one each for the metro, cargo and moves lists. The request runs asynchronously,
 * so the view is returned at once. The callback later hides the progress view and either fills the
 * adapters or shows a toast. Every adapter sends a tap to open, which starts the tracking screen
 * with that order.
 */
package fragments.orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tornedex.volantparcel.R;
import com.tornedex.volantparcel.TrackOrdersActivity;

import adapters.ActiveOrderAdapter;
import adapters.OrderHistoryAdapter;
import adapters.OrderHistoryAdapter2;
import api.ApiBuilder;
import api.ApiService;
import app.dto.ApiListResponse;
import app.dto.Order;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Orders tab: the signed-in user's orders from the backend, metro pack, cargo and moves in turn.
 * Tapping one opens its tracking screen.
 */
public class OrdersFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_orders, container, false);
        Context context = getContext();
        View progress = rootView.findViewById(R.id.orders_progress);
        View empty = rootView.findViewById(R.id.orders_empty);

        OrderHistoryAdapter2 metroOrders = new OrderHistoryAdapter2(context);
        OrderHistoryAdapter cargoOrders = new OrderHistoryAdapter(context);
        ActiveOrderAdapter moveOrders = new ActiveOrderAdapter(context);
        metroOrders.setClickListener((order, position) -> open(order));
        cargoOrders.setListener((order, position) -> open(order));
        moveOrders.setClickListener((order, position) -> open(order));
        ((RecyclerView) rootView.findViewById(R.id.orders_metro_recycler)).setAdapter(metroOrders);
        ((RecyclerView) rootView.findViewById(R.id.orders_cargo_recycler)).setAdapter(cargoOrders);
        ((RecyclerView) rootView.findViewById(R.id.orders_moves_recycler)).setAdapter(moveOrders);

        // A missing USER_ID reads as 0, and 0 is still sent as the user id.
        int userId = context.getSharedPreferences("com.tornedex.volantparcel.user_details", Context.MODE_PRIVATE)
                .getInt("USER_ID", 0);
        // The ApiBuilder is constructed with the context before getInstance is called.
        new ApiBuilder(context);
        ApiBuilder.getInstance().create(ApiService.class).getUserOrders(userId).enqueue(new Callback<ApiListResponse>() {
            @Override
            public void onResponse(Call<ApiListResponse> call, Response<ApiListResponse> response) {
                progress.setVisibility(View.GONE);
                ApiListResponse list = response.body();
                // A reply with no body, as with an HTTP error status, or with no data list shows
                // the status message and leaves the lists and the empty view unchanged.
                if (list == null || list.data == null) {
                    Toast.makeText(context, "Failed:" + response.message(), Toast.LENGTH_SHORT).show();
                    return;
                }
                metroOrders.filterOrders(list.data);
                cargoOrders.setOrders(list.data);
                moveOrders.filterOrders(list.data);
                // The empty view reflects the whole list, not the share of it that any one adapter
                // shows.
                empty.setVisibility(list.data.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<ApiListResponse> call, Throwable t) {
                // The progress view is hidden on both paths, so it never stays visible after the
                // call ends.
                progress.setVisibility(View.GONE);
                Toast.makeText(context, "Error:" + t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        return rootView;
    }

    private void open(Order order) {
        Intent intent = new Intent(getContext(), TrackOrdersActivity.class);
        intent.setAction("volant.track_orders.action_track_orders");
        intent.putExtra("volant.track_orders.intent_track_orders", order);
        startActivity(intent);
    }
}
