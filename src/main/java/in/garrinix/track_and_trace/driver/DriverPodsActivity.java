/*
 * Shows the proof-of-delivery images of a trip passed in the launching intent, as a two-column
 * grid, along with the driver's rating, comments and expenses. Tapping a tile makes the adapter
 * call onClickPod, which opens a dialog with the image and a download icon. A download is a Volley
 * GET whose bytes go to decodeFileName, which splits the URL's last path segment into base name
 * and extension. getImageFile then creates a unique file in the app's external pictures folder and
 * stores its path in currentImagePath, which decodeFileName reads right after, so that call must
 * come before the write.
 */
package in.garrinix.track_and_trace.driver;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.driver.adapter.DriverPodsAdapter;
import in.garrinix.track_and_trace.helpers.InputStreamVolleyRequest;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.trips.model.TrackSourceIds;
import in.garrinix.track_and_trace.utils.CurrencyShortener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DriverPodsActivity extends AppCompatActivity implements DriverPodsAdapter.ClickPods {

    RecyclerView recycleViewDriverPods;
    /**
     * Flattened list of image URLs from all track sources; the adapter receives this same list
     * object, so clearing and refilling it changes what the grid reads.
     */
    private ArrayList<String> driverPods = new ArrayList<>();
    /**
     * Stays null when the intent has no "bundle" extra or no "trip" key, in which case formPods
     * never runs and the grid and text fields stay empty.
     */
    private Trip tripDevice;
    private DriverPodsAdapter driverPodsAdapter;
    private RatingBar ratingBar;
    private TextView tvComments;
    private TextView tvDriverExpense;
    /**
     * Path of the most recently created download file, written by getImageFile and read by
     * decodeFileName straight afterwards.
     */
    String currentImagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_pods);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("PODs");
        setSupportActionBar(toolbar);
        // The action bar is only set by the line above, but it is still null-checked before the up
        // arrow is enabled.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initizer();
    }

    private void initizer() {
        recycleViewDriverPods = findViewById(R.id.recycleViewDriverPods);
        ratingBar = findViewById(R.id.driverRating);
        tvComments = findViewById(R.id.tvComments);
        tvDriverExpense = findViewById(R.id.tvDriverExpense);
        // Two columns, so POD images show side by side.
        recycleViewDriverPods.setLayoutManager(new GridLayoutManager(this, 2));
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null && bundle.containsKey("trip")) {
            tripDevice = (Trip) bundle.getSerializable("trip");
            formPods();
        }
    }

    /**
     * Rebuilds the POD list from every track source, then fills the rating, comments and expense
     * views from a single chosen source.
     */
    private void formPods() {
        // A null trip or a null or empty source list leaves the screen untouched.
        if (tripDevice != null && tripDevice.getTrackSourceIds() != null && tripDevice.getTrackSourceIds().size() > 0) {
            driverPods.clear();
            // Rating, comments and expenses are taken from the last source that has PODs
            Integer trackRepPosition = 0;
            for (int i = 0; i < tripDevice.getTrackSourceIds().size(); i++) {
                TrackSourceIds trackSourceIds = tripDevice.getTrackSourceIds().get(i);
                // A source whose POD list is null is skipped entirely, signature included; an
                // empty but non-null list still adds its signature.
                if (trackSourceIds.getDriverPods() != null) {
                    driverPods.addAll(trackSourceIds.getDriverPods());
                    if (trackSourceIds.getDriverSignature() != null) {
                        // Inserting at index 0 of the whole list puts each later signature ahead
                        // of everything before it: signatures S1, S2 with PODs P1, Q1 give [S1,
                        // P1] after the first source and [S2, S1, P1, Q1] after the second.
                        driverPods.add(0, trackSourceIds.getDriverSignature());
                    }
                    if (trackSourceIds.getDriverPods().size() > 0) {
                        trackRepPosition = i;
                    }
                }
            }
            // A fresh adapter is attached on each call, with this activity as the tap callback.
            driverPodsAdapter = new DriverPodsAdapter(this, driverPods, this);
            recycleViewDriverPods.setAdapter(driverPodsAdapter);
            if (tripDevice.getTrackSourceIds().get(trackRepPosition).getDriverRating() != null) {
                ratingBar.setRating(tripDevice.getTrackSourceIds().get(trackRepPosition).getDriverRating());
            }
            if (tripDevice.getTrackSourceIds().get(trackRepPosition).getDriverComments() != null) {
                tvComments.setText(tripDevice.getTrackSourceIds().get(trackRepPosition).getDriverComments());
            }
            if (tripDevice.getTrackSourceIds().get(trackRepPosition).getDriverExpenses() != null) {
                // Concatenating with an empty string turns the formatted currency into text for
                // setText.
                tvDriverExpense.setText("" + new CurrencyShortener().currencyFormat(tripDevice.getTrackSourceIds().get(trackRepPosition).getDriverExpenses().doubleValue()));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button; the call still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the adapter with the tapped tile's URL; a new dialog view is inflated on every
     * tap, and the same URL feeds both Glide and the download icon, which leaves the dialog open.
     */
    @Override
    public void onClickPod(String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.view_detail_pod,null);
        builder.setView(view);
        ImageView ivPodImage = view.findViewById(R.id.ivPod);
        Glide.with(this).load(url).into(ivPodImage);
        ImageView ivDownload = view.findViewById(R.id.ivDownload);
        ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFileDownload(url);
            }
        });
        AlertDialog alertDialog = builder.create();
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    // Splits the name into base name and extension, then writes the bytes to a new picture file
    private void decodeFileName(String name, byte[] response) {
        String fileName;
        String fileExtension;
        // "pod.jpg" gives base "pod" and extension "jpg"; "scan" gives base "scan" and an empty
        // extension; ".png" gives an empty base and, because i is 0 and not above it, an empty
        // extension as well.
        int i = name.lastIndexOf('.');
        if (i == -1) {
            fileName = name;
        } else {
            fileName = name.substring(0, i);
        }
        if (i > 0) {
            fileExtension = name.substring(i + 1);
        } else {
            fileExtension = "";
        }
        try {
            // This must run before the stream opens, because it sets currentImagePath.
            // createTempFile adds a random part to the name, so earlier downloads are never
            // overwritten. A base shorter than three characters is padded with underscores.
            getImageFile(fileName, fileExtension);
            // Any failure in creating or writing the file lands in the catch below, where it is
            // only printed and no dialog appears.
            FileOutputStream fos = new FileOutputStream(currentImagePath);
            fos.write(response);
            fos.close();
            showMessage("Download Info", "Image downloaded in " + currentImagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog whose single Ok button dismisses it; an exception while building or showing
     * it is printed rather than thrown.
     */
    private void showMessage(String title, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setTitle(title);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File getImageFile(String imageName, String extension) throws IOException {
        // App-specific pictures folder on external storage; it is created when it is not already a
        // directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!storageDir.isDirectory()) {
            storageDir.mkdir();
        }
        String prefix = imageName;
        // File.createTempFile throws IllegalArgumentException for a prefix shorter than three
        // characters, so "ab" becomes "ab_" and an empty name becomes "___".
        while (prefix.length() < 3) {
            prefix += "_";
        }
        // The suffix is always a dot plus the extension, so an empty extension leaves the file
        // name ending in a dot.
        File image = File.createTempFile(prefix, "." + extension, storageDir);
        currentImagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Shows a toast, then fetches the URL's raw bytes and hands them to decodeFileName together
     * with the text after the last slash.
     */
    private void startFileDownload(String url) {
        Toast.makeText(this, "Download started.", Toast.LENGTH_SHORT).show();
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        if (response != null) {
                            try {
                                int startIndex = url.lastIndexOf("/");
                                if (startIndex > 0) {
                                    String fileName = url.substring(startIndex + 1, url.length());
                                    decodeFileName(fileName, response);
                                }
                            } catch (Exception e) {
                                Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }, null);

        // Downloads go through the app's shared request queue.
        // 10-second timeout with zero retries, so there is a single attempt. Errors are only
        // printed.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }
}
