/*
 * Logs in as an exchange admin and checks the phone tab's list of member organisations: credit
 * totals against the phoneTrackingCredits store, opening an organisation's phone tracking screen,
 * and the add-credits sheet with its date pickers and amount check. Credits added through the
 * sheet are not tracked by Dash, so tearDown deletes them by their startDate before Dash.clean
 * runs.
 */
package in.garrinix.track_and_trace.dashboard;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static in.garrinix.track_and_trace.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import in.garrinix.track_and_trace.BottomSheetNavigationActivity;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;
import in.garrinix.track_and_trace.trips.PhoneTrackingActivity;

/** The exchange admin's phone tab: member organisations with their credits, their phone tracking, adding credits. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
    private static final String EXCHANGE_ADMIN = "9811100099";
    /**
     * Used only for its store and clean; the login below goes through TestSupport directly.
     */
    private Dash dash;
    private BottomSheetNavigationActivity home;

    @Before
    public void setUp() {
        dash = new Dash();
        home = TestSupport.login(EXCHANGE_ADMIN);
        // setUp returns only once the organisation rows have loaded.
        idleUntil(() -> texts(organisations()).contains("Sharma Roadways Pvt Ltd"));
    }

    @After
    public void tearDown() {
        // Catches credits the sheet added, which Dash.insert never saw.
        for (JSONObject c : dash.store.list("phoneTrackingCredits", c -> c.optString("startDate").startsWith("2031-03")))
            dash.store.remove("phoneTrackingCredits", c.optString("_id"));
        dash.clean();
    }

    private RecyclerView organisations() {
        return home.findViewById(R.id.rv_companyInfo);
    }

    private View row() {
        // The tests treat the first row as Sharma Roadways Pvt Ltd, whose credits they sum with
        // Dash.COMPANY.
        return organisations().getChildAt(0);
    }

    private static int credits(String company) {
        int sum = 0;
        // Sums credits over every record for the company, whatever its period.
        for (JSONObject c : new Dash().store.list("phoneTrackingCredits", c -> company.equals(c.optString("companyId")))) sum += c.optInt("credits");
        return sum;
    }

    /** Each member organisation with its credits, and the totals. */
    @Test
    public void listsMemberOrganisationsWithTotals() {
        // US grouping, as the screen shows it: 12345 becomes "12,345".
        String total = NumberFormat.getNumberInstance(Locale.US).format(credits(Dash.COMPANY));
        assertEquals(total, ((android.widget.TextView) row().findViewById(R.id.tv_credits)).getText().toString());
        assertEquals(total, ((android.widget.TextView) home.findViewById(R.id.tv_total_credits)).getText().toString());
        // The company dashboard's section is hidden for this login.
        assertEquals(View.GONE, home.findViewById(R.id.linear_nonAdminDash).getVisibility());
    }

    /** An organisation opens its phone tracking: its credits used and the tracking ending ahead. */
    @Test
    public void opensAnOrganisationsPhoneTracking() {
        row().findViewById(R.id.ll_organization).performClick();
        PhoneTrackingActivity tracking = TestSupport.next(home, PhoneTrackingActivity.class);
        // " / " appears once the used and total credits have loaded.
        idleUntil(() -> ((android.widget.TextView) tracking.findViewById(R.id.tv_credits)).getText().toString().contains(" / "));
        assertEquals("Sharma Roadways Pvt Ltd", ((androidx.appcompat.widget.Toolbar) tracking.findViewById(R.id.toolbar_phoneTracking)).getTitle());
        idleUntil(() -> ((android.widget.TextView) tracking.findViewById(R.id.tv_trackingEndToday)).getText().length() > 0);
    }

    private void pickDate(int fieldId, Dialog sheet, int year, int month, int day) {
        sheet.findViewById(fieldId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, so Calendar.MARCH is 2 and the field shows 3.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field shows day, month and year joined by " - ", and the helper waits for that text
        // before the next step.
        idleUntil(() -> ((EditText) sheet.findViewById(fieldId)).getText().toString().equals(day + " - " + (month + 1) + " - " + year));
    }

    /** Credits for a period are added to an organisation; without an amount the sheet refuses. */
    @Test
    public void addsCreditsToAnOrganisation() throws Exception {
        int before = credits(Dash.COMPANY);
        row().findViewById(R.id.tv_addCredits).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        pickDate(R.id.tv_startDate, sheet, 2031, Calendar.MARCH, 1);
        pickDate(R.id.et_endDate, sheet, 2031, Calendar.MARCH, 31);
        sheet.findViewById(R.id.tv_submit).performClick();
        // With no amount, the field shows an error and nothing reaches the store.
        assertEquals("Can't be empty", ((EditText) sheet.findViewById(R.id.et_credits)).getError().toString());
        assertEquals(before, credits(Dash.COMPANY));

        ((EditText) sheet.findViewById(R.id.et_credits)).setText("250");
        // Submitted again with 250 credits.
        sheet.findViewById(R.id.tv_submit).performClick();

        String total = NumberFormat.getNumberInstance(Locale.US).format(before + 250);
        // The total shown grows by exactly the 250 added.
        idleUntil(() -> ((android.widget.TextView) home.findViewById(R.id.tv_total_credits)).getText().toString().equals(total));
        List<JSONObject> added = dash.store.list("phoneTrackingCredits", c -> c.optString("startDate").startsWith("2031-03"));
        // The sheet's chosen days are stored as UTC instants with milliseconds, the end one
        // millisecond before an 18:30Z boundary.
        assertEquals("2031-03-01T18:30:00.000Z", added.get(0).getString("startDate"));
        assertEquals("2031-03-31T18:29:59.999Z", added.get(0).getString("endDate"));
    }
}
