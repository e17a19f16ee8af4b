/*
 * Full-screen viewer for one POD image whose URL arrives under "url" in the intent's "bundle"
 * extra. bindViews loads the image with Glide and makes this activity the download icon's click
 * listener. A tap runs a Volley GET whose bytes are written to a fixed folder at the root of
 * external storage, named after the URL's last segment. Because that name is not made unique,
 * downloading the same URL again writes over the earlier file.
 */
package in.garrinix.track_and_trace.driver;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.helpers.InputStreamVolleyRequest;

import java.io.File;
import java.io.FileOutputStream;

public class ViewDetailPodActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Stays null when the intent has no extras or no "bundle", and becomes "" when the bundle
     * lacks the "url" key.
     */
    String url;
    private CircularProgressDrawable circularProgressDrawable;
    ImageView ivPod, ivDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_detail_pod);
        if (getIntent().getExtras() != null) {
            Bundle extraBundle = getIntent().getExtras().getBundle("bundle");
            if (extraBundle != null) {
                url = extraBundle.getString("url", "");
            }
        }
        bindViews();
    }

    private void bindViews() {
        ivDownload = (ImageView) findViewById(R.id.ivDownload);
        ivDownload.setOnClickListener(this);
        ivPod = (ImageView) findViewById(R.id.ivPod);
        Glide.with(this).load(url).into(ivPod);
    }

    @Override
    public void onClick(View view) {
        // Only the download icon is handled; other view ids do nothing.
        switch (view.getId()) {
            case R.id.ivDownload:
                startFileDownload(url);
                break;
        }
    }

    private void startFileDownload(String url) {
        Toast.makeText(this, "Download started.", Toast.LENGTH_SHORT).show();
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        if (response != null) {
                            try {
                                FileOutputStream outputStream;
                                String fileName = url.substring(url.lastIndexOf("/"), url.length());
                                File cacheDir = new File(
                                        Environment.getExternalStorageDirectory() + File.separator
                                                + "GarriNix" + File.separator
                                        );
                                // The mkdirs result is ignored; if the folder cannot be made,
                                // opening the stream fails and the catch logs it.
                                cacheDir.mkdirs();
                                File f = new File(cacheDir, fileName);
                                outputStream = new FileOutputStream(f);
                                outputStream.write(response);
                                outputStream.close();
                                // The completion toast appears only after the bytes are written
                                // and the stream is closed.
                                Toast.makeText(ViewDetailPodActivity.this, "Download complete.", Toast.LENGTH_LONG).show();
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
        // 10-second timeout and no retries. Errors are only printed, so the user sees nothing
        // beyond the start toast.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }
}
