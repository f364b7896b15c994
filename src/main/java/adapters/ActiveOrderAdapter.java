/*
 * Shows a list of orders as cards, each with a label and card color chosen by its numeric status.
 * The list starts empty and stays empty until filterOrders swaps in the category 3 orders from a
 * given list and redraws. onCreateViewHolder inflates the order_history row and the holder caches
 * its views once per row. onBindViewHolder fills those views from the order at that position and
 * routes row taps to the listener set through setClickListener.
 */
package adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tornedex.volantparcel.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.dto.Order;
import app.dto.StopLocation;

public class ActiveOrderAdapter extends RecyclerView.Adapter<ActiveOrderAdapter.ActiveOrderViewHolder> {

    private Context context;
    /**
     * Replaced as a whole by filterOrders and never edited in place; getItemCount is 0 until the
     * first filter.
     */
    private List<Order> orders;

    /**
     * Null until setClickListener is called, and taps do nothing while it is null. It is read when
     * the tap happens, so a listener set after binding still gets taps.
     */
    private ActiveOrderClickListener clickListener;

    public ActiveOrderAdapter(Context context){
        this.context = context;
        this.orders = new ArrayList<>();
    }

    /**
     * Looks each view up once per inflated row, so binding does not repeat findViewById on every
     * scroll.
     */
    class ActiveOrderViewHolder extends RecyclerView.ViewHolder{

        CardView card;
        TextView statusText, orderNumberText,pickUpText, dateText,
        vehicleText, distanceText, destinationText;

        ActiveOrderViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.parent);
            statusText = itemView.findViewById(R.id.orderStatusTextView);
            orderNumberText = itemView.findViewById(R.id.orderNumber);
            dateText = itemView.findViewById(R.id.orderDateTextView);
            pickUpText =  itemView.findViewById(R.id.pickUpLocationTextView);
            distanceText =  itemView.findViewById(R.id.distanceTextView);
            destinationText =  itemView.findViewById(R.id.destinationTextView);
            vehicleText =  itemView.findViewById(R.id.vehicleTextView);
            ImageButton callClientBtn =  itemView.findViewById(R.id.co_call_client);
            Button changeStatusBtn =  itemView.findViewById(R.id.co_change_status);
        }
    }

    @Override
    public void onBindViewHolder(ActiveOrderViewHolder holder, final int position) {
        // position indexes the list that filterOrders last set, and everything below reads this
        // order.
        final Order order = orders.get(position);
        // A missing color resource or a null field in the order ends the bind where it occurs. The
        // exception is caught so the list keeps working, but views not yet set keep what they
        // showed from the row's last bind.
        try {
            Log.d("Vtag.OR", "Status:" + order.status);
            String orderStatusText = "";
            // Codes 0 to 5 each map to one label and one card color; for example, 3 gives In
            // Transit on light green. Any other code leaves the label empty and the card keeps its
            // previous color.
            if (order.status == 5) {
                orderStatusText = "Cancelled";
                holder.card.setCardBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPink)));
            } else if (order.status == 4) {
                orderStatusText = "Delivered";
                holder.card.setCardBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorGreen)));
            } else if (order.status == 3) {
                orderStatusText = "In Transit";
                holder.card.setCardBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorLightGreen)));
            } else if (order.status == 2) {
                orderStatusText = "Picked Up";
                holder.card.setCardBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorLightOrange)));
            } else if (order.status == 1) {
                orderStatusText = "Accepted";
                holder.card.setCardBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorOrange)));
            } else if (order.status == 0) {
                orderStatusText = "Order Received";
                holder.card.setCardBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorAccent)));
            }

            holder.statusText.setText(orderStatusText);
            // Turns a 24-hour timestamp into day-first 12-hour text with an AM/PM marker. Both
            // formats are built on each bind and use the device's default locale and time zone.
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a");

            String strDate = null;
            // A null createdAt, or one that fails to parse, leaves strDate null, and the date then
            // shows as empty text instead of failing the bind.
            try {
                if (order.createdAt != null) {
                    Date date = inputFormat.parse(order.createdAt);
                    if (date != null) {
                        strDate = outputFormat.format(date);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }


            holder.dateText.setText(strDate != null ? strDate : "");
            holder.orderNumberText.setText(order.orderNumber == null ? "" : order.orderNumber);
            // The vehicle and distance views show the recipient and sender names. Concatenating
            // with an empty string turns a null name into the text null instead of throwing.
            holder.vehicleText.setText("" + order.recipientName);
            holder.distanceText.setText("" + order.senderName);
            String deliveryLoc = "";
            String pickUpLoc = "";
            // The last matching stop wins for each location
            Iterator<StopLocation> it = (order.stops != null ? order.stops : new ArrayList<StopLocation>()).iterator();
            while (it.hasNext()) {
                StopLocation sl = it.next();
                // Only stops with stopoverFlag 0 count: destinationFlag 1 gives the delivery place
                // and destinationFlag 0 gives the pick-up place. A stop with any other
                // stopoverFlag is skipped.
                if (sl.stopoverFlag == 0 && sl.destinationFlag == 1) {
                    deliveryLoc = "" + sl.placeName;
                } else if (sl.stopoverFlag == 0 && sl.destinationFlag == 0) {
                    pickUpLoc = "" + sl.placeName;
                }

            }
            holder.destinationText.setText(deliveryLoc);
            holder.pickUpText.setText(pickUpLoc);
            // The lambda captures the order and position from this bind, so the listener receives
            // the item as it was when the row was bound.
            holder.itemView.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onOrderClick(order, position);
                }
            });
        }catch (Resources.NotFoundException | NullPointerException e){
            e.getStackTrace();
        }
    }

    @Override
    public ActiveOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history,parent,false);
        return new ActiveOrderViewHolder(view);
    }

    public void setClickListener(ActiveOrderClickListener l){
        this.clickListener = l;
    }

    // Keeps the category 3 orders, in reverse order
    public void filterOrders(List<Order> orders){
        List<Order> allOrders = new ArrayList<>();
        // Walking from the last index backwards reverses the order. For example, categories [3, 1,
        // 3] at indexes 0 to 2 give the item at index 2 first, then the one at index 0.
        for (int x = orders.size()-1; x>=0; x--){
            if (orders.get(x).categoryId==3){
                allOrders.add(orders.get(x));
            }
        }
        this.orders = allOrders;
        // The whole list is swapped, so every visible row is rebound.
        notifyDataSetChanged();
    }

    public interface ActiveOrderClickListener {
        void onOrderClick(Order order, int position);
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, not the list last passed to filterOrders.
        return orders.size();
    }
}
