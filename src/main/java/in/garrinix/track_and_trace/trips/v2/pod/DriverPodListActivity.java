/*
 * Shows the proof-of-delivery entries of a trip, received as the intent's "trip" parcelable, one
 * row per stop in a vertical RecyclerView backed by PodParentAdapter. onCreate builds the toolbar
 * and list, then formLocationWisePods turns the trip's location entries into DriverPod rows in the
 * driverPods list that the adapter shares. The activity registers itself as the adapter's
 * PodListener, so a tapped image comes back to onImageClicked. That method opens
 * FullImageViewActivity on the row's image list at the tapped position.
 */
package in.garrinix.track_and_trace.trips.v2.pod;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import in.garrinix.track_and_trace.trips.v2.model.TripLocationIds;
import in.garrinix.track_and_trace.trips.v2.pod.adapter.PodParentAdapter;
import in.garrinix.track_and_trace.trips.v2.pod.model.DriverPod;

import java.util.ArrayList;

public class DriverPodListActivity extends AppCompatActivity implements PodParentAdapter.PodListener {

    Toolbar toolbar;
    RecyclerView recyclerView;
    PodParentAdapter podParentAdapter;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place.
     * Assigning a new list would leave the adapter showing the old one.
     */
    ArrayList<DriverPod> driverPods;
    Trip trip;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_pod_list);

        initializeWidgets();

    }

    private void initializeWidgets() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("PODs");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This is read before the list is built because formLocationWisePods depends on it. A
        // missing "trip" extra leaves trip null, and the list then stays empty.
        trip = getIntent().getExtras().getParcelable("trip");

        driverPods = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);

        podParentAdapter = new PodParentAdapter(this, driverPods);
        recyclerView.setAdapter(podParentAdapter);
        podParentAdapter.notifyDataSetChanged();
        podParentAdapter.setPodListener(this);

        formLocationWisePods();
    }

    private void formLocationWisePods() {
        ArrayList<DriverPod> formedPodList;
        // With no trip or no locations the method returns without touching driverPods, so the
        // screen keeps its initial empty list.
        if (trip != null && trip.getTrip_location_ids() != null && trip.getTrip_location_ids().size() > 0) {
            formedPodList = new ArrayList<>();
            ArrayList<TripLocationIds> tripLocationIds = trip.getTrip_location_ids();
            for (int i = 0; i < tripLocationIds.size(); i++) {
                TripLocationIds tripLocationIds1 = tripLocationIds.get(i);
                // A location with display order 0 never gets a row, even if it carries pods.
                if (tripLocationIds1.getDisplay_order() == 0) {
                    continue;
                }
                // Stops without pod images are skipped, so row positions need not match location
                // indexes, and a signature alone does not produce a row.
                if (tripLocationIds1.getDriver_pods() != null && tripLocationIds1.getDriver_pods().size() > 0) {
                    DriverPod driverPod = new DriverPod();
                    driverPod.setDriver_comments(tripLocationIds1.getDriver_comments());
                    driverPod.setDriver_expenses(tripLocationIds1.getDriver_expenses());
                    driverPod.setDriver_rating(tripLocationIds1.getDriver_rating());
                    driverPod.setAddress(tripLocationIds1.getFormatted_address());
                    ArrayList<String> podImages = new ArrayList<>();
                    podImages.addAll(tripLocationIds1.getDriver_pods());
                    if (tripLocationIds1.getDriver_signature() != null) {
                        // The signature goes first and shifts the pod images by one. For example,
                        // pods [p1, p2] with signature s become [s, p1, p2], so image position 1
                        // then opens p1.
                        podImages.add(0, tripLocationIds1.getDriver_signature());
                    }
                    driverPod.setImages(podImages);
                    formedPodList.add(driverPod);
                }
            }

            // The full list is built first and then swapped into the shared list, so the adapter
            // is notified once with the final rows.
            driverPods.clear();
            driverPods.addAll(formedPodList);
            podParentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // After going back, the call still falls through to the superclass handler.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onImageClicked(int pos, int imagePosition) {
        // Both indexes are range-checked before use, so an out-of-range position from the adapter
        // is ignored instead of throwing.
        if (driverPods != null && driverPods.size() > pos && pos > -1) {
            DriverPod driverPod = driverPods.get(pos);
            if (driverPod != null && driverPod.getImages() != null && driverPod.getImages().size() > imagePosition && imagePosition > -1) {
                Intent intent = new Intent(this, FullImageViewActivity.class);
                Bundle extras = new Bundle();
                // The viewer gets the row's whole image list plus the start index, so it can page
                // through every image of that stop, including the signature.
                extras.putStringArrayList("images", driverPod.getImages());
                extras.putInt("position", imagePosition);
                intent.putExtras(extras);
                startActivity(intent);
            }
        }
    }
}
