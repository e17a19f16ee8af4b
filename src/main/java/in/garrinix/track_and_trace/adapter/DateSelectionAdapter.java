/*
 * Shows a list of date strings as tappable chips in a RecyclerView and highlights the one whose
 * index was passed to the constructor. Taps are reported by adapter position through a callback
 * set after construction. The click handler only reports the position; it does not move the
 * highlight itself.
 */
package in.garrinix.track_and_trace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;

import java.util.ArrayList;

public class DateSelectionAdapter extends RecyclerView.Adapter<DateSelectionAdapter.ViewHolder> {
    Context context;
    ArrayList<String> stringArrayList;
    /**
     * Index of the highlighted date; -1 matches no adapter position, so with -1 no chip is drawn
     * as selected.
     */
    int posi=-1;

    public DateSelectionAdapter(Context context, ArrayList<String> stringArrayList,int posi) {
        this.context = context;
        this.stringArrayList = stringArrayList;
        this.posi=posi;
    }


    /**
     * Optional listener; until it is set, taps on chips are ignored.
     */
    DateSelectionCallBack dateSelectionCallBack;
    public void setDateSelectionCallBack(DateSelectionAdapter.DateSelectionCallBack dateSelectionCallBack){
        this.dateSelectionCallBack = dateSelectionCallBack;
    }







    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dates_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder,final int i) {
        String date =stringArrayList.get(i);
        // Null or empty entries are skipped entirely, so a recycled holder bound to one keeps the
        // text and colours of whatever date it last showed.
        if(date!=null && !date.equalsIgnoreCase("")) {
           viewHolder.tv_date.setText(date);
            // Resets to the unselected style first because holders are reused; a holder that last
            // showed the highlighted date would otherwise keep white text on the selected
            // background.
            viewHolder.tv_date.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.linear_date.setBackgroundResource(R.drawable.btn_drawable_unselect);
            if(posi==i){
                viewHolder.tv_date.setTextColor(context.getResources().getColor(R.color.colorWhite));
                viewHolder.linear_date.setBackgroundResource(R.drawable.btn_drawable_select);
                viewHolder.linear_date.setPadding(2,2,2,2);
            }


        }
    }

    @Override
    public int getItemCount() {
        return stringArrayList.size();
    }




    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date;
        LinearLayout linear_date;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            linear_date=itemView.findViewById(R.id.linear_date);
            tv_date=itemView.findViewById(R.id.tv_date);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is -1 (NO_POSITION) when the holder is no longer bound,
                    // for example while its item is being removed; such taps are dropped, as are
                    // all taps before a callback is set.
                    if(getAdapterPosition()>-1 && dateSelectionCallBack!=null){
                        dateSelectionCallBack.onDateSelected(getAdapterPosition());
                    }
                }
            });




        }
    }



    public interface DateSelectionCallBack{
        void onDateSelected(int position);
    }
}
