/*
 * Shows order cards for the category 1 orders, labelled and tinted by each order's numeric status.
 * filterOrders replaces the backing list, which starts empty, and redraws. onCreateViewHolder
 * inflates the order_history row and the holder caches its views once per row. onBindViewHolder
 * then fills them from the order at that position and hands row taps to the listener set through
 * setClickListener.
 */
package adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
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

public class OrderHistoryAdapter2 extends RecyclerView.Adapter<OrderHistoryAdapter2.OrderHistoryViewHolder> {

    private Context context;
    /**
     * Set as a whole by filterOrders, so it holds only the orders kept by the last filter.
     */
    private List<Order> orders;

    /**
     * Null until setClickListener is called; a tap with no listener does nothing.
     */
    private OnOrderClickListener clickListener;

    public OrderHistoryAdapter2(Context context){
        this.context = context;
        this.orders = new ArrayList<>();
    }

    /**
     * Looks each view up once per inflated row, and binding reuses the references.
     */
    class OrderHistoryViewHolder extends RecyclerView.ViewHolder{

        CardView card;
        TextView statusText, orderNumberText,pickUpText, dateText,
        vehicleText, distanceText, destinationText;

        OrderHistoryViewHolder(View itemView) {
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
    public void onBindViewHolder(OrderHistoryViewHolder holder, final int position) {
        // position indexes the filtered list, not the list last passed to filterOrders.
        final Order order = orders.get(position);
        // A missing color resource or a null field ends the bind early. The catch keeps the list
        // alive, but views not reached keep their contents from the row's previous bind.
        try {
        String orderStatusText = "";
        // Codes 0 to 5 each set one label and one card color; for example, 4 gives Delivered on
        // green. Any other code shows an empty label and leaves the old card color.
        if (order.status==5){
            orderStatusText = "Cancelled";
            holder.card.setCardBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPink)));
        }else if (order.status==4){
            orderStatusText = "Delivered";
            holder.card.setCardBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorGreen)));
        }else if (order.status==3){
            orderStatusText = "In Transit";
            holder.card.setCardBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorLightGreen)));
        }else if (order.status==2){
            orderStatusText = "Picked Up";
            holder.card.setCardBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorLightOrange)));
        }else if (order.status==1){
            orderStatusText = "Accepted";
            holder.card.setCardBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorOrange)));
        }else if (order.status==0){
            orderStatusText = "Order Received";
            holder.card.setCardBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorAccent)));
        }

        holder.statusText.setText(orderStatusText);
        // Converts a 24-hour timestamp into day-first 12-hour text with an AM/PM marker, using the
        // default locale and time zone.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a");

        String strDate=null;
        // A null createdAt or an unparsable one leaves strDate null, which becomes empty text
        // below.
        try {
            if (order.createdAt!=null) {
                Date date = inputFormat.parse(order.createdAt);
                if (date != null) {
                    strDate = outputFormat.format(date);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        holder.dateText.setText(strDate !=null?strDate:"");
        holder.orderNumberText.setText(order.orderNumber ==null?"":order.orderNumber);
        // The vehicle view shows the recipient name and the distance view shows the sender name. A
        // null name is shown as the text null.
        holder.vehicleText.setText(""+order.recipientName);
        holder.distanceText.setText(""+order.senderName);
        String deliveryLoc="";
        String pickUpLoc="";
        // The last matching stop wins for each location
        Iterator<StopLocation> it = (order.stops != null ? order.stops : new ArrayList<StopLocation>()).iterator();
        while (it.hasNext()){
            StopLocation sl = it.next();
            // Stops whose stopoverFlag is 0 are the trip ends: destinationFlag 1 gives the
            // delivery place and 0 gives the pick-up place. Every other stop is ignored.
            if (sl.stopoverFlag==0 && sl.destinationFlag==1){
                deliveryLoc=""+sl.placeName;
            }else if (sl.stopoverFlag==0 && sl.destinationFlag==0){
                pickUpLoc=""+sl.placeName;
            }

        }
        holder.destinationText.setText(deliveryLoc);
        holder.pickUpText.setText(pickUpLoc);
        // Captures the order and position from this bind for the listener.
        holder.itemView.setOnClickListener(v -> {
            if(clickListener!=null){
                clickListener.onOrderClick(order,position);
            }
        });
        }catch (Resources.NotFoundException | NullPointerException e){
            e.getStackTrace();
        }

    }

    @Override
    public OrderHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history,parent,false);
        return new OrderHistoryViewHolder(view);
    }

    public void setClickListener(OnOrderClickListener l){
        this.clickListener = l;
    }

    // Keeps the category 1 orders, in reverse order
    public void filterOrders(List<Order> orders){
        List<Order> allOrders = new ArrayList<>();
        // Scanning from the end reverses the kept items. For example, categories [1, 3, 1] keep
        // index 2 and then index 0.
        for (int x = orders.size()-1; x>=0; x--){
            if (orders.get(x).categoryId==1){
                allOrders.add(orders.get(x));
            }
        }
        this.orders = allOrders;
        // The whole list changes at once, so all rows are rebound.
        notifyDataSetChanged();
    }

    public interface OnOrderClickListener{
        void onOrderClick(Order order, int position);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
}
