/*
 * Renders settings rows from Note objects. The body is the main text, with the drawable resource
 * named by priority shown at its end. The title and tag each show only when they are non-null, and
 * every row except the last has a separator below it. A tap passes the note and its position to an
 * optional listener. setItems does not notify, so items must be set before the list is shown, or a
 * notify method must be called afterwards.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tornedex.volantparcel.R;

import java.util.ArrayList;

import app.model.Note;

public class SettingsTabsAdapter extends RecyclerView.Adapter<SettingsTabsAdapter.SettingsTabViewHolder> {
    public interface SettingsTabListener {
        void onItemClick(Note item, int pos);
    }

    static class SettingsTabViewHolder extends RecyclerView.ViewHolder {

        View parentView, separatorView;
        TextView titleView, setTitleView, infoView;

        SettingsTabViewHolder(View itemView) {
            super(itemView);
            parentView = itemView.findViewById(R.id.st_parent);
            separatorView = itemView.findViewById(R.id.st_sep);
            titleView = itemView.findViewById(R.id.st_title);
            setTitleView = itemView.findViewById(R.id.st_set_title);
            infoView = itemView.findViewById(R.id.st_set_info);
        }
    }

    private SettingsTabListener listener;
    private Context context;
    private ArrayList<Note> items;

    public SettingsTabsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(SettingsTabViewHolder holder, final int position) {
        // With no items set, getItemCount returns 0, so rows are normally not bound in that state.
        if (items != null) {
            final Note item = items.get(position);
            holder.setTitleView.setText(item.body);
            // priority is used as a drawable resource id and placed on the end side of the text.
            // An id with no drawable throws Resources.NotFoundException.
            holder.setTitleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, context.getResources().getDrawable(item.priority), null);
            if (item.title != null) {
                SharedPreferences pref = context.getSharedPreferences("com.tornedex.volantparcel.user_details", Context.MODE_PRIVATE);
                if (pref != null) {
                    pref.getInt("ACCOUNT_TYPE", 0);
                }
                holder.titleView.setText(item.title);
                holder.titleView.setVisibility(View.VISIBLE);
            } else {
                // A row without a title hides the title view, so a recycled row does not keep an
                // earlier title.
                holder.titleView.setVisibility(View.GONE);
            }
            if (item.tag != null) {
                holder.infoView.setText(item.tag);
                holder.infoView.setVisibility(View.VISIBLE);
            } else {
                // A null tag hides the info view in the same way.
                holder.infoView.setVisibility(View.GONE);
            }
            // For example, with 4 items, positions 0 to 2 show the separator and position 3 hides
            // it.
            holder.separatorView.setVisibility((position == items.size()-1 ? View.GONE : View.VISIBLE));
            holder.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The note and position are the ones captured when this row was bound.
                        listener.onItemClick(item, position);
                    }
                }
            });
        }
    }

    @Override
    public SettingsTabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View settingTabView = LayoutInflater.from(parent.getContext()).inflate(R.layout.c_setting_tabs_view, parent, false);
        return new SettingsTabViewHolder(settingTabView);
    }

    public void setListener(SettingsTabListener listener) {
        this.listener  = listener;
    }

    public void setItems(ArrayList<Note> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
