/*
 * Shows the details of one shipment for a trip. onCreate binds the views and reads a Bundle nested
 * under the "bundle" extra: a "tripId" entry starts a ShipmentDetailsHelper request, and a "trips"
 * entry supplies the serialized Trip. The helper reports back through getShipmentDataSucess, which
 * fills the views in assignData by combining the fetched ShipmentDetails with route and vehicle
 * data from the Trip. It can also report through getShipmentDataFailure, which shows the message
 * in a bottom sheet. The same bottom sheet displays the full origin or destination name when that
 * label is tapped.
 */
package in.garrinix.track_and_trace;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import in.garrinix.track_and_trace.adapter.PackagesListAdapter;
import in.garrinix.track_and_trace.helpers.ShipmentDetailsHelper;
import in.garrinix.track_and_trace.models.ShipmentDetails;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.utils.DateTimeUtils;

import java.text.DecimalFormat;

/**
 * Implements the helper's callback interface so that ShipmentDetailsHelper, built with this
 * activity as both context and listener, can deliver its result here.
 */
public class CustomFieldsActivity extends AppCompatActivity implements ShipmentDetailsHelper.shipmentDetailsSuccess {

    TextView tvTransportDocNo, tvOrigin, tvDestination, tvCevaRef, tvShipper, tvEwbExpirtDate;
    TextView tvRequestDate, tvAcutalPickUpDate, tvPickUpIntimation, tvChangedPickUpDate, tvStandardTransitTime, tvTypeOfVehicle, tvShipmentType, tvCapacityInCbm, tvTotalWeight, tvTotalCbm, tvWeightUtilization, tvSurfaceAreaUtilization, tvTotalAreaShipmnet, tvCapacityinSqm, tvVolUtilization, tvBranches, tvVehicleNumber;
    private RecyclerView packagesRecyclerView;
    /**
     * Sent to ShipmentDetailsHelper; set, and the request made, only when the nested bundle has a
     * "tripId" key.
     */
    private String tripId;
    /**
     * Supplies the document number, vehicle number and route names; assignData fills nothing while
     * this is null.
     */
    private Trip trip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_fields);
        Toolbar toolbar = findViewById(R.id.myToolBar);
        toolbar.setTitle(getResources().getString(R.string.shipment_details_title));

        setSupportActionBar(toolbar);
        // The up arrow enabled here is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Views are bound before any request is started, so the result callback finds them ready.
        bindViews();
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // The arguments sit in a Bundle nested under the "bundle" key, not in the top-level
            // extras.
            Bundle bundle1 = bundle.getBundle("bundle");
            if (bundle1 != null && bundle1.containsKey("tripId")) {
                tripId = bundle1.getString("tripId");
                // The request is started before trip is read below, so the views are filled only
                // if trip is set by the time the success callback runs.
                getData();
            }
            if (bundle1 != null && bundle1.containsKey("trips")) {
                trip = (Trip) bundle1.getSerializable("trips");
            }
        }
    }

    private void bindViews() {
        packagesRecyclerView = findViewById(R.id.packagesRecyclerView);
        tvBranches = findViewById(R.id.tvBranches);
        tvVehicleNumber = findViewById(R.id.tvVehicleNumber);
        tvTransportDocNo = findViewById(R.id.tvTransportDocNo);
        tvOrigin = findViewById(R.id.tvOrigin);
        tvDestination = findViewById(R.id.tvDestination);
        tvCevaRef = findViewById(R.id.tvCevaRef);
        tvShipper = findViewById(R.id.tvShipper);
        tvPickUpIntimation = findViewById(R.id.tvPickUpIntimation);
        tvChangedPickUpDate = findViewById(R.id.tvChangedPickUpDate);
        tvRequestDate = findViewById(R.id.tvRequestDate);
        tvAcutalPickUpDate = findViewById(R.id.tvAcutalPickUpDate);
        tvStandardTransitTime = findViewById(R.id.tvStandardTransitTime);
        tvTypeOfVehicle = findViewById(R.id.tvTypeOfVehicle);
        tvShipmentType = findViewById(R.id.tvShipmentType);
        tvCapacityInCbm = findViewById(R.id.tvCapacityInCbm);
        tvTotalWeight = findViewById(R.id.tvTotalWeight);
        tvTotalCbm = findViewById(R.id.tvTotalCbm);
        tvWeightUtilization = findViewById(R.id.tvWeightUtilization);
        tvEwbExpirtDate = findViewById(R.id.tvEwbExpirtDate);
        tvVolUtilization = findViewById(R.id.tvVolUtilization);
        tvCapacityinSqm = findViewById(R.id.tvCapacityinSqm);
        tvTotalAreaShipmnet = findViewById(R.id.tvTotalAreaShipmnet);
        tvSurfaceAreaUtilization = findViewById(R.id.tvSurfaceAreaUtilization);
    }

    private void getData() {
        // The activity is passed as both context and callback, so the result comes back to
        // getShipmentDataSucess or getShipmentDataFailure.
        new ShipmentDetailsHelper(this, this).getShipmentData(tripId);
    }

    @Override
    public void getShipmentDataFailure(int status, String message) {
        showErrorMessage(message, getString(R.string.error_title));
    }

    /**
     * Used both for request errors and for showing the origin and destination names. The confirm
     * layout is reused with its cancel button hidden, so OK, which only dismisses, is the only
     * action.
     */
    private void showErrorMessage(String message, String title) {
        BottomSheetDialog bd = new BottomSheetDialog(this);
        View bottomSheet = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bd.setContentView(bottomSheet);
        TextView tvTitle, tvMessage;
        Button btnSubmit, btnCancel;
        tvTitle = bottomSheet.findViewById(R.id.tvTitle);
        tvMessage = bottomSheet.findViewById(R.id.tvMessage);
        btnCancel = bottomSheet.findViewById(R.id.btnCancel);
        btnSubmit = bottomSheet.findViewById(R.id.btnSubmit);
        tvTitle.setText(title);
        tvMessage.setText(message);
        btnCancel.setVisibility(View.GONE);
        btnSubmit.setText(getResources().getString(R.string.ok));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bd.dismiss();
            }
        });
        bd.show();
    }

    @Override
    public void getShipmentDataSucess(ShipmentDetails shipmentDetails) {
        assignData(shipmentDetails);
    }

    private void assignData(ShipmentDetails shipmentDetails) {
        // Forces two decimals with an optional integer part, so 12.5 becomes "12.50" and 0.5
        // becomes ".50".
        DecimalFormat formatter = new DecimalFormat("#.00");
        // Both the trip and the fetched details must be present; otherwise every view keeps its
        // layout text.
        if (trip != null) {
            if (shipmentDetails != null) {
                if (shipmentDetails.getBranches() != null) {
                    tvBranches.setText(shipmentDetails.getBranches());
                }

                tvTransportDocNo.setText(trip.getTripIdObject().getTransDocNumber().toString());
                if (trip.getRegistrationPermitNumber() != null) {
                    String registrationPermitNumber = trip.getRegistrationPermitNumber();
                    try {
                        // An empty permit number skips formatting and leaves the view unchanged.
                        if (!registrationPermitNumber.equals("")) {
                            StringBuffer stringBuffer = new StringBuffer();
                            // Groups the number as 2-2-2-rest, so "mh12ab1234" is shown as "MH 12
                            // AB 1234".
                            stringBuffer.append(registrationPermitNumber.substring(0, 2)).append(" ").append(registrationPermitNumber.substring(2, 4)).append(" ")
                                    .append(registrationPermitNumber.substring(4, 6)).append(" ").append(registrationPermitNumber.substring(6));
                            tvVehicleNumber.setText(stringBuffer.toString().toUpperCase());
                        }
                    } catch (Exception e) {
                        tvVehicleNumber.setText(registrationPermitNumber.toUpperCase());
                    }

                }
                tvOrigin.setText(trip.getTripIdObject().getFrom().getLocationInfo().getName());
                // The listener reads the name from trip again when tapped and shows it in the
                // bottom sheet with an origin title.
                tvOrigin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showErrorMessage(trip.getTripIdObject().getFrom().getLocationInfo().getName(), getResources().getString(R.string.origin_title));

                    }
                });
                tvDestination.setText(trip.getTripIdObject().getTo().getLocationInfo().getName());
                tvDestination.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showErrorMessage(trip.getTripIdObject().getTo().getLocationInfo().getName(), getResources().getString(R.string.dest));
                    }
                });

                // Concatenating with an empty string turns the number into text; an int passed
                // directly would select setText(int), which takes a string resource id.
                tvCapacityinSqm.setText("" + formatter.format(shipmentDetails.getCapacityInSqm()));
                tvTotalWeight.setText("" + shipmentDetails.getTotalWeight());

                // Text fields are null-checked one by one, so a missing value leaves that view's
                // layout text in place.
                if (shipmentDetails.getShipper() != null) {
                    tvShipper.setText(shipmentDetails.getShipper());
                }
                if (shipmentDetails.getVehicleIdObject() != null && shipmentDetails.getVehicleIdObject().getValue() != null) {
                    tvTypeOfVehicle.setText(shipmentDetails.getVehicleIdObject().getValue());
                }
                tvCapacityInCbm.setText("" + shipmentDetails.getCapacityInCbm());
                if (shipmentDetails.getReferenceNo() != null) {
                    tvCevaRef.setText(shipmentDetails.getReferenceNo());
                }
                if (shipmentDetails.getShipmentType() != null) {
                    tvShipmentType.setText(shipmentDetails.getShipmentType());
                }
                tvSurfaceAreaUtilization.setText("" + shipmentDetails.getSurfaceAreaUtilization());
                tvTotalAreaShipmnet.setText("" + formatter.format(shipmentDetails.getTotalSqm()));
                tvStandardTransitTime.setText("" + shipmentDetails.getStandardTransitTime());
                tvWeightUtilization.setText("" + shipmentDetails.getWeightUtilization());
                tvTotalCbm.setText("" + formatter.format(shipmentDetails.getTotalVolume()));
                tvVolUtilization.setText("" + shipmentDetails.getVolumeUtilization());
                // Each date is formatted through DateTimeUtils.getDate and skipped when null.
                if (shipmentDetails.getEwayBillExpiryDate() != null) {
                    tvEwbExpirtDate.setText(DateTimeUtils.getDate(shipmentDetails.getEwayBillExpiryDate()));
                }
                if (shipmentDetails.getPickUpIntimationReceivedOn() != null) {
                    tvPickUpIntimation.setText(DateTimeUtils.getDate(shipmentDetails.getPickUpIntimationReceivedOn()));
                }
                if (shipmentDetails.getChangedPickupDate() != null) {
                    tvChangedPickUpDate.setText(DateTimeUtils.getDate(shipmentDetails.getChangedPickupDate()));
                }
                if (shipmentDetails.getRequestDate() != null) {
                    tvRequestDate.setText(DateTimeUtils.getDate(shipmentDetails.getRequestDate()));
                }
                if (shipmentDetails.getActualPickupDate() != null) {
                    tvAcutalPickUpDate.setText(DateTimeUtils.getDate(shipmentDetails.getActualPickupDate()));
                }
                // The layout manager is always set, but an adapter is attached only for a
                // non-empty package list, so a null or empty list leaves the list blank.
                packagesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                if (shipmentDetails.getPackages() != null && shipmentDetails.getPackages().size() > 0) {
                    PackagesListAdapter adapter = new PackagesListAdapter(this, shipmentDetails.getPackages());
                    packagesRecyclerView.setAdapter(adapter);
                }
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        // Every menu item is reported as handled, not only the home button.
        return true;
    }
}
