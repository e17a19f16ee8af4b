/*
 * Supplies the contents of Google Maps marker info windows, filled from the InfoWindow object
 * stored as each marker's tag. Tracking markers show the place, a formatted tracking time and,
 * unless the marker is a geofence, a duration line. Other markers show the place, an optional
 * source and the parsed date and time, with no duration. A marker without a tag gets null, so the
 * map falls back to its default contents.
 */
package in.garrinix.track_and_trace.trips.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.model.InfoWindow;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomInfoWindowGoogleMap implements GoogleMap.InfoWindowAdapter{

    Context context;
    SimpleDateFormat simpleDateFormat;

    public CustomInfoWindowGoogleMap(Context context){
        this.context=context;

        simpleDateFormat=new SimpleDateFormat("MMM dd, yyyy, HH:mm a");
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null here makes the Maps SDK keep its default window frame and ask
        // getInfoContents for the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {

        LayoutInflater inflater =(LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Inflated fresh on each call with no parent. The map renders the returned view as an
        // image, so nothing is kept between markers.
        View v = inflater.inflate(R.layout.infow_window_item,null);
        TextView tv_place=v.findViewById(R.id.tv_place);
        TextView tv_date=v.findViewById(R.id.tv_date);
        TextView tv_source=v.findViewById(R.id.tv_source);
        TextView tv_duration=v.findViewById(R.id.tv_duration);
        Object obj=marker.getTag();
        if (obj!=null){
            // The tag must be an InfoWindow; any other non-null tag makes this cast throw
            // ClassCastException.
            InfoWindow infoWindow =(InfoWindow) obj;
            if(infoWindow!=null) {

                if (infoWindow.isFromTracking()) {
                    if (infoWindow.getPlace()!=null){
                        tv_place.setText(infoWindow.getPlace());
                    }
                    if (infoWindow.getDate()!=null){
                        // If formatting throws, the raw date string is shown instead, so a bad
                        // date neither blanks the field nor aborts the window.
                        try {
                            String parsedTime = DateTimeUtils.getTrackingTime(infoWindow.getDate(),true);
                            tv_date.setText(parsedTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                            tv_date.setText(infoWindow.getDate());
                        }
                    }

                    if (infoWindow.isGeofence()){
                        tv_duration.setVisibility(View.GONE);
                    }else {


                        // ValidationUtils.historyTime turns the stored duration into display text,
                        // shown after the "Duration : " prefix.
                        tv_duration.setText("Duration : " + ValidationUtils.historyTime(infoWindow.getDuration()));
                    }
                } else {

                    // Non-tracking markers never show a duration.
                    tv_duration.setVisibility(View.GONE);

                    if (infoWindow.getPlace()!=null){
                        tv_place.setText(infoWindow.getPlace());
                    }

                    // An empty source string counts as absent and hides the source line, just as
                    // null does.
                    if (infoWindow.getSource()!=null && !infoWindow.getSource().equalsIgnoreCase("")) {
                        tv_source.setVisibility(View.VISIBLE);
                        tv_source.setText(infoWindow.getSource());
                    }else {
                        tv_source.setVisibility( View.GONE );
                    }



                    if (infoWindow.getDate() != null) {
                        try {
                            Date ddate=DateTimeUtils.parseDate(infoWindow.getDate());

                            // The date and time parts come from separate helpers and are joined
                            // with ", ". A parse failure falls back to the raw string, as in the
                            // tracking branch.
                            tv_date.setText(DateTimeUtils.getDateString(ddate)+", "+DateTimeUtils.getTimeString(ddate));
                        } catch (Exception e) {
                            e.printStackTrace();
                            tv_date.setText(infoWindow.getDate());
                        }
                    } else {
                        // The date line is hidden only in this branch. In the tracking branch a
                        // null date leaves the date view as it was inflated.
                        tv_date.setVisibility(View.GONE);
                    }
                }
                return v;
            }
        }
        return null;
    }
}
