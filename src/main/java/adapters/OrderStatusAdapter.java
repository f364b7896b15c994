/*
 * Draws a column of order steps, each with a title and an eta. Steps up to the current one get the
 * active icon, and the step right after it shows a progress bar. setSelectedStep moves the current
 * step, which starts at 0, and rebinds every row. The branches below handle current steps 0 to 4
 * and rows 0 to 4.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tornedex.volantparcel.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.model.StatusItem;

public class OrderStatusAdapter extends RecyclerView.Adapter<OrderStatusAdapter.OrderStatusViewHolder> {

    private ArrayList<StatusItem> steps;
    /**
     * Index of the current step. Any value above 4 matches no icon branch and no progress branch,
     * so rows keep their existing icons and the progress bar stays hidden.
     */
    private int selectedStep = 0;

    public OrderStatusAdapter(ArrayList<StatusItem> steps) {
        this.steps = steps;
    }

    @Override
    public void onBindViewHolder(OrderStatusViewHolder holder, final int position) {

        // Title and eta are set on every bind whatever the current step.
        StatusItem statusItem = steps.get(position);
        holder.infoText.setText(statusItem.title);
        holder.timeText.setText(statusItem.eta);
        // Steps up to the selected one get the active icon
        if(selectedStep==0){
            // For step 0, row 0 gets the active icon and every other row gets the inactive icon.
            Picasso.get().load((position==0)?R.drawable.status_active_20px:R.drawable.statu_inactive_18px).into(holder.icon);

        }else if(selectedStep==1){
            // For steps 1 to 4, rows at or below the step load the active icon; rows above it are
            // not touched by these branches.
            if(position==0){
                Picasso.get().load(R.drawable.status_active_20px).into(holder.icon);
            }
            if(position==1){
                Picasso.get().load(R.drawable.status_active_20px).into(holder.icon);
            }
        }else if(selectedStep==2){
            if(position==0){
                Picasso.get().load(R.drawable.status_active_20px).into(holder.icon);
            }
            if(position==1){
                Picasso.get().load(R.drawable.status_active_20px).into(holder.icon);
            }
            if(position==2){
                Picasso.get().load(R.drawable.status_active_20px).into(holder.icon);
            }
        }else if(selectedStep==3){
            if(position==0){
                Picasso.get().load(R.drawable.status_active_20px).into(holder.icon);
            }
            if(position==1){
                Picasso.get().load(R.drawable.status_active_20px).into(holder.icon);
            }
            if(position==2){
                Picasso.get().load(R.drawable.status_active_20px).into(holder.icon);
            }
            if(position==3){
                Picasso.get().load(R.drawable.status_active_20px).into(holder.icon);
            }
        }else if(selectedStep==4){
            if(position==0){
                Picasso.get().load(R.drawable.status_active_20px).into(holder.icon);
            }
            if(position==1){
                Picasso.get().load(R.drawable.status_active_20px).into(holder.icon);
            }
            if(position==2){
                Picasso.get().load(R.drawable.status_active_20px).into(holder.icon);
            }
            if(position==3){
                Picasso.get().load(R.drawable.status_active_20px).into(holder.icon);
            }
            if(position==4){
                Picasso.get().load(R.drawable.status_active_20px).into(holder.icon);
            }
        }
        // The step after the selected one shows the progress bar; a row bound before for another
        // step hides it
        holder.progressBar.setVisibility(View.GONE);
        // Example: step 2 shows the bar only on the row at position 3. Step 4 shows it on no row,
        // since no branch pairs it with position 5.
        if(position==1 && selectedStep == 0){
            holder.progressBar.setVisibility(View.VISIBLE);
        }if(position==2 && selectedStep == 1){
            holder.progressBar.setVisibility(View.VISIBLE);
        }if(position==3 && selectedStep == 2){
            holder.progressBar.setVisibility(View.VISIBLE);
        }if(position==4 && selectedStep == 3){
            holder.progressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public OrderStatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_status_view,parent,false);
        return new OrderStatusViewHolder(view);
    }

    /**
     * Accepts any int. The whole list is rebound because both the active rows and the progress row
     * move together.
     */
    public void setSelectedStep(int step){
        this.selectedStep = step;
        notifyDataSetChanged();
    }

    /**
     * Caches the four views of one step row once per inflated row.
     */
    public class OrderStatusViewHolder extends RecyclerView.ViewHolder{

        ImageView icon;
        TextView timeText;
        TextView infoText;
        ProgressBar progressBar;

        public OrderStatusViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            timeText = itemView.findViewById(R.id.time);
            infoText = itemView.findViewById(R.id.info);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    @Override
    public int getItemCount() {
        // One row per step given to the constructor.
        return steps.size();
    }
}
