/*
 * Shows a vertical list of devices and returns the one the user taps to the calling screen. The
 * list starts empty and is attached to the adapter first. SelectDevicesHelper then loads data, and
 * on success the activity copies the device list held by PrivateExchange into its own backing list
 * and refreshes the adapter. A tap arrives through onDeviceSelected, which puts the device's name
 * and id, plus its latest location name and coordinates when present, into a result intent with
 * code 200 and closes the screen.
 */
package in.garrinix.track_and_trace.trips;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.maps_models.DeviceId;
import in.garrinix.track_and_trace.maps_models.Devices;
import in.garrinix.track_and_trace.trips.adapter.SelectDeviceAdapter;
import in.garrinix.track_and_trace.trips.helper.SelectDevicesHelper;

import java.util.ArrayList;

public class SelectDeviceActivity extends AppCompatActivity implements SelectDeviceAdapter.DeviceListCallBack, SelectDevicesHelper.DeviceDataCallBack {
    Toolbar toolbar;
    RecyclerView recycleViewDevices;
    SelectDeviceAdapter selectDeviceAdapter;
    /**
     * Backing list shared by reference with the adapter, so it is cleared and refilled in place;
     * assigning a new list object would leave the adapter showing the old one.
     */
    ArrayList<Devices> devicesArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_device_xml);
        initializeWidgets();
    }

    private void initializeWidgets() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.select_device_nonman);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recycleViewDevices = findViewById(R.id.recycleViewDevices);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recycleViewDevices.setLayoutManager(layoutManager);

        devicesArrayList = new ArrayList<>();
        selectDeviceAdapter = new SelectDeviceAdapter(this, devicesArrayList);
        recycleViewDevices.setAdapter(selectDeviceAdapter);
        selectDeviceAdapter.setDeviceListCallBack(this);
        selectDeviceAdapter.notifyDataSetChanged();
        // The helper gets this activity as its callback, so results arrive through
        // onDeviceListSuccess or onDeviceListFailed.
        getDevicesList();
    }

    private void getDevicesList() {
        SelectDevicesHelper selectDevicesHelper = new SelectDevicesHelper(this, this);
        selectDevicesHelper.getData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow acts like the back button, and the event still goes on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDeviceSelected(int position) {
        // A position past the end of the list is ignored. A device with no id object is ignored
        // too, so nothing is returned and the screen stays open.
        if (devicesArrayList.size() > position) {
            Devices devices = devicesArrayList.get(position);
            if (devices.getDeviceId() != null) {
                DeviceId deviceId = devices.getDeviceId();
                String deviceID = deviceId.get_id();
                String deviceName = deviceId.getName();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("name", deviceName);
                bundle.putString("id", deviceID);
                // locName and latlng are optional extras: each is added only when its source
                // values exist, so the caller must handle their absence.
                if (devices.getLatestLocationObject() != null) {
                    if (devices.getLatestLocationObject().getLocationInfo() != null &&
                            devices.getLatestLocationObject().getLocationInfo().getName() != null) {
                        bundle.putString("locName", devices.getLatestLocationObject().getLocationInfo().getName());
                    }
                    if (devices.getLatestLocationObject().getLocation() != null) {
                        ArrayList<Double> locationarray = devices.getLatestLocationObject().getLocation();
                        if (locationarray.size() > 1) {
                            // Index 1 is read as latitude and index 0 as longitude, because LatLng
                            // takes latitude first; for [77.59, 12.97] this builds LatLng(12.97,
                            // 77.59). Arrays with fewer than two values add no coordinates.
                            bundle.putParcelable("latlng", new LatLng(locationarray.get(1), locationarray.get(0)));
                        }
                    }
                }
                intent.putExtras(bundle);
                // The result code is 200, not RESULT_OK, so the caller must check for 200.
                setResult(200, intent);
                onBackPressed();
            }
        }
    }

    @Override
    public void onDeviceListSuccess() {

        // If the shared list is null, the current items stay as they are; otherwise the list is
        // replaced wholesale, not appended to.
        if (PrivateExchange.getDevicesArrayList() != null) {
            devicesArrayList.clear();
            devicesArrayList.addAll(PrivateExchange.getDevicesArrayList());
            if (selectDeviceAdapter != null) {
                selectDeviceAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDeviceListFailed(int error_code, String message) {
    }
}
