/*
 * Shows a list of Notification objects as RecyclerView rows inflated from notification_item.
 * onBindViewHolder fills each row with the notification's content and a creation time, which
 * DateTimeUtils parses and simpleDateFormat re-formats. It also colours the row differently for
 * read and unread notifications. The adapter keeps the caller's list reference, so getItemCount
 * and positions follow whatever that list holds at the time.
 */
package in.garrinix.track_and_trace.notification.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.notification.Notification;
import in.garrinix.track_and_trace.utils.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.ViewHolder> {

    Context context;
    ArrayList<Notification> notificationArrayList;
    SimpleDateFormat simpleDateFormat;

    public NotificationListAdapter(Context context, ArrayList<Notification> notificationArrayList) {
        this.context = context;
        this.notificationArrayList = notificationArrayList;
        // The pattern uses a 12-hour clock with an AM/PM marker, so a time of 14:07 is shown as
        // "02:07 PM" after the day-month-year part.
        simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy, hh:mm a");
    }

    @NonNull
    @Override
    public NotificationListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the row's root layout params be applied.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.notification_item, parent, false);

        return new NotificationListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationListAdapter.ViewHolder holder, int position) {
        Notification notification = notificationArrayList.get(position);
        // When content is null, setText is skipped and the text view is left unchanged.
        if (notification.getContent() != null) {
            holder.tv_content.setText(notification.getContent());
        }
        // A null created value shows the fixed "1 min" label. A value DateTimeUtils cannot parse
        // leaves tv_time unchanged.
        if (notification.getCreated() != null) {
            Date date = DateTimeUtils.parseDate(notification.getCreated());
            if (date != null) {
                String sendTime = simpleDateFormat.format(date);
                holder.tv_time.setText(sendTime);
            }
        } else {
            holder.tv_time.setText("1 min");
        }

        // Each branch sets both the background and the text colour, so a recycled row never keeps
        // colours from the other read state.
        if (notification.isRead()) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_notif_read));
            holder.tv_content.setTextColor(ContextCompat.getColor(context, R.color.read_title));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_notif_unread));
            holder.tv_content.setTextColor(ContextCompat.getColor(context, R.color.colorBadge));
        }
    }

    @Override
    public int getItemCount() {
        return notificationArrayList.size();
    }

    /**
     * Looks up the two text views once per inflated row, so binding does no view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_content, tv_time;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }
}
