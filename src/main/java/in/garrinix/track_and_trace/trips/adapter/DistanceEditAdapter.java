/*
 * Edits a list of milestone distances, one EditText row with a delete icon each. Every edit is
 * checked against the trip's total distance given at construction and the field is marked with an
 * error if needed. The text is then handed, with its row position, to the callback, whose owner
 * stores it and handles deletions. Validation only marks the field: out-of-range values still
 * reach the callback, while text that doesn't parse as a number does not.
 */
package in.garrinix.track_and_trace.trips.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;

import java.util.ArrayList;

public class DistanceEditAdapter extends RecyclerView.Adapter<DistanceEditAdapter.ViewHolder> {
    /**
     * Milestones as strings, read when binding. The adapter never writes edits back into this list
     * itself.
     */
    ArrayList<String> phonesArrayList;
    Context context;
    DistanceEditCallBack phoneListCallBack;

    /**
     * Upper bound for a milestone, fixed when the adapter is created.
     */
    double totalDist;

    public void setPhoneListCallBack(DistanceEditCallBack phoneListCallBack) {
        this.phoneListCallBack = phoneListCallBack;
    }

    public DistanceEditAdapter(Context context, ArrayList<String> phonesArrayList, double totalDist) {
        this.context = context;
        this.phonesArrayList = phonesArrayList;
        this.totalDist = totalDist;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.distanceedit_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        String singleList = phonesArrayList.get(position);

        if (singleList != null){
           // setText also runs the watcher added in the holder, so binding a row validates it and
           // reports its bound value to onDistanceEdit.
           holder.et_distance.setText(singleList);
        }

    }

    @Override
    public int getItemCount() {
        return phonesArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {


        EditText et_distance;
        ImageView iv_delete;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            et_distance = itemView.findViewById(R.id.et_distance);
            iv_delete = itemView.findViewById(R.id.iv_delete);

            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (phoneListCallBack !=null){
                        phoneListCallBack.onDistanceRemove(getAdapterPosition());
                    }
                }
            });

            // One watcher per holder, added in the constructor so that recycling a row doesn't
            // stack extra watchers on the same field.
            et_distance.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    String distance = editable.toString();

                    if (distance != null){
                        if (!distance.equalsIgnoreCase("")) {
                            double mileStoneDist;
                            try {
                                // Double.parseDouble accepts forms such as "12.5" or "1e2".
                                // Anything else, such as "12km", gets an error and is not
                                // reported.
                                mileStoneDist = Double.parseDouble(distance);
                            } catch (NumberFormatException e) {
                                et_distance.setError("Milestone is not a valid number");
                                return;
                            }
                            // With totalDist 100: "0" shows the zero error, "150" shows the
                            // too-large error and "40" clears the error. All three are then
                            // reported to the callback.
                            if (mileStoneDist == 0.0){
                                et_distance.setError("Milestone can't be 0");
                            } else if (mileStoneDist > totalDist){
                                et_distance.setError("Milestone is greater than total distance");
                            }else if (mileStoneDist <= totalDist){
                                et_distance.setError(null);
                            }


                            // The raw text is passed, not the parsed number, so "040" reaches the
                            // callback exactly as typed.
                            if (phoneListCallBack != null) {
                                phoneListCallBack.onDistanceEdit(editable.toString(), getAdapterPosition());
                            }
                        }else {
                            // An empty field is marked with an error and reported as "0", so the
                            // callback never receives an empty string from this watcher.
                            et_distance.setError("Milestone can't be empty");

                            if (phoneListCallBack != null) {
                                phoneListCallBack.onDistanceEdit("0", getAdapterPosition());
                            }
                        }
                    }
                }
            });
        }
    }



    /**
     * onDistanceEdit receives the field's text and the row's adapter position. onDistanceRemove
     * receives the position of the row whose delete icon was tapped.
     */
    public interface DistanceEditCallBack{
        public void onDistanceEdit(String milestone, int selectedPosition);
        public void onDistanceRemove(int selectedPosition);
    }


}
