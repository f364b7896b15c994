/*
 * Lists pricing packages, each with an icon, a title, an HTML description and a price. Each price
 * is worked out for one trip distance and one stop count fixed at construction. A tap records that
 * row as the single selected position, reports its package to the listener and rebinds all rows so
 * that only that row carries the highlight color. The package list is used as given and never
 * changed here.
 */
package adapters;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tornedex.volantparcel.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.model.PricingItem;

public class LitePackageAdapter extends RecyclerView.Adapter<LitePackageAdapter.LitePackageViewHolder> {

    private Context context;
    private ArrayList<PricingItem> packages;
    private OnPackageClickListener clickListener;
    /**
     * -1 means no row is selected, so no row is highlighted until the first tap.
     */
    private int selectedPosition = -1;
    /**
     * Given in meters and passed straight to calculatePrice for every row.
     */
    private int distance;
    /**
     * Number of stops, each charged at the item's pricePerStop.
     */
    private int extraUnits;

    public LitePackageAdapter(Context context,ArrayList<PricingItem> packages, int distance,int extraUnits) {
        this.context = context;
        this.packages = packages;
        this.distance = distance;
        this.extraUnits = extraUnits;
    }
    /**
     * Distance is in meters but baseDistance is in km, so it is divided by 1000 before the
     * comparison. A basePrice of 0 always takes the flat branch, whatever the distance.
     */
    private double calculatePrice(PricingItem item, double parcelDistInMeter, int units){
        Log.d("LitePack","Price:"
                +item.baseFee+
                " Dist:"+ parcelDistInMeter+
                " U Dis:"+item.baseDistance+
                " Add Price:"+item.pricePerAdditionalDistance);
        // Example: 3500 m against a baseDistance of 5 gives 3.5 < 5, so the flat branch applies
        // and returns baseFee plus stop charges plus insurance.
        if ((parcelDistInMeter/1000)<item.baseDistance || (item.baseFee==0)){
            return item.baseFee+units*item.pricePerStop+item.insurance;
        }else{
            // Beyond the threshold every extra km is charged at the extra km price
            return Math.round(item.baseFee+
                    ((0.001* parcelDistInMeter-item.baseDistance)*item.pricePerAdditionalDistance))+
                    units*item.pricePerStop+item.insurance;
        }

    }
    @Override
    public void onBindViewHolder(LitePackageViewHolder holder, final int position) {
        PricingItem item = packages.get(position);

        // The separator is hidden on positions 0, 3 and 5
        if (position ==0 || position ==3 || position ==5){
            holder.separator.setVisibility(View.INVISIBLE);
        }else holder.separator.setVisibility(View.VISIBLE);
        // The color is set in both cases on every bind, so a recycled row drops a highlight left
        // over from another position.
        holder.parentLayout.setBackgroundColor((selectedPosition == position)?
                context.getResources().getColor( R.color.colorAdButton)
                : context.getResources().getColor( R.color.colorWhite));
        Picasso.get().load(item.icon).into(holder.icon);

        holder.titleText.setText(item.title);

        // Recomputed on each bind from the constructor values; the int distance widens to double
        // for the call.
        double price = calculatePrice(item,distance,extraUnits);

        // A price of zero or below shows Special Order. Otherwise the cast to int drops any
        // fraction, so 420.7 shows as 420.
        holder.priceText.setText( (price>0)?
                "Ksh "+((int) price):"Special Order");
        // Renders the markup in the description as styled text instead of raw tags.
        holder.infoText.setText(Html.fromHtml(item.description));
        holder.parentLayout.setOnClickListener(v -> {
            // Stores the position captured at bind time. The notifyDataSetChanged below rebinds
            // every row, which moves the highlight off the previously selected row.
            selectedPosition = position;
            if(clickListener != null){
                clickListener.onPackageClick(packages.get(position));
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public LitePackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lite_packages_view,parent,false);
        return new LitePackageViewHolder(view);
    }

    class LitePackageViewHolder extends RecyclerView.ViewHolder{

        ConstraintLayout parentLayout;
        View separator;
        ImageView icon;
        TextView priceText;
        TextView titleText;
        TextView infoText;

        LitePackageViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.lp_parent);
            separator = itemView.findViewById(R.id.lp_sep);
            TextView speedText = itemView.findViewById(R.id.lp_package_header);
            icon = itemView.findViewById(R.id.lp_icon);
            priceText = itemView.findViewById(R.id.lp_package_price);
            titleText = itemView.findViewById(R.id.lp_package_title);
            infoText = itemView.findViewById(R.id.lp_package_info);
        }
    }

    public void setClickListener(OnPackageClickListener l){
        this.clickListener = l;
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    public interface OnPackageClickListener{
        void onPackageClick(PricingItem item);
    }
}
