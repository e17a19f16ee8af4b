/*
 * Opens the phone-tracking stats screen for one company and picks a reporting period from the date
 * dialog. It then checks the credits text and the pings-credit breakdown the screen shows for that
 * period. setUp starts the stub backend and logs in; this test reads only what the backend serves
 * and keeps no Store.
 */
package in.garrinix.track_and_trace.newtrip;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static in.garrinix.track_and_trace.TestSupport.texts;
import static in.garrinix.track_and_trace.newtrip.Screens.row;
import static in.garrinix.track_and_trace.newtrip.Screens.rows;
import static in.garrinix.track_and_trace.newtrip.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;
import in.garrinix.track_and_trace.trips.PhoneTrackingActivity;
import in.garrinix.track_and_trace.trips.model.Organizaation;

/** A company's phone-tracking stats, as the phone dashboard's company list opens them. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTrackingTest {

    @Before
    public void setUp() {
        TestSupport.backend();
        Screens.login();
    }

    @Test
    public void creditsOfAChosenPeriodAreShown() {
        Bundle bundle = new Bundle();
        // The organisation is parsed from JSON with Gson and passed as a Parcelable under
        // "organization". Its _id and companyId are the same value.
        bundle.putParcelable("organization", new Gson().fromJson("{\"_id\":\"64b7f0c2a1e4d50012c0b002\",\"companyId\":"
                + "\"64b7f0c2a1e4d50012c0b002\",\"companyName\":\"Sharma Roadways Pvt Ltd\"}", Organizaation.class));
        PhoneTrackingActivity screen = start(PhoneTrackingActivity.class, new Intent().putExtras(bundle));
        TextView credits = screen.findViewById(R.id.tv_credits);

        // The filter card opens a dialog listing periods, expected to hold two rows.
        screen.findViewById(R.id.cv_orgStatsDatesFilter).performClick();
        RecyclerView periods = rows(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewDates), 2);
        row(periods, 1).performClick(); // Sep - Nov 2026, newest first
        // Picking a period reloads the stats. The wait is on the credits text ending with the
        // total, because it changes only once the reload is shown.
        idleUntil(() -> credits.getText().toString().endsWith("/ 4000"));
        // The chosen period is shown as its first and last day, joined by " - ".
        assertEquals("Sep 01,2026 - Nov 30,2026", ((TextView) screen.findViewById(R.id.tv_orgStatsSelectedDate)).getText().toString());

        screen.findViewById(R.id.tv_pingsCredit).performClick();
        // Tapping the pings-credit label shows its widget. Its list must include the same 4000
        // total.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_pingsCreditWidget).getVisibility());
        assertTrue(texts(rows(screen.findViewById(R.id.recycleViewPingsCredit), 2)).contains("4000"));
    }
}
