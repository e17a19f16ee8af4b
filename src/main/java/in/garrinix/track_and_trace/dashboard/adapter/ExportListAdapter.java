/*
 * Shows past export jobs as rows with creation time, status, creator name and date range. A row
 * whose export is finished gets a download icon that passes the export's id to the owner's
 * exportCallback. Each bind sets or clears every value view, so a recycled row shows only this
 * export's data. The date range comes from the body's from and to days, and falls back to the
 * body's nested query when either of those is missing.
 */
package in.garrinix.track_and_trace.dashboard.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.model.ExportPOJO;
import in.garrinix.track_and_trace.utils.DateTimeUtils;

import java.util.ArrayList;

public class ExportListAdapter extends RecyclerView.Adapter<ExportListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<ExportPOJO> list;
    private Typeface blackTypeFace;
    private Typeface mediumTypeFace;
    private exportCallback callback;
    DownloadManager downloadManager;

    /**
     * Implemented by the owner of the list; the adapter only reports which export id was tapped.
     */
    public interface exportCallback {
        void download(String id);
    }

    public ExportListAdapter(Context context, ArrayList<ExportPOJO> list, exportCallback callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
        // The fonts are loaded from assets once per adapter rather than on every bind.
        blackTypeFace = Typeface.createFromAsset(context.getAssets(), "lato_regular.ttf");
        mediumTypeFace = Typeface.createFromAsset(context.getAssets(), "lato_regular.ttf");
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.export_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ExportPOJO exportPOJO = list.get(position);

        holder.tvDate.setText(DateTimeUtils.getExportTime(exportPOJO.getCreated()));
        if (exportPOJO.getStatus() != null) {
            holder.tvStatus.setText(exportPOJO.getStatus());
            // The download icon is shown only for the status "Finished", compared without regard
            // to case. Any other status, or a null status, hides it, which also resets the icon on
            // recycled rows.
            if (exportPOJO.getStatus().equalsIgnoreCase("Finished")) {
                holder.ivDownload.setVisibility(View.VISIBLE);
            } else {
                holder.ivDownload.setVisibility(View.GONE);
            }
        } else {
            holder.tvStatus.setText("");
            holder.ivDownload.setVisibility(View.GONE);
        }

        // Cleared first so a row with no creator, or a creator with no names, shows empty text.
        // Otherwise it shows "first last", the first name alone, or the last name alone. For
        // example, first "A" with last null gives "A".
        holder.tvgeneratedBy.setText("");
        if (exportPOJO.getCreatedBy() != null) {
            if (exportPOJO.getCreatedBy().getFirstName() != null) {
                holder.tvgeneratedBy.setText(exportPOJO.getCreatedBy().getFirstName());
                if (exportPOJO.getCreatedBy().getLastName() != null) {
                    holder.tvgeneratedBy.setText(exportPOJO.getCreatedBy().getFirstName() + " " + exportPOJO.getCreatedBy().getLastName());
                }
            } else {
                if (exportPOJO.getCreatedBy().getLastName() != null) {
                    holder.tvgeneratedBy.setText(exportPOJO.getCreatedBy().getLastName());
                }
            }
        }

        if (exportPOJO.getBody() != null) {
            String startDate = "";
            String endDate = "";
            if (exportPOJO.getBody().getFromDay() != null) {
                startDate = DateTimeUtils.getExportTime(exportPOJO.getBody().getFromDay());
            }
            if (exportPOJO.getBody().getToDay() != null) {
                endDate = DateTimeUtils.getExportTime(exportPOJO.getBody().getToDay());
            }
            // If either top-level day is null, each end is taken from the query whenever the query
            // has a value. This can replace a start already read from the body: a body with only
            // fromDay and a query with both days shows both query dates.
            if (exportPOJO.getBody().getFromDay() == null || exportPOJO.getBody().getToDay() == null) {
                if (exportPOJO.getBody().getQuery() != null) {
                    if (exportPOJO.getBody().getQuery().getFromDay() != null) {
                        // If the query's value cannot be formatted, the exception is caught and
                        // the raw string is shown instead.
                        try {
                            startDate = DateTimeUtils.getExportTime(exportPOJO.getBody().getQuery().getFromDay());
                        } catch (Exception e) {
                            startDate = exportPOJO.getBody().getQuery().getFromDay();
                        }
                    }
                    if (exportPOJO.getBody().getQuery().getToDay() != null) {
                        try {
                            endDate = DateTimeUtils.getExportTime(exportPOJO.getBody().getQuery().getToDay());
                        } catch (Exception e) {
                            endDate = exportPOJO.getBody().getQuery().getToDay();
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The hyphen is always added, so a row with only a start shows "start-", and a row
            // with neither end shows "-".
            holder.tvDateRange.setText(startDate + "-" + endDate);
        } else {
            holder.tvDateRange.setText("");
        }

        // Value views use mediumTypeFace and label views use blackTypeFace; both are set again on
        // every bind.
        holder.tvDate.setTypeface(mediumTypeFace);
        holder.tvDateRange.setTypeface(mediumTypeFace);
        holder.tvStatus.setTypeface(mediumTypeFace);
        holder.tvgeneratedBy.setTypeface(mediumTypeFace);
        holder.date.setTypeface(blackTypeFace);
        holder.dateRange.setTypeface(blackTypeFace);
        holder.status.setTypeface(blackTypeFace);
        holder.generateBy.setTypeface(blackTypeFace);
        // A new listener is set on each bind and replaces the previous one, so a recycled icon
        // reports the id of the export it now shows.
        holder.ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              callback.download(exportPOJO.get_id());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDate;
        private TextView tvDateRange;
        private TextView tvStatus;
        private TextView tvgeneratedBy;
        private TextView date;
        private TextView dateRange;
        private TextView status;
        private TextView generateBy;
        private ImageView ivDownload;

        public ViewHolder(View view) {
            super(view);
            tvDate = view.findViewById(R.id.tvDate);
            tvDateRange = view.findViewById(R.id.tvDateRange);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvgeneratedBy = view.findViewById(R.id.tvgeneratedBy);
            date = view.findViewById(R.id.date);
            dateRange = view.findViewById(R.id.dateRange);
            status = view.findViewById(R.id.status);
            generateBy = view.findViewById(R.id.generateBy);
            ivDownload = view.findViewById(R.id.ivDownload);
        }
    }
}
