/*
 * Shows a list of strings, one per text row, and reports a tap on a row's text to an optional
 * listener with the string and its position. The list starts empty. setItems swaps in the caller's
 * list and rebinds all rows.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tornedex.volantparcel.R;

import java.util.ArrayList;

public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.StringViewHolder> {

    public interface StringListListener {
        void onItemClick(String item, int pos);
    }

    class StringViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        StringViewHolder(View itemView) {
            super(itemView); textView = itemView.findViewById(R.id.adl_text);
        }
    }

    private StringListListener listener;
    /**
     * Starting empty makes getItemCount return 0 before setItems. A null list passed to setItems
     * would make getItemCount throw.
     */
    private ArrayList<String> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(StringViewHolder holder, final int position) {
        final String item = items.get(position);
        holder.textView.setText(item);
        // The listener is set on the text view, so only taps that land on the text count.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });
    }

    @Override
    public StringViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_dialog_list, parent, false);
        return new StringViewHolder(view);
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
        // The list is stored as given, so later changes by the caller appear only after another
        // notify.
        notifyDataSetChanged();
    }

    public void setListener(StringListListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
