/*
 * Binds IconTab models to tiles that show an icon loaded by Picasso, a heading and a title. A tap
 * on a tile is passed to an optional listener. setItems supplies the items, replaces the list and
 * rebinds all rows. The context given to the constructor is not kept. getItemCount reads the list
 * directly, so setItems must be called before the adapter is attached to a RecyclerView.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tornedex.volantparcel.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.model.IconTab;

public class IconTabsAdapter extends RecyclerView.Adapter<IconTabsAdapter.IconTabViewHolder> {

    public interface IconTabListener {
        /**
         * Only the tapped item is passed, not its position.
         */
        void onTabSelected(IconTab item);
    }

    static class IconTabViewHolder extends RecyclerView.ViewHolder {

        TextView headingView, titleView;
        ImageView iconView;
        View parentView;

        IconTabViewHolder(View itemView) {
            super(itemView);
            headingView = itemView.findViewById(R.id.tab_heading);
            parentView = itemView.findViewById(R.id.tab_parent);
            iconView = itemView.findViewById(R.id.tab_icon);
            titleView = itemView.findViewById(R.id.tab_title);
        }
    }

    private IconTabListener listener;
    private ArrayList<IconTab> items;

    public IconTabsAdapter(Context context) { }

    @Override
    public void onBindViewHolder(IconTabViewHolder holder, int position) {
        final IconTab item = items.get(position);
        // iconUrl is given to Picasso as the image source, and the result loads into this row's
        // icon view.
        Picasso.get().load(item.iconUrl).into(holder.iconView);
        holder.headingView.setText(item.heading);
        holder.titleView.setText(item.title);
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTabSelected(item);
                }
            }
        });
    }

    @Override
    public IconTabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View iconTabView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tabs_3_view, parent, false);
        return new IconTabViewHolder(iconTabView);
    }

    public void setListener(IconTabListener listener) {
        this.listener  = listener;
    }

    public void setItems(ArrayList<IconTab> items) {
        // The caller's list is stored as given, so later changes the caller makes to it appear
        // only after another notify.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
