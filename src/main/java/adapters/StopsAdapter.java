/*
 * Drives an editable list of delivery stops, where each row holds a place title, a contact name, a
 * phone number and notes. stopCount sets the row count on its own, while places, contactNames,
 * phoneNumbers and notes are lists indexed by row that can be shorter than it. setPlace and
 * setContact write entries from outside, and the text watchers write to the three string lists as
 * the user types. Add and delete taps change stopCount and shift every later entry down. Taps on a
 * title or the contact image report the row's current adapter position to the listeners.
 */
package adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tornedex.volantparcel.R;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;

public class StopsAdapter extends RecyclerView.Adapter<StopsAdapter.StopViewHolder> {
    /**
     * Used for the "enter a stop first" toast and cast to OnStopContactListener.
     */
    private Context context;
    private OnStopActionListener actionListener;
    private OnStopContactListener contactListener;
    private ArrayList<Place> places = new ArrayList<>();
    /**
     * Starts at one row; it only grows when every existing row has a place.
     */
    private int stopCount = 1;
    /**
     * Used only to scroll to a newly added row.
     */
    private LinearLayoutManager layoutManager;
    /**
     * The three string lists hold one entry per row index; the getters return these lists
     * themselves, so callers see later edits.
     */
    private ArrayList<String> contactNames = new ArrayList<>();
    private ArrayList<String> phoneNumbers = new ArrayList<>();
    private ArrayList<String> notes = new ArrayList<>();

    public StopsAdapter(Context context, LinearLayoutManager layoutManager) {
        this.context = context;
        this.layoutManager = layoutManager;

        // The context must implement OnStopContactListener. Otherwise the error is logged, the
        // listener stays null, and clicks on the contact image do nothing.
        try {
            contactListener = (OnStopContactListener) context;
        }catch (ClassCastException e){
            Log.e("MyAdapter", "Must implement the CallbackInterface in the Activity", e);
        }
    }

    @Override
    public int getItemCount() {
        return stopCount;
    }

    /**
     * Appends when i equals the current size (or the list is empty), and replaces when i is inside
     * it. With size 2, i=2 appends, i=1 replaces, and i=4 stores nothing, though row 4 is still
     * redrawn.
     */
    public void setPlace(Place place, int i) {
        if(places.size() == 0 || places.size() == i) {
            places.add(place);
        }
        else if(places.size() > i){
            places.set(i,place);
        }
        notifyItemChanged(i);
    }

    public ArrayList<String> getContactNames(){
        return contactNames;
    }
    public ArrayList<String> getPhoneNumbers(){
        return phoneNumbers;
    }

    public ArrayList<String> getNotes(){
        return notes;
    }

    public ArrayList<Place> getPlaces(){
        return places;
    }

    /**
     * Builds a new list holding every place whose id differs from place's id, so all entries
     * sharing that id are dropped together.
     */
    private ArrayList<Place> getPlacesExcluding(Place place) {
        ArrayList<Place> newPlaceList = new ArrayList<>();
        for (Place tempPlace : getPlaces()) {
            // Check to see if the place exists in the current places list, if it does skip it b/c we
            // are excluding
            if(!tempPlace.getId().equals(place.getId())) {
                newPlaceList.add(tempPlace);
            }
        }
        newPlaceList.remove(place);
        return newPlaceList;
    }
    @Override
    public void onBindViewHolder(StopViewHolder holder, int position) {

        // The title is filled only when a place exists for this row. With stopCount 3 and 2
        // places, rows 0 and 1 get names, and row 2, the newest row, is left blank.
        if(places.size() > 0 && places.size() <= stopCount && places.size() != position){
            holder.titleText.setText(places.get(position).getName());

        }
        holder.titleText.setOnClickListener(view -> {
            // Tell the listener which position has been clicked
            if(actionListener != null){
                actionListener.onStopAction(holder.getAdapterPosition());
            }
        });

        // The details panel is shown once a title exists; nothing in this method hides it again.
        if(!holder.titleText.getText().toString().isEmpty()) //if title is not empty
        {
            holder.detailsLayout.setVisibility(View.VISIBLE);
        }
        // Calls when add/remove stop is pushed
        holder.addStopButton.setOnClickListener(view -> {
            // The row's position now, which rows removed above it since its bind have changed
            int current = holder.getAdapterPosition();
            // If we are on the last one
            if(stopCount -1 == current) {
                // Add a new stop if places size >= stop count b/c then every place has a stop
                if(places.size() >= stopCount){
                    // The tapped row stops being last, but notifyItemInserted does not rebind it,
                    // so its label is changed here directly.
                    holder.addStopButton.setText("Remove this stop");
                    // With stopCount 2 and 2 places, a tap on row 1 makes stopCount 3 and inserts
                    // row 2.
                    stopCount++;
                    layoutManager.scrollToPosition(stopCount);
                    notifyItemInserted(stopCount - 1);
                } else {
                    Toast.makeText(context, "Enter name of the stop above first", Toast.LENGTH_SHORT).show();
                }

            }
            // Else we are clicking to delete the stop (only if there are more than 1 stop)
            else if(stopCount > 1 && places.size() > 0 && places.size() <= stopCount){
                // Drops the place and the entry at this position in notes, phoneNumbers and
                // contactNames, each list that reaches it.
                ArrayList<Place> remaining = getPlacesExcluding(places.get(current));
                // The places list is refilled in place rather than replaced, so a list got earlier
                // from getPlaces stays current.
                places.clear();
                places.addAll(remaining);

                // Each list is shortened only if it reaches this row, because the lists fill
                // lazily and may stop before it.
                try {
                    if(notes.size() > current) {
                        notes.remove(current);
                    }
                    if(phoneNumbers.size() > current) {
                        phoneNumbers.remove(current);
                    }
                    if(contactNames.size() > current) {
                        contactNames.remove(current);
                    }

                }catch (IndexOutOfBoundsException e){
                    e.printStackTrace();
                }
                stopCount--;
                // Only the removed row is announced; the rows below keep their bindings, and their
                // listeners still find the right index because each one calls getAdapterPosition
                // when it fires.
                notifyItemRemoved(current);
            }
        });

        // Set the text of the button
        holder.addStopButton.setText((position != stopCount -1) ? "Remove this Stop" :
                "Add another stop");

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at tap time, because this row may have shifted since it was
                // bound.
                int position = holder.getAdapterPosition();
                // Delete the stop (only if there are more than 1 stop)
                if(stopCount > 1 && places.size() > 0 && places.size() <= stopCount){
                    ArrayList<Place> remaining = getPlacesExcluding(places.get(position));
                    places.clear();
                    places.addAll(remaining);

                    try {
                        if(notes.size() > position) {
                            notes.remove(position);
                        }
                        if(phoneNumbers.size() > position) {
                            phoneNumbers.remove(position);
                        }
                        if(contactNames.size() > position) {
                            contactNames.remove(position);
                        }

                    }catch (IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                    stopCount--;
                    notifyItemRemoved(position);
                }
            }
        });

        // If the context did not implement the interface, the tap does nothing.
        holder.attachContactImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards this position to the activity's OnStopContactListener.
                if(contactListener != null) contactListener.onStopContactRequested(holder.getAdapterPosition());
            }
        });

        holder.closeDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the panel and shows the edit button in its place; the edit button does the
                // reverse.
                holder.detailsLayout.setVisibility(View.GONE);
                holder.editButton.setVisibility(View.VISIBLE);

            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.detailsLayout.setVisibility(View.VISIBLE);
                holder.editButton.setVisibility(View.GONE);
            }
        });

        // A holder bound before, at this stop or another, drops that bind's watchers and shows
        // this stop's values, so that each field writes to its own stop only.
        holder.contactNameEdit.removeTextChangedListener(holder.nameWatcher);
        holder.phoneEdit.removeTextChangedListener(holder.phoneWatcher);
        holder.notesEdit.removeTextChangedListener(holder.notesWatcher);
        // A row with no stored entry gets an empty field, so a recycled holder does not keep the
        // last stop's text.
        holder.contactNameEdit.setText(position < contactNames.size() ? contactNames.get(position) : "");
        holder.phoneEdit.setText(position < phoneNumbers.size() ? phoneNumbers.get(position) : "");
        holder.notesEdit.setText(position < notes.size() ? notes.get(position) : "");

        // The field's text at bind time.
        final String[] boundName = {holder.contactNameEdit.getText().toString()};
        // The watcher is added only after the fields are filled, so filling them above writes
        // nothing back, and it is kept in the holder so the next bind can remove it.
        holder.contactNameEdit.addTextChangedListener(holder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // During removal this can be -1; every branch then calls set(-1, …), which throws,
                // and the catch below handles it.
                int position = holder.getAdapterPosition();
                Log.d("Position is: ", String.valueOf(position));
                try{
                    // A list shorter than this position is first padded with "" up to it, then
                    // the text is stored. For position 2 of an empty list: ["", "", text].
                    if (contactNames.size() <= position) {
                        // Pads with empty strings up to the position, so the list always reaches
                        // this row before the text is written.
                        for (int p = contactNames.size(); p < position + 1; p++) {
                            contactNames.add(p, "");
                        }
                    }
                    // After padding the size is at least position + 1, so one of the set branches
                    // runs. For ["a","b","c"] at position 0, the last branch stores the new text.
                    if (position == contactNames.size() - 1) {
                        contactNames.set(position, String.valueOf(charSequence));
                    } else if (position > contactNames.size() - 1) {
                        // Not reached once the list is padded above.
                        contactNames.add(position, boundName[0]);
                    } else if (position == contactNames.size() - 2) {
                        contactNames.set(position, String.valueOf(charSequence));
                    } else {
                        contactNames.set(position, String.valueOf(charSequence));
                    }
                }catch (IndexOutOfBoundsException e){
                    e.printStackTrace();
                }



                // Logs the whole list after each keystroke.
                Log.d("testing names", String.valueOf(contactNames));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //* Perform same logic for phoneNumbers array
        final String[] boundPhone = {holder.phoneEdit.getText().toString()};
        holder.phoneEdit.addTextChangedListener(holder.phoneWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int position = holder.getAdapterPosition();
                try {
                    // Same padding and write as for contact names, applied to phoneNumbers.
                    if (phoneNumbers.size() <= position) {
                        for (int p = phoneNumbers.size(); p < position + 1; p++) {
                            phoneNumbers.add(p, "");
                        }
                    }
                    if (position == phoneNumbers.size() - 1) {
                        phoneNumbers.set(position, String.valueOf(charSequence));
                    } else if (position > phoneNumbers.size() - 1) {
                        phoneNumbers.add(position, boundPhone[0]);
                    } else if (position == phoneNumbers.size() - 2) {
                        phoneNumbers.set(position, String.valueOf(charSequence));
                    } else {
                        phoneNumbers.set(position, String.valueOf(charSequence));
                    }
                }catch (IndexOutOfBoundsException e){e.printStackTrace();}
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //* Perform same logic for notes array
        final String[] boundNote = {holder.notesEdit.getText().toString()};
        holder.notesEdit.addTextChangedListener(holder.notesWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int position = holder.getAdapterPosition();
                try {
                    if (notes.size() <= position) {
                        for (int p = notes.size(); p < position + 1; p++) {
                            // Notes are padded with a single space instead of an empty string, so
                            // a skipped row holds " " as its note.
                            notes.add(p, " ");
                        }
                    }
                    if (position == notes.size() - 1) {
                        notes.set(position, String.valueOf(charSequence));
                    } else if (position > notes.size() - 1) {
                        notes.add(position, boundNote[0]);
                    } else if (position == notes.size() - 2) {
                        notes.set(position, String.valueOf(charSequence));
                    } else {
                        notes.set(position, String.valueOf(charSequence));
                    }
                }catch (IndexOutOfBoundsException e){ e.printStackTrace(); }



            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public StopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.c_places_edit_view, parent, false);
        return new StopViewHolder(view);
    }

    /**
     * Applies setPlace's append-or-replace rule to each list on its own. With 2 names, 1 phone and
     * i=1, the name is replaced and the phone appended. The redraw then shows both in the fields.
     */
    public void setContact(String name, String phone, int i) {
        if(contactNames.size() == 0 || contactNames.size() == i) {
            contactNames.add(name);
        }
        else if(contactNames.size() > i) {
            contactNames.set(i, name);
        }

        if(phoneNumbers.size() == 0 || phoneNumbers.size() == i){
            phoneNumbers.add(phone);
        } else if(phoneNumbers.size() > i){
            phoneNumbers.set(i, phone);
        }

        notifyItemChanged(i);
    }

    /**
     * Static, so it holds no adapter reference; the listeners reach adapter state through the
     * lambdas and inner classes created in onBindViewHolder.
     */
    public static class StopViewHolder extends RecyclerView.ViewHolder{
        TextView titleText;
        EditText contactNameEdit;
        EditText phoneEdit;
        ImageView attachContactImage;
        ConstraintLayout detailsLayout;
        Button closeDetailsButton;
        EditText notesEdit;
        Button addStopButton, deleteButton;
        ImageButton editButton;
        /**
         * The watchers from the most recent bind, null before the first bind; onBindViewHolder
         * removes them before attaching new ones.
         */
        TextWatcher nameWatcher, phoneWatcher, notesWatcher;

        public StopViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.pe_edit);
            contactNameEdit = itemView.findViewById(R.id.contactNameAtStopEditText);
            phoneEdit = itemView.findViewById(R.id.phoneNumberAtStopEditText);
            attachContactImage = itemView.findViewById(R.id.attachContactImageView);
            detailsLayout = itemView.findViewById(R.id.constraintLayout);
            closeDetailsButton = itemView.findViewById(R.id.closeDetailsButton);
            notesEdit = itemView.findViewById(R.id.stopsNotesEditText);
            addStopButton = itemView.findViewById(R.id.addStopButton);
            editButton = itemView.findViewById(R.id.editButton);
            deleteButton = itemView.findViewById(R.id.deleteButton);
        }
    }

    // Implemented by the activity passed as context to the constructor
    public interface OnStopContactListener {
        void onStopContactRequested(int position);
    }
    /**
     * Without a listener, taps on a title do nothing.
     */
    public void setOnStopActionListener(OnStopActionListener listener) {
        actionListener = listener;
    }

    public interface OnStopActionListener {
        /**
         * Receives the tapped row's current adapter position.
         */
        void onStopAction(int position);

    }
}
