/*
 * Shows amenity tiles, each with a subtitle and an icon loaded by Picasso, and limits the list to
 * three tiles until it is expanded. When selection is turned on, a tap on a tile switches it
 * between a selected look (white text and icon on the selected background) and an outlined look
 * (black on the plain outline). Each change is reported to an optional listener. Selection is
 * tracked by subtitle text in one list shared by all rows, so items with the same subtitle share
 * one selected state.
 */
package adapters;

import android.content.Context;
import android.content.res.ColorStateList;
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

import app.model.ItemSummary;

public class AmenitiesAdapter extends RecyclerView.Adapter<AmenitiesAdapter.AmenityViewHolder> {

    /**
     * Both callbacks receive the item and the adapter position captured when the row was bound.
     */
    public interface AmenityListener {
        void onItemSelected(ItemSummary item, int pos);
        void onItemDeselected(ItemSummary item, int pos);
    }

    class AmenityViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;
        ConstraintLayout parentView;

        AmenityViewHolder(View itemView) {
            super(itemView);
            parentView = itemView.findViewById(R.id.av_parent);
            titleView = itemView.findViewById(R.id.av_title);
            iconView = itemView.findViewById(R.id.av_icon);
        }
    }

    private AmenityListener listener;
    private Context context;
    private ArrayList<ItemSummary> items;
    /**
     * While false, getItemCount shows at most three rows; setExpanded rebinds every row after
     * changing it.
     */
    private boolean expanded = false;
    private boolean selectable = false;
    /**
     * Holds the subtitles of the selected items; whether a subtitle is in this list decides if a
     * tap selects or deselects.
     */
    private ArrayList<String> selectedTitles = new ArrayList<>();

    public AmenitiesAdapter(Context context, ArrayList<ItemSummary> items) {
        this.context = context;
        this.items = items;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onBindViewHolder(AmenityViewHolder holder, final int position) {
        final ItemSummary item = items.get(position);
        holder.titleView.setText(item.subtitle);
        // item.icon is passed to Picasso as the image source, so it must hold something Picasso
        // can load.
        Picasso.get().load(item.icon).into(holder.iconView);
        // With selection off, this bind attaches no click listener, so taps on the tile do nothing
        // here.
        if (selectable) {
            holder.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A subtitle not yet in the list means this tap selects the tile; otherwise it
                    // deselects it and removes the subtitle.
                    if (!selectedTitles.contains(item.subtitle)) {
                        selectedTitles.add(item.subtitle);
                        holder.titleView.setTextColor(ColorStateList.valueOf(context.getResources().getColor(android.R.color.white)));
                        holder.iconView.setColorFilter(context.getResources().getColor(android.R.color.white));
                        v.setBackgroundResource(R.drawable.square_outline_background_selected);
                        if (listener != null) {
                            listener.onItemSelected(item, position);
                        }
                    } else {
                        selectedTitles.remove(item.subtitle);
                        holder.titleView.setTextColor(ColorStateList.valueOf(context.getResources().getColor(android.R.color.black)));
                        holder.iconView.setColorFilter(context.getResources().getColor(android.R.color.black));
                        v.setBackgroundResource(R.drawable.square_outline_background);
                        if (listener != null) {
                            listener.onItemDeselected(item, position);
                        }
                    }
                }
            });
        }
    }

    @Override
    public AmenityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View amenitiesView = LayoutInflater.from(parent.getContext()).inflate(R.layout.c_amenities_view, parent, false);
        return new AmenityViewHolder(amenitiesView);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // A full notify is needed because the row count depends on this flag.
        notifyDataSetChanged();
    }

    public void setListener(AmenityListener listener) {
        this.listener  = listener;
    }

    @Override
    public int getItemCount() {
         // For example, 5 items show 3 rows when collapsed and 5 when expanded; 2 items show 2
         // rows either way.
         return isExpanded() ? items.size() : Math.min(items.size(), 3);
    }

    public void setSelectable(boolean selectable) {
        // Nothing is rebound here, so only rows bound after this call pick up the new value.
        this.selectable = selectable;
    }
}
