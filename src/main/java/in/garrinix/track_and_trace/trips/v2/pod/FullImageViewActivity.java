/*
 * Pages through a list of image URLs passed in the intent extras, starting at a given position,
 * and saves a chosen image to external storage. The adapter reports a download request through
 * onImageDownload, which stores the URL in selectedImageUrl and runs the permission check. If
 * write access is already granted, or the platform is below 6.0, the download starts at once;
 * otherwise the permission result re-enters the check. startFileDownload fetches the bytes with a
 * Volley GET on the shared request queue and writes them into a GarriNix folder under the external
 * storage root.
 */
package in.garrinix.track_and_trace.trips.v2.pod;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.helpers.InputStreamVolleyRequest;
import in.garrinix.track_and_trace.trips.v2.pod.adapter.ViewAllImagesAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class FullImageViewActivity extends AppCompatActivity implements ViewAllImagesAdapter.ImageListener {

    ViewPager2 viewPager;
    ViewAllImagesAdapter viewAllImagesAdapter;
    /**
     * Keeps the URL between a permission request and its result, because the result callback
     * carries no URL. Each new download request overwrites it.
     */
    String selectedImageUrl = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewallimages_activity);
        initializeWidgets();
    }

    private void initializeWidgets() {
        viewPager = findViewById(R.id.viewPager);
        Bundle bundle = getIntent().getExtras();
        ArrayList<String> images = bundle.getStringArrayList("images");
        // getInt returns 0 when no position extra is present, so the pager then opens on the first
        // image.
        int imgPos = bundle.getInt("position");
        viewAllImagesAdapter = new ViewAllImagesAdapter(this, images);
        viewPager.setAdapter(viewAllImagesAdapter);
        viewPager.setCurrentItem(imgPos);
        viewAllImagesAdapter.setImageListener(this);

    }

    /**
     * Starts the download only when storage write access is held or not needed. Otherwise it asks
     * for access and returns, leaving onRequestPermissionsResult to call back in.
     */
    private void checkAndroidVersion() {
        // Check if we're running on Android 6.0 (M) or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Either branch asks for the same permission under PERMISSION_REQUEST_GALLERY,
                // which the result callback matches on.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_GALLERY);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_GALLERY);
                }
            } else {
                startFileDownload(selectedImageUrl);
            }
        } else {
            startFileDownload(selectedImageUrl);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_GALLERY) {
            // Calling checkAndroidVersion again re-checks the grant and then downloads
            // selectedImageUrl. A denial or an empty result ends the flow with no download and no
            // message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //permission granted
                checkAndroidVersion();
            }
        }
    }

    private void startFileDownload(final String url) {
        Toast.makeText(this, "Download started.", Toast.LENGTH_SHORT).show();
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                // A null body writes nothing and shows no message.
                if (response != null) {
                    try {
                        // The name keeps its leading slash: a URL ending in /pods/a.jpg gives
                        // "/a.jpg", and File(dir, name) still places it inside dir. A URL with no
                        // slash makes substring throw, and the catch below logs that.
                        String filename = url.substring(url.lastIndexOf("/"), url.length());
                        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "GarriNix" + File.separator);
                        // The mkdirs result is ignored. If the folder cannot be made, opening the
                        // stream fails and the catch handles it.
                        dir.mkdirs();
                        File outputFile = new File(dir, filename);
                        // An existing file with the same name is truncated and overwritten.
                        FileOutputStream fos = new FileOutputStream(outputFile);
                        fos.write(response);
                        fos.close();
                        Toast.makeText(FullImageViewActivity.this, "Download complete.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts are only logged, so the user sees the start toast
                // but no completion message.
                error.printStackTrace();
            }
        }, null);
        // Downloads go through the app's shared request queue.
        // 10 s timeout with 0 retries, so a slow or failed download reaches the error listener
        // after one attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }

    @Override
    public void onImageDownload(String url) {
        this.selectedImageUrl = url;
        checkAndroidVersion();

    }

    /**
     * Request code that links the storage permission request to its result in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_GALLERY = 121;

}
