/*
 * Shows Places autocomplete predictions in a RecyclerView, one row per prediction showing its full
 * text. setPredictions swaps in a new list and clearPredictions empties it, and both redraw every
 * row. onCreateViewHolder inflates each row and onBindViewHolder fills it. A tap on a row's title
 * passes that row's prediction to the listener registered through setOnPredictionClickListener.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tornedex.volantparcel.R;
import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.ArrayList;
import java.util.List;

public class PredictionAdapter extends RecyclerView.Adapter<PredictionAdapter.PredictionViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 until setPredictions is called.
     */
    private List<AutocompletePrediction> predictions = new ArrayList<>();
    private OnPredictionClickListener listener;

    public void clearPredictions(){
        // Skips the redraw when there is nothing to clear.
        if(predictions.size()>0) {
            try {
                // The list may be one the caller handed to setPredictions; if it is read-only,
                // clear() throws and an empty list replaces it.
                predictions.clear();
            }catch (UnsupportedOperationException e){
                e.printStackTrace();
                predictions = new ArrayList<>();
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public PredictionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.search_places_view, parent, false);
        return new PredictionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PredictionViewHolder holder, int position) {
        final AutocompletePrediction prediction = predictions.get(position);
        // Passing null asks for the text without a style on the matched parts.
        holder.titleView.setText(prediction.getFullText(null));

        // INVISIBLE rather than GONE keeps the separator's space on the first row, so all rows
        // keep the same height.
        if (position == 0) {
            holder.separatorView.setVisibility(View.INVISIBLE);
        } else {
            holder.separatorView.setVisibility(View.VISIBLE);
        }
        // The lambda captures the prediction bound here; rebinding the holder replaces the click
        // listener, so a recycled row never reports an old prediction.
        holder.titleView.setOnClickListener(view -> {
            if(listener != null) {
                listener.onPredictionSelected(prediction);
            }
        });
    }

    public void setPredictions(List<AutocompletePrediction> predictions) {
        // Keeps the caller's list itself, so later changes the caller makes to it show up here; it
        // must not be null, because getItemCount calls size() on it.
        this.predictions = predictions;
        notifyDataSetChanged();
    }

    public void setOnPredictionClickListener(OnPredictionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return predictions.size();
    }

    class PredictionViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        View separatorView;

        PredictionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.sp_title);
            separatorView = itemView.findViewById(R.id.sp_sep);
        }
    }

    public interface OnPredictionClickListener {
        void onPredictionSelected(AutocompletePrediction prediction);
    }
}
