/*
 * Shows order history cards. Each card is coloured and labelled by the order's numeric status and
 * shows the creation date reformatted, the order number, two name fields, and pickup and
 * destination place names taken from the order's stops. setOrders keeps only category 2 orders,
 * reverses their order and rebinds. A tap on a card passes the order and its position to an
 * optional listener. Binding is wrapped so that a NullPointerException or a missing resource stops
 * filling that card instead of crashing.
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
import java.util.List;

import app.dto.Order;
import app.dto.StopLocation;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.OrderViewHolder> {
    public interface OrderClickListener {
        void onOrderClick(Order item, int pos);
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {

        TextView statusView, orderNumberView, dateView, pickUpView, distanceView, destinationView, vehicleView;
        CardView cardView;

        OrderViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.parent);
            statusView = itemView.findViewById(R.id.orderStatusTextView);
            orderNumberView = itemView.findViewById(R.id.orderNumber);
            dateView = itemView.findViewById(R.id.orderDateTextView);
            pickUpView = itemView.findViewById(R.id.pickUpLocationTextView);
            distanceView = itemView.findViewById(R.id.distanceTextView);
            destinationView = itemView.findViewById(R.id.destinationTextView);
            vehicleView = itemView.findViewById(R.id.vehicleTextView);
            ImageButton callClientButton = itemView.findViewById(R.id.co_call_client);
            Button changeStatusButton = itemView.findViewById(R.id.co_change_status);
        }
    }

    private OrderClickListener listener;
    private Context context;
    private List<Order> orders;

    public OrderHistoryAdapter(Context context) {
        this.context = context;
        // Starts as an empty list so getItemCount returns 0 before setOrders is called.
        orders = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, final int position) {
        final Order order = orders.get(position);

        try {

            //Set the order status
            String status = "";
            Log.d("Vtag.OR", "Status:" + order.status);
            // Codes 0 to 5 map to a label and a card colour. Any other code leaves the label empty
            // and does not touch the card colour.
            if (order.status == 5) {
                status = "Cancelled"; holder.cardView.setCardBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPink)));
            } else if (order.status == 4) {
                status = "Delivered"; holder.cardView.setCardBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorGreen)));
            } else if (order.status == 3) {
                status = "In Transit"; holder.cardView.setCardBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorLightGreen)));
            } else if (order.status == 2) {
                status = "Picked Up"; holder.cardView.setCardBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorLightOrange)));
            } else if (order.status == 1) {
                status = "Accepted"; holder.cardView.setCardBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorOrange)));
            } else if (order.status == 0) {
                status = "Order Received"; holder.cardView.setCardBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorAccent)));
            }
            holder.statusView.setText(status);

            //Set the order date
            String date = null;
            // Reads yyyy-MM-dd HH:mm:ss and writes day-first 12-hour text; for example, hour 15 is
            // shown as 03 followed by PM.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat df2 = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
            // A null or unparseable createdAt leaves date null, so the date view is set to an
            // empty string.
            try {
                if (order.createdAt != null) {
                    Date dDate = df.parse(order.createdAt);
                    if (dDate != null) {
                        date = df2.format(dDate);
                    }
                }
            } catch (ParseException e) {e.printStackTrace();}
            holder.dateView.setText(date != null ? date : "");

            //Set the order number
            holder.orderNumberView.setText(order.orderNumber != null ? order.orderNumber : "");

            holder.vehicleView.setText(order.recipientName);
            holder.distanceView.setText(order.senderName);

            //Set the pickup and destination locations
            String destination = "";
            String pickupLocation = "";
            // A stop with both flags 0 is the pickup and one with destinationFlag 1 is the
            // destination; if several match, the last one wins. A null stops list shows neither.
            for (StopLocation stop : order.stops != null ? order.stops : new ArrayList<StopLocation>()) {
                if (stop.stopoverFlag == 0 && stop.destinationFlag == 1) {
                    // Joining with an empty string turns a null placeName into the text null.
                    destination = "" + stop.placeName;
                } else if (stop.stopoverFlag == 0 && stop.destinationFlag == 0) {
                    pickupLocation = "" + stop.placeName;
                }
            }
            holder.destinationView.setText(destination);
            holder.pickUpView.setText(pickupLocation);

            // The handler captures the order and position of this bind, not values looked up at
            // tap time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOrderClick(order, position);
                    }
                }
            });

        } catch (NullPointerException | Resources.NotFoundException e) {
            // When this catch runs, the rest of the bind is skipped, and views set before the
            // failure keep what was set.
            e.getStackTrace();
        }
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View orderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history, parent, false);
        return new OrderViewHolder(orderView);
    }

    public void setListener(OrderClickListener listener) {
        this.listener  = listener;
    }

    public void setOrders(List<Order> orders) {
        // A new list is built, so the caller's list is neither changed nor kept.
        List<Order> newOrders = new ArrayList<>();

        //Keep only the orders of category 2, in reverse order
        for (int i = orders.size()-1; i>=0; i--) {
            if (orders.get(i).categoryId == 2) {
                newOrders.add(orders.get(i));
            }
        }

        this.orders = newOrders;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
}
