/*
 * Shows a settings screen with four rows: geofences, profile, templates and address book. Tapping
 * a row logs a custom event through PrivateExchange and starts that row's activity. After the
 * views are bound, the GPS preferences held by PrivateExchange decide whether the geofence row
 * stays visible. onCreateView runs bindViews first because bindListeners and chkEnabledForms both
 * use the fields it fills.
 */
package in.garrinix.track_and_trace.fragmnets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import in.garrinix.track_and_trace.GeofenceListActivity;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.ProfileActivity;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.addressbook.AddressBookActivity;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.templates.TemplateListActivity;

import java.util.ArrayList;

public class SettingFragment extends Fragment {

    /**
     * These four rows are package-private and are filled by bindViews.
     */
    RelativeLayout geofence_layout,profile_layout,relative_template,relative_addressBook;
    private Context context;
    private View view;

    public SettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        this.context = getActivity();
        this.bindViews();
        this.bindListeners();
        this.chkEnabledForms();
        return view;
    }

    /**
     * Scans the GPS preference list for a key equal to "enabled", ignoring case. The first such
     * entry with a false value hides the geofence row and ends the loop. A null list, an empty
     * list or a true value leaves the row visible. For example, [key "Enabled", value false] hides
     * it. This method never makes the row visible again.
     */
    private void chkEnabledForms()
    {
        if (PrivateExchange.getPreferencesGps() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesGps();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    Preferences preferences = preferencesArrayList.get(i);
                    if (preferences.getKey().equalsIgnoreCase("enabled") && !preferences.isValueBoolean()) {
                        geofence_layout.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        }
    }


    private void bindListeners() {
        this.geofence_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivateExchange.getmInstance().logCustom("SettingFragment: View Geofence");
                // Each tap starts a new activity from the host activity. Profile, templates and
                // the address book follow the same pattern below.
                Intent i = new Intent(getActivity(), GeofenceListActivity.class);
                startActivity(i);
            }
        });

        this.profile_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivateExchange.getmInstance().logCustom("SettingsFragment: View Profile");
                Intent i = new Intent(getActivity(), ProfileActivity.class);
                startActivity(i);
            }
        });

        relative_template.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivateExchange.getmInstance().logCustom("SettingsFragment: View Templates");
                Intent i = new Intent(getActivity(), TemplateListActivity.class);
                startActivity(i);
            }
        });

        relative_addressBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivateExchange.getmInstance().logCustom("SettingsFragment: View AddressBook");
                Intent i = new Intent(getActivity(), AddressBookActivity.class);
                startActivity(i);
            }
        });

    }

    private void bindViews() {
        this.geofence_layout = view.findViewById(R.id.geofence_layout);
        this.profile_layout = view.findViewById(R.id.profile_layout);
        this.relative_template = view.findViewById(R.id.relative_template);
        this.relative_addressBook = view.findViewById(R.id.relative_addressBook);
    }

}
