package in.garrinix.track_and_trace;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import in.garrinix.track_and_trace.Constants.ApiConstants;
import in.garrinix.track_and_trace.helpers.AttachGeofenceToTripHelper;
import in.garrinix.track_and_trace.helpers.GeofenceDataHelper;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.maps_models.GeoFence;
import in.garrinix.track_and_trace.trips.v2.model.Trip;

import java.util.ArrayList;

/**
 * Draws a circle geofence: a map tap or a picked place sets the centre, the bar sets the radius in
 * steps of 100 m, Done creates it (and attaches it to the trip passed in, if any). Extras as for
 * DrawPolygonActivity: "geofence_name", "checked", "typeOfgeofence", "trip".
 */
public class CircleDemoActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener,
        GeofenceDataHelper.onGeofence, AttachGeofenceToTripHelper.listInterface {
    private GoogleMap mMap;
    private Circle circle;
    private LatLng center;
    private int radius = 500;
    private String name;
    private Trip trip;
    private EditText enter_location;
    private TextView tv_radius;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_draw);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            name = bundle.getString("geofence_name");
            if (bundle.containsKey("trip")) {
                trip = (Trip) bundle.getSerializable("trip");
            }
        }
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        enter_location = findViewById(R.id.enter_location);
        enter_location.setOnClickListener(v -> showAutoCompletePopUp());
        tv_radius = findViewById(R.id.tv_radius);
        SeekBar radiusBar = findViewById(R.id.radiusSeekBar);
        radiusBar.setProgress(radius / 100);
        tv_radius.setText(getString(R.string.radius_metres, radius));
        radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                radius = Math.max(progress, 1) * 100;
                tv_radius.setText(getString(R.string.radius_metres, radius));
                drawCircle();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
        findViewById(R.id.cancleButton).setOnClickListener(v -> finish());
        findViewById(R.id.doneButton).setOnClickListener(v -> {
            if (center == null)
                Toast.makeText(this, "Tap the map to place the circle", Toast.LENGTH_LONG).show();
            else
                new GeofenceDataHelper(this, this).onCreateGeonfence(radius, center, name);
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(BottomSheetNavigationActivity.INDIA, 5));
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setOnMapClickListener(this);
    }

    @Override
    public void onMapClick(LatLng point) {
        center = point;
        drawCircle();
    }

    /** One circle at a time, redrawn whenever the centre or the radius changes. */
    private void drawCircle() {
        if (mMap == null || center == null)
            return;
        if (circle != null)
            circle.remove();
        circle = mMap.addCircle(new CircleOptions().center(center).radius(radius)
                .strokeColor(Color.RED).strokeWidth(2f).fillColor(getResources().getColor(R.color.blueTranspernet)));
    }

    private void showAutoCompletePopUp() {
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), ApiConstants.MAP_API_KEY);
        }
        ArrayList<String> countries = PrivateExchange.getCountryList();
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, PrivateExchange.fields)
                .setCountries(countries).build(this);
        startActivityForResult(intent, 1200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1200) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            enter_location.setText(place.getAddress());
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 15.5f));
            onMapClick(place.getLatLng());
        }
    }

    @Override
    public void geofenceCreateSuccess(GeoFence geoFence) {
        if (trip != null) {
            new AttachGeofenceToTripHelper(this, this).onattchToGeofence(trip, geoFence.get_id());
        } else {
            finish();
        }
    }

    @Override
    public void geofenceCreateFailure(int code, String message) {
        NetworkErrorHandler.handleErrorMessage(code, message, this);
    }

    @Override
    public void geofenceSuccess(ArrayList<GeoFence> geoFences) {
    }

    @Override
    public void geofenceFailure(int code, String message) {
    }

    @Override
    public void onGofenceTripSuccess(String id) {
        finish();
    }

    @Override
    public void onGofenceTripFailure(int code, String message) {
        NetworkErrorHandler.handleErrorMessage(code, message, this);
    }
}
