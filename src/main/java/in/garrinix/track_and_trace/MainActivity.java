/*
 * Chooses which backend environment the app talks to, copies that environment's base URL, channel
 * names and keys into static fields of PrivateExchange, stores most of them in shared storage, and
 * then hands over to the Authentication screen. onCreate creates the StorageUtils store before
 * anything reads it, then checkBuildType always selects code 600 (the production table), so the
 * activity finishes right after it starts. setUrlAccordingToBuild is the one path every choice
 * runs through: it maps a numeric build code to one ApiConstants table, writes PrivateExchange,
 * persists through saveBuildPreferences and ends with gotoAuthentication. A radio-button picker
 * wired in bindViews and bindListener feeds the same method with other codes.
 */
package in.garrinix.track_and_trace;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import in.garrinix.track_and_trace.Constants.ApiConstants;
import in.garrinix.track_and_trace.Constants.StorageUtils;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    /**
     * These views stay null until bindViews runs, and the click listener in bindListener reads all
     * of them.
     */
    private RadioButton preProdBuild, customBuild, devBuild, demoBuild, localBuild, qaBuild;
    private Button selectBuild;
    private EditText customBuildUrl;
    /**
     * Preference store named "my_prefs", created once in onCreate; checkBuildType and
     * saveBuildPreferences both depend on it being set first.
     */
    private StorageUtils storageUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // The null check keeps a store that is already set, so checkBuildType below always finds
        // one ready.
        if (storageUtils==null) {
            storageUtils = new StorageUtils(this, "my_prefs");
        }
        // Runs without any layout having been set, because the activity goes straight on to
        // Authentication.
        checkBuildType();
    }


    /**
     * Logs the saved "pref_is_build_selected" flag (false when it was never written) but does not
     * branch on it; the call below always chooses the production table, code 600, so every start
     * overwrites any earlier selection.
     */
    private void checkBuildType() {
        Log.d(TAG, "checkBuildType: "+"BuildConfig.DEBUG::false");
        Log.d(TAG, "checkBuildType: "+"PREF_IS_BUILD_SELECTED::"+
                storageUtils.getBooleanValue("pref_is_build_selected", false));
        // Production build
        setUrlAccordingToBuild(600);
    }

    /**
     * Looks up each picker view by id and then attaches listeners. It must run after a layout
     * containing these ids is set, since findViewById returns null otherwise and bindListener
     * dereferences the results.
     */
    private void bindViews(){
        devBuild = (RadioButton) findViewById(R.id.dev);
        localBuild = (RadioButton) findViewById(R.id.local);
        qaBuild = (RadioButton) findViewById(R.id.qa);
        demoBuild = (RadioButton) findViewById(R.id.demo);
        preProdBuild = (RadioButton) findViewById(R.id.preprod);
        selectBuild = (Button) findViewById(R.id.selectBuild_Button);
        customBuild = (RadioButton) findViewById(R.id.custombuild);
        customBuildUrl = (EditText) findViewById(R.id.customurl);
        bindListener();
    }

    /**
     * The select button checks the radio buttons in a fixed order and passes the code of the first
     * checked one. The codes do not follow the order of the chain: QA maps to 400 and demo to 300.
     * If none is checked, nothing happens and the screen stays.
     */
    private void bindListener() {
        selectBuild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (devBuild.isChecked()) {
                    setUrlAccordingToBuild(100);

                } else if (localBuild.isChecked()) {
                    setUrlAccordingToBuild(200);

                } else if (qaBuild.isChecked()) {
                    setUrlAccordingToBuild(400);

                } else if (demoBuild.isChecked()) {
                    setUrlAccordingToBuild(300);

                } else if (preProdBuild.isChecked()) {
                    setUrlAccordingToBuild(500);

                } else if (customBuild.isChecked()) {
                    setUrlAccordingToBuild(700);
                }
            }
        });

        // The custom URL field is editable only while the custom option is checked, which is the
        // field case 700 reads its URL from.
        customBuild.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    customBuildUrl.setEnabled(true);
                else
                    customBuildUrl.setEnabled(false);
            }
        });
    }

    /**
     * Maps a build code to an ApiConstants table and copies its values into PrivateExchange
     * statics, which other screens read afterwards. Each table is read with the same string keys,
     * and a key absent from a map yields null. Codes outside the handled set fall through the
     * switch without touching PrivateExchange or storage, but still open Authentication. Example:
     * code 400 reads URL_QA, sets BASE_URL to its "baseUrl" entry and stores pref_build = 400.
     */
    private void setUrlAccordingToBuild(int build) {
        String baseUrl;
        // These empty defaults are overwritten by the cases that use them; baseUrl needs no
        // default because each case that reads it assigns it first.
        String vehicleChannel = "";
        String subscribeKey = "";
        String publishKey = "";
        String organizationChannel = "";
        String drivertripLiveChannel = "";
        switch (build) {
            case 100:
                baseUrl = ApiConstants.URL_DEV.get("baseUrl");
                vehicleChannel = ApiConstants.URL_DEV.get("vehicle_channel");
                subscribeKey = ApiConstants.URL_DEV.get("subscribeKey");
                publishKey = ApiConstants.URL_DEV.get("publishKey");
                organizationChannel = ApiConstants.URL_DEV.get("organization_channel");
                drivertripLiveChannel = ApiConstants.URL_DEV.get("trips_local_company_");
                Log.d(TAG, "setUrlAccordingToBuild: "+vehicleChannel);
                // Only the base URL and both keys are persisted below; the driver live channel and
                // organization channel exist only in the PrivateExchange statics for this process.
                PrivateExchange.BASE_URL = baseUrl;
                PrivateExchange.CX_VEHICLE_CHANNEL = vehicleChannel;
                PrivateExchange.DRIVER_LIVE_CHANNEL = drivertripLiveChannel;
                PrivateExchange.SUBSCRIBE_KEY = subscribeKey;
                PrivateExchange.PUBLISH_KEY = publishKey;
                PrivateExchange.setOrganizationChannel(organizationChannel);
                saveBuildPreferences(100, baseUrl, vehicleChannel, subscribeKey, publishKey);
                Log.d(TAG, "setUrlAccordingToBuild: "+PrivateExchange.CX_VEHICLE_CHANNEL);
                break;

            case 200:
                baseUrl = ApiConstants.URL_LOCAL.get("baseUrl");
                vehicleChannel = ApiConstants.URL_LOCAL.get("vehicle_channel");
                subscribeKey = ApiConstants.URL_LOCAL.get("subscribeKey");
                publishKey = ApiConstants.URL_LOCAL.get("publishKey");
                organizationChannel = ApiConstants.URL_LOCAL.get("organization_channel");
                drivertripLiveChannel = ApiConstants.URL_LOCAL.get("trips_local_company_");

                PrivateExchange.BASE_URL = baseUrl;
                PrivateExchange.CX_VEHICLE_CHANNEL = vehicleChannel;
                PrivateExchange.DRIVER_LIVE_CHANNEL = drivertripLiveChannel;
                PrivateExchange.SUBSCRIBE_KEY = subscribeKey;
                PrivateExchange.PUBLISH_KEY = publishKey;
                PrivateExchange.setOrganizationChannel(organizationChannel);
                saveBuildPreferences(200, baseUrl, vehicleChannel, subscribeKey, publishKey);
                break;

            case 300:
                baseUrl = ApiConstants.URL_DEMO.get("baseUrl");
                vehicleChannel = ApiConstants.URL_DEMO.get("vehicle_channel");
                subscribeKey = ApiConstants.URL_DEMO.get("subscribeKey");
                publishKey = ApiConstants.URL_DEMO.get("publishKey");
                organizationChannel = ApiConstants.URL_DEMO.get("organization_channel");
                drivertripLiveChannel = ApiConstants.URL_DEMO.get("trips_local_company_");
                PrivateExchange.BASE_URL = baseUrl;
                PrivateExchange.CX_VEHICLE_CHANNEL = vehicleChannel;
                PrivateExchange.DRIVER_LIVE_CHANNEL = drivertripLiveChannel;
                PrivateExchange.SUBSCRIBE_KEY = subscribeKey;
                PrivateExchange.PUBLISH_KEY = publishKey;
                PrivateExchange.setOrganizationChannel(organizationChannel);
                saveBuildPreferences(300, baseUrl, vehicleChannel, subscribeKey, publishKey);
                break;

            case 500:
                baseUrl = ApiConstants.URL_PRE_PROD.get("baseUrl");
                vehicleChannel = ApiConstants.URL_PRE_PROD.get("vehicle_channel");
                subscribeKey = ApiConstants.URL_PRE_PROD.get("subscribeKey");
                publishKey = ApiConstants.URL_PRE_PROD.get("publishKey");
                drivertripLiveChannel = ApiConstants.URL_PRE_PROD.get("trips_local_company_");
                PrivateExchange.BASE_URL = baseUrl;
                PrivateExchange.CX_VEHICLE_CHANNEL = vehicleChannel;
                PrivateExchange.DRIVER_LIVE_CHANNEL = drivertripLiveChannel;
                PrivateExchange.SUBSCRIBE_KEY = subscribeKey;
                PrivateExchange.PUBLISH_KEY = publishKey;
                saveBuildPreferences(500, baseUrl, vehicleChannel, subscribeKey, publishKey);

                break;

            case 400:
                baseUrl = ApiConstants.URL_QA.get("baseUrl");
                vehicleChannel = ApiConstants.URL_QA.get("vehicle_channel");
                subscribeKey = ApiConstants.URL_QA.get("subscribeKey");
                publishKey = ApiConstants.URL_QA.get("publishKey");
                organizationChannel = ApiConstants.URL_QA.get("organization_channel");
                drivertripLiveChannel = ApiConstants.URL_QA.get("trips_local_company_");
                PrivateExchange.BASE_URL = baseUrl;
                PrivateExchange.CX_VEHICLE_CHANNEL = vehicleChannel;
                PrivateExchange.DRIVER_LIVE_CHANNEL = drivertripLiveChannel;
                PrivateExchange.SUBSCRIBE_KEY = subscribeKey;
                PrivateExchange.PUBLISH_KEY = publishKey;
                PrivateExchange.setOrganizationChannel(organizationChannel);
                saveBuildPreferences(400, baseUrl, vehicleChannel, subscribeKey, publishKey);

                break;

            // Production is the code checkBuildType passes on every start.
            case 600:
                baseUrl = ApiConstants.URL_PRODUCTION.get("baseUrl");
                vehicleChannel = ApiConstants.URL_PRODUCTION.get("vehicle_channel");
                subscribeKey = ApiConstants.URL_PRODUCTION.get("subscribeKey");
                publishKey = ApiConstants.URL_PRODUCTION.get("publishKey");
                organizationChannel = ApiConstants.URL_PRODUCTION.get("organization_channel");
                drivertripLiveChannel = ApiConstants.URL_PRODUCTION.get("trips_local_company_");
                PrivateExchange.BASE_URL = baseUrl;
                PrivateExchange.CX_VEHICLE_CHANNEL = vehicleChannel;
                PrivateExchange.DRIVER_LIVE_CHANNEL = drivertripLiveChannel;
                PrivateExchange.SUBSCRIBE_KEY = subscribeKey;
                PrivateExchange.PUBLISH_KEY = publishKey;
                PrivateExchange.setOrganizationChannel(organizationChannel);
                saveBuildPreferences(600, baseUrl, vehicleChannel, subscribeKey, publishKey);
                break;

            // Takes the base URL exactly as typed and borrows every other value from the local
            // table. This case does not call saveBuildPreferences, so the stored build code and
            // base URL keep their earlier values.
            case 700:
                String url = customBuildUrl.getText().toString();
                vehicleChannel = ApiConstants.URL_LOCAL.get("vehicle_channel");
                subscribeKey = ApiConstants.URL_LOCAL.get("subscribeKey");
                publishKey = ApiConstants.URL_LOCAL.get("publishKey");
                organizationChannel = ApiConstants.URL_LOCAL.get("organization_channel");
                drivertripLiveChannel = ApiConstants.URL_LOCAL.get("trips_local_company_");
                PrivateExchange.BASE_URL = url;
                PrivateExchange.CX_VEHICLE_CHANNEL = vehicleChannel;
                PrivateExchange.DRIVER_LIVE_CHANNEL = drivertripLiveChannel;
                PrivateExchange.SUBSCRIBE_KEY = subscribeKey;
                PrivateExchange.PUBLISH_KEY = publishKey;
                PrivateExchange.setOrganizationChannel(organizationChannel);
                break;
        }
        // Runs for every code, handled or not, so each selection ends on Authentication.
        gotoAuthentication();
    }

    /**
     * Writes the build code, the "build selected" flag, the base URL and both keys, which the live
     * screens restore after process death. The vehicle channel is not stored.
     */
    private void saveBuildPreferences(int build, String baseUrl, String vehicleChannel,
                                      String subscribeKey, String publishKey) {
        storageUtils.setValue("pref_build",build);
        // This is the flag checkBuildType logs on the next start.
        storageUtils.setValue("pref_is_build_selected",true);
        storageUtils.setValue("pref_base_url",baseUrl);
        storageUtils.setValue("pref_subscribe_key",subscribeKey);
        storageUtils.setValue("pref_publish_key",publishKey);
    }

    /**
     * finish() removes this activity from the back stack, so pressing back on Authentication does
     * not return here.
     */
    private void gotoAuthentication() {
        startActivity(new Intent(this, Authentication.class));
        finish();
    }
}
