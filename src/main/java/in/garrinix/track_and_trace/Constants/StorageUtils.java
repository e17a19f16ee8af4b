/*
 * Wraps one SharedPreferences file with typed setters that commit every write at once, and getters
 * that hand back the caller's default when a key is absent. The same file holds the session:
 * SessionRefreshHelper reads "pref_refresh_token" from it and writes "pref_token" and
 * "pref_refresh_token" back. Logout runs in two stages. removeLoginPreferences first restores the
 * base URL if needed, then sends an authenticated GET to oauth/logout on the shared queue. Only a
 * reply with success true goes on to gotoAuthentication, which clears the stored session and
 * replaces the current Activity with Authentication.
 */
package in.garrinix.track_and_trace.Constants;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.garrinix.track_and_trace.Authentication;
import in.garrinix.track_and_trace.PrivateExchange;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageUtils {

    private static final String TAG = "StorageUtils";

    private SharedPreferences mSettings;
    protected Context mContext;
    private SharedPreferences.Editor mEditor;

    /**
     * Opens the named file; with a null context neither mSettings nor mEditor is created.
     */
    public StorageUtils(Context context,String MY_PREF) {

        this.mContext = context;
        if (mContext != null) {
            mSettings = context.getSharedPreferences(MY_PREF, Activity.MODE_PRIVATE);
            mEditor = mSettings.edit();
        }
    }

    /**
     * Uses "my_prefs", the same file that checkUrl and SessionRefreshHelper's fallback open, so
     * values written here are visible there; a failure is printed and leaves the fields null.
     */
    public StorageUtils(Context context) {
        try {
            mContext = context;
            mSettings = context.getSharedPreferences("my_prefs", Activity.MODE_PRIVATE);
            mEditor = mSettings.edit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * commit writes to disk before returning, so a value set here can be read back straight away,
     * even by another instance on the same file; any exception is printed, not rethrown.
     */
    public void setValue(String mkey, String mValue) {
        try {
            mEditor.putString(mkey, mValue);
            mEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setValue(String mkey, int mValue) {
        try {
            mEditor.putInt(mkey, mValue);
            mEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A double is kept as its string form, so 2.5 is stored as "2.5" and must be read with
     * getStringValue and parsed.
     */
    public void setValue(String mkey, double mValue) {
        try {
            setValue(mkey, Double.toString(mValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setValue(String mkey, long mValue) {
        try {
            mEditor.putLong(mkey, mValue);
            mEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setValue(String mkey, boolean mValue) {
        try {
            mEditor.putBoolean(mkey, mValue);
            mEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setValue(String mkey, Set<String> mValue) {
        try {
            mEditor.putStringSet(mkey, mValue);
            mEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The getters have no guard, so they rely on a constructor having created mSettings.
     */
    public String getStringValue(String mkey, String defaultValue) {
        return mSettings.getString(mkey, defaultValue);
    }

    public int getIntValue(String mkey, int defaultValue) {
        return mSettings.getInt(mkey, defaultValue);
    }

    public long getLongValue(String mkey, long defaultValue) {
        return mSettings.getLong(mkey, defaultValue);
    }

    public boolean getBooleanValue(String mkey, boolean defaultValue) {
        return mSettings.getBoolean(mkey, defaultValue);
    }

    public Set<String> getSetValue (String mkey, Set<String> defaultValue) {
        return mSettings.getStringSet(mkey, defaultValue);
    }

    /**
     * Removing a key that is absent leaves the file as it was.
     */
    public void removeValue(String mkey) {
        if (mEditor != null)
            mEditor.remove(mkey).commit();
    }

    public void removeLoginPreferences() {
        // Runs first because the logout URL is built from BASE_URL.
        checkUrl();
        String url = PrivateExchange.BASE_URL + "oauth/logout";
        JsonObjectRequest mJsonRequest = PrivateExchange.getmInstance()
                .GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing "success" field throws JSONException and ends in the same
                            // toast as false; in both cases the stored login stays.
                            boolean success = response.getBoolean("success");
                            if (success)  {
                                gotoAuthentication();
                            } else {
                                Toast.makeText(mContext, "Logout failed", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mContext, "Logout failed", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors only show a toast, and the user stays logged
                        // in.
                        Toast.makeText(mContext, "Logout failed", Toast.LENGTH_SHORT).show();
                    }
                }, url);
            PrivateExchange.getmInstance().getmRequestQueue().add(mJsonRequest);
    }

    private void checkUrl() {
        // The base URL is restored from "pref_base_url" only when the static value is empty.
        // gotoAuthentication never removes that key, so it survives logout.
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils utils = new StorageUtils(mContext, "my_prefs");
            String baseUrl = utils.getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(baseUrl);
        }
    }

    public void gotoAuthentication() {
        // Each removal is only staged on the editor; the single commit at the end writes all of
        // them together.
        mEditor.remove("pref_token");
        mEditor.remove("pref_enrolment_type");
        mEditor.remove("pref_permission");
        mEditor.remove("pref_user_fistname");
        mEditor.remove("pref_user_lastname");
        mEditor.remove("pref_user_designation");
        mEditor.remove("pref_username");
        mEditor.remove("pref_password");
        mEditor.remove("pref_refresh_token");
        mEditor.remove("pref_organization_id");
        mEditor.remove("pref_user_parent_parent_id");
        mEditor.remove("pref_user_parent_clientcode");
        mEditor.remove("pref_user_parent_id");
        mEditor.remove("pref_user_parent_name");
        mEditor.remove("pref_user_parent_org_id");
        mEditor.remove("pref_parent_organization_id");
        mEditor.remove("pref_mobile_number");
        mEditor.remove("pref_is_otp_requested");
        mEditor.remove("pref_is_otp_submitted");
        // Clears the in-memory session in PrivateExchange as well, so requests built afterwards do
        // not reuse the old token.
        PrivateExchange.getmInstance().setmOrganizationId(null);
        PrivateExchange.getmInstance().setmAccessToken("");
        mEditor.remove("pref_member_organization");
        mEditor.commit();
        // mContext is cast to Activity, so this needs an Activity context; that Activity is
        // finished and the login screen started in its place.
        Intent  mIntent = new Intent(mContext, Authentication.class);
        ((Activity)mContext).finish();
        mContext.startActivity(mIntent);
    }
}
