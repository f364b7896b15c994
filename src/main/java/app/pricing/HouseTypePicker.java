/*
 * Shows a titled dialog listing strings and reports which one the user taps. show inflates the
 * layout and fills its RecyclerView through a StringListAdapter. It then wires the adapter's
 * clicks to forward to the listener and close the dialog.
 */
package app.pricing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import adapters.StringListAdapter;

import com.tornedex.volantparcel.R;

import java.util.ArrayList;

public class HouseTypePicker {
    private Context context;
    private ItemListener listener;

    public interface ItemListener {
        void onItemClick(String item, int position);
    }

    public HouseTypePicker(Context context) {
        this.context = context;
    }

    public void show(String title, ArrayList<String> data) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final StringListAdapter adapter = new StringListAdapter();

        final View parent = LayoutInflater.from(context).inflate(R.layout.c_alert_dialog_list_parent, null, false);

        TextView adTitle = parent.findViewById(R.id.ad_title);
        RecyclerView recyclerView = parent.findViewById(R.id.ad_recycler);

        builder.setView(parent);
        adTitle.setText(title);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        adapter.setItems(data);

        // The dialog is built before the click handler is set so that the lambda can capture it
        // for dismiss.
        final AlertDialog dialog = builder.create();
        adapter.setListener((item, position) -> {
            // The listener is read at tap time, so setListener may be called after show; with no
            // listener set, a tap only closes the dialog.
            if (listener != null) listener.onItemClick(item, position);
            dialog.dismiss();
        });
        dialog.show();
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }
}
