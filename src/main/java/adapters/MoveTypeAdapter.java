/*
 * Shows move types as rows, each with a remotely loaded icon, a title and a subtitle. Taps go to
 * an optional listener together with the item and its position. The list is used as given and
 * never changed here.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tornedex.volantparcel.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.model.MoveType;

public class MoveTypeAdapter extends RecyclerView.Adapter<MoveTypeAdapter.MoveTypeViewHolder> {

    private ArrayList<MoveType> moveTypes;
    private OnMoveTypeClickListener clickListener;

    public MoveTypeAdapter(ArrayList<MoveType> moveTypes) {
        this.moveTypes = moveTypes;
    }

    @Override
    public void onBindViewHolder(MoveTypeViewHolder holder, final int position) {

        Picasso.get().load(moveTypes.get(position).iconUrl).into(holder.icon);
        holder.subtitleText.setText(moveTypes.get(position).subtitle);
        holder.titleText.setText(moveTypes.get(position).title);
        // The row at position 1 is drawn at 20% opacity and every other row at full opacity.
        // Setting both values keeps recycled rows correct. The faded row still reports taps like
        // the others.
        holder.itemView.setAlpha(position == 1 ? 0.2f : 1f);
        holder.itemView.setOnClickListener(v -> {
            if(clickListener != null){
                // Reads the list again at tap time using the position captured at bind.
                clickListener.onMoveTypeClick(moveTypes.get(position),position);
            }
        });
    }

    @Override
    public MoveTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.move_types_view,parent,false);
        return new MoveTypeViewHolder(view);
    }

    class MoveTypeViewHolder extends RecyclerView.ViewHolder{

        ImageView icon;
        TextView subtitleText;
        TextView titleText;

        MoveTypeViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.t_icon);
            titleText = itemView.findViewById(R.id.t_title);
            subtitleText = itemView.findViewById(R.id.t_subtitle);
        }
    }

    public void setClickListener(OnMoveTypeClickListener l){
        this.clickListener = l;
    }

    @Override
    public int getItemCount() {
        return moveTypes.size();
    }

    public interface OnMoveTypeClickListener{
        void onMoveTypeClick(MoveType item,int position);
    }
}
