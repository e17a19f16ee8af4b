/*
 * Lets a user pick an image through the system document picker, then turns each chosen URI into
 * base64 data and posts it as JSON to the server's "files/base64" endpoint, reporting the result
 * through ImageUploadResult. openImageIntent only starts the picker. parseUriAndUploadImage is
 * called separately with the URIs to upload, and stores the context and callback that later steps
 * use. For each URI, the content resolver's "mime_type" decides the path: listed document types
 * are encoded from raw bytes, images are scaled and recompressed as JPEG, and each file goes out
 * in its own POST request. The fields base64Image and mimeTypeList are shared between the handlers
 * and uploadImageToCloud, and a single lazily built ProgressDialog stays on screen while each
 * request is prepared and in flight.
 */
package in.garrinix.track_and_trace.helpers;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.models.ErrorModel;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for picking images and documents through the system document picker
 * and uploading them to the server as base64 data.
 */

public class DocumentsInputHelper {
    public static Uri outputFileUri;
    /**
     * Request code passed to startActivityForResult. It is public and static so the receiving
     * result handler can match it.
     */
    public static int cameraRequestCode = 100;
    Bitmap podImageBitmap;
    String mime_type;
    ArrayList<Bitmap> bitmapList = new ArrayList<>();
    /**
     * base64Image and mimeTypeList are parallel: index i of each describes the same file in
     * uploadImageToCloud. Each handler clears both before adding, so every upload carries exactly
     * one entry.
     */
    ArrayList<String> mimeTypeList = new ArrayList<>(), base64Image = new ArrayList<>();
    Bitmap bitmap = null;
    private Activity activity;
    private Fragment fragment;
    private androidx.fragment.app.Fragment supportFragment;
    private Context context;
    private boolean isFileSupported = false;
    private ImageUploadResult callback;
    private NetworkAvailability networkAvailability;
    private String imageUrl;

/**
 * Built on the first showProgressBar call and reused for every later upload.
 */
private ProgressDialog progress;

    public DocumentsInputHelper() {
    }

    /**
     * Creates a helper that starts the picker from the given activity.
     *
     * @param activity
     * @param context

     */
    public DocumentsInputHelper(Context context, Activity activity, boolean isFileSupported) {
        // Each constructor sets only one of activity, fragment or supportFragment, and
        // openImageIntent launches from whichever is non-null.
        this.context = context;
        this.activity = activity;
        this.isFileSupported = isFileSupported;

    }

    public DocumentsInputHelper(Context context, Fragment fragment, boolean isFileSupported) {
        this.context = context;
        this.fragment = fragment;
        this.isFileSupported = isFileSupported;
    }

    public DocumentsInputHelper(Context context, androidx.fragment.app.Fragment fragment, boolean isFileSupported) {
        this.context = context;
        this.supportFragment = fragment;
        this.isFileSupported = isFileSupported;
    }

    /**
     * Opens the system document picker restricted to images and starts it from
     * the fragment, activity or support fragment this helper was created with.
     */
    public void openImageIntent()
    {
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE yields URIs that the content resolver can
        // open as streams.
        Intent getImageFromGalleryIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        getImageFromGalleryIntent.setType("*/*");
        getImageFromGalleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getImageFromGalleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]
                {
                        "image/*",
                        "image/jpeg",
                        "image/png",
                        "image/exif",
                        "image/jpg",
                        "image/gif",
                        "image/svg"
                });
        getImageFromGalleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        // Checked in the order fragment, activity, support fragment. If all three are null, as
        // after the no-argument constructor, nothing is launched.
        if(fragment!=null)
        {
            fragment.startActivityForResult(getImageFromGalleryIntent, cameraRequestCode);
        }else if(activity!=null){
            activity.startActivityForResult(getImageFromGalleryIntent, cameraRequestCode);
        }
        else if(supportFragment!=null)
        {
            supportFragment.startActivityForResult(getImageFromGalleryIntent, cameraRequestCode);
        }
    }


    //adds a copy of the intent targeted at each app that can handle it
    private List<Intent> addIntentsToList(List<Intent> list, Intent intent) {
        // Each resolved activity adds one copy of the intent pinned to its package; for example,
        // two matching apps add two intents. The given list is changed in place and also returned.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
        }
        return list;
    }
    /**
     * URIs are handled in list order, and each one that passes the type checks triggers its own
     * upload. A null or empty list does nothing. An IOException from an image stops the loop, so
     * later URIs are not processed.
     */
    public void parseUriAndUploadImage(ArrayList<Uri> uriList, Context context, ImageUploadResult callback) throws Exception
    {

        this.context = context;
        this.callback = callback;
        if(uriList != null && uriList.size() >0)
        {
            for(int i=0;i<uriList.size();i++)
            {
                Uri uri = uriList.get(i);
                if(uri!=null)
                {
                    String uriString = uri.toString();
                    if(uriString.startsWith("content://"))
                    {
                        Cursor cursor = null;
                        try {
                            cursor = context.getContentResolver().query(uri, null, null, null, null);
                            if (cursor != null && cursor.moveToFirst())
                            {
                                mime_type = cursor.getString(cursor.getColumnIndex("mime_type"));
                                // A null or empty type, or a type that matches none of the
                                // branches below, skips the URI with no callback.
                                if(mime_type!=null && !mime_type.isEmpty()){
                                    // These six document types are sent as their raw bytes.
                                    // Anything whose type contains "image/" is decoded as a bitmap
                                    // instead.
                                    if(mime_type.equalsIgnoreCase("application/pdf"))
                                    {
                                        handleOtherFiles(mime_type, uri, "");
                                    }else if(mime_type.equalsIgnoreCase("text/plain"))
                                    {
                                        handleOtherFiles(mime_type, uri, "");
                                    }
                                    else if(mime_type.equalsIgnoreCase("application/msword"))
                                    {
                                        handleOtherFiles(mime_type, uri, "");
                                    }
                                    else if(mime_type.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"))
                                    {
                                        handleOtherFiles(mime_type, uri, "");
                                    } else if(mime_type.equalsIgnoreCase("application/vnd.ms-excel"))
                                    {
                                        handleOtherFiles(mime_type, uri, "");
                                    } else if(mime_type.equalsIgnoreCase("text/csv"))
                                    {
                                        handleOtherFiles(mime_type, uri, "");
                                    }
                                    else if(mime_type.contains("image/"))
                                    {
                                        handleImages(mime_type, uri, "");
                                    }

                                }

                            }
                        } finally {
                            // Closing in finally releases the cursor even when a handler throws.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }else if(uriString.startsWith("file://"))
                    {
                        // The literal "jpeg" becomes the contentType sent to the server, and
                        // because it matches no document type the file is named "do.jpeg".
                        handleImages("jpeg", uri, "");
                    }
                }
            }
        }
    }

    /**
     * The image is forced to exactly 500x500 pixels whatever its aspect ratio, for example
     * 4000x3000 becomes 500x500, and then re-encoded as JPEG at quality 50. The scaled bitmap is
     * also kept in bitmapList and podImageBitmap.
     */
    private void handleImages(String str, Uri imageUri, String name) throws IOException {
        bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
        bitmap = Bitmap.createScaledBitmap(bitmap, 500, 500, true);
        base64Image.clear();
        base64Image.add(convertBitmapToBase64(bitmap));
        bitmapList.add(bitmap);
        podImageBitmap = bitmap;
        mimeTypeList.clear();
        mimeTypeList.add(str);
        uploadImageToCloud(name);
    }

    private void handleOtherFiles(String str, Uri imageUri, String name) throws FileNotFoundException {
        base64Image.clear();
        // openInputStream throws FileNotFoundException if the URI cannot be opened, and that
        // propagates to parseUriAndUploadImage.
        base64Image.add(convertFileToBase64(context.getContentResolver().openInputStream(imageUri)));
        // A null placeholder keeps one bitmapList entry per handled file, even for non-image
        // documents.
        bitmapList.add(null);
        mimeTypeList.clear();
        mimeTypeList.add(str);
        uploadImageToCloud(name);
    }

    // BitMap to base 64 Conversion
    private static String convertBitmapToBase64(Bitmap ppimg) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ppimg.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        // Base64.DEFAULT wraps the output with line breaks, and that wrapped string is what gets
        // sent.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    private static String convertFileToBase64(InputStream fileBytes) {
        return Base64.encodeToString(readFully(fileBytes), Base64.DEFAULT);

    }

    private static byte[] readFully(InputStream ins) {
        // Reads in 8 KB chunks until read returns -1. An IOException ends the loop and returns the
        // bytes gathered so far.
        int BUFFER_SIZE = 1024 * 8;
        byte[] buffer = new byte[BUFFER_SIZE];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int count = ins.read(buffer);
            while (count != -1) {
                baos.write(buffer, 0, count);
                count = ins.read(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    //Upload Image method to the cloud

    private void uploadImageToCloud(String name) {
        // The dialog is shown before any checks, so every early return below hides it again.
        showProgressBar();
        // Loads the base URL from preferences first, so the endpoint below does not start with an
        // empty base.
        checkUrl();
        String base_url = PrivateExchange.BASE_URL + "files/base64";
        JSONArray mainArray = new JSONArray();
        try {
            if (base64Image != null && base64Image.size() > 0) {
                // Default name for images and for any type not mapped below; for example
                // "application/msword" is renamed to "do.docx" and "text/csv" to "do.csv".
                String pdfPath = "do.jpeg";
                for (int i = 0; i < base64Image.size(); i++) {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("data", base64Image.get(i));
                    jsonObject.put("contentType", mimeTypeList.get(i));
                    if (mimeTypeList.get(i) != null) {

                        if (mimeTypeList.get(i).equalsIgnoreCase("application/pdf")) {
                            pdfPath = "do.pdf";
                        }else if (mimeTypeList.get(i).equalsIgnoreCase("application/msword")) {
                            pdfPath = "do.docx";
                        } else if (mimeTypeList.get(i).equalsIgnoreCase("text/plain")) {
                            pdfPath = "do.txt";
                        } else if (mimeTypeList.get(i).equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                            pdfPath = "do.xlsx";
                        } else if (mimeTypeList.get(i).equalsIgnoreCase("application/vnd.ms-excel")) {
                            pdfPath = "do.xls";
                        } else if (mimeTypeList.get(i).equalsIgnoreCase("text/csv")) {
                            pdfPath = "do.csv";
                        }
                    } else {
                        // A null type aborts the whole upload without calling either callback
                        // method.
                        hideProgressBar();
                        return;
                    }
                    jsonObject.put("path", pdfPath);
                    mainArray.put(jsonObject);
                }
            } else {
                // With no encoded data there is nothing to send, so the method returns without
                // calling either callback method.
                hideProgressBar();
                return;
            }
        } catch (JSONException e) {
            // If a JSON put fails, the request is still built with whatever entries were added
            // before the failure.
            e.printStackTrace();

        }
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // "success" is read as a string and compared case-insensitively to "true".
                    if (response!=null && response.getString("success").equalsIgnoreCase("true"))
                    {
                        JSONArray data = response.getJSONArray("data");
                        // When "data" holds several URLs, only the last is kept. When it is empty,
                        // imageUrl keeps its value from an earlier upload.
                        for (int i = 0; i < data.length(); i++)
                        {
                            imageUrl = data.getString(i);
                        }
                        hideProgressBar();
                        callback.onImageUploadSuccess(imageUrl, name);

                    } else {
                        // A non-success reply only closes the dialog. Neither callback method is
                        // called, and the JSON-error branch below does the same.
                        hideProgressBar();
                    }
                } catch (JSONException e) {
                  hideProgressBar();
                  e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                // NetworkErrorHandler turns the Volley error into the HTTP code and message passed
                // to the callback.
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.onImageUploadFailure(errorModel.getHttpCode(),errorModel.getErrorMessage());
            }
        },base_url,mainArray);
        // The request is always built but only queued when a network is available. Otherwise the
        // failure callback gets -1 and the localized "network unavailable" text.
        if (isNetworkConnected())
        {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);

        } else
        {
            hideProgressBar();
            callback.onImageUploadFailure(-1,context.getString(R.string.error_network_unavailable));
        }
    }

    private void showProgressBar()
    {
        try {
            // The dialog is bound to the context in use at its first creation. Later contexts
            // passed to parseUriAndUploadImage do not replace it.
            if (progress == null) {
                progress = new ProgressDialog(context);
                progress.setCanceledOnTouchOutside(false);
            }
            if (progress != null) {

                progress.setMessage(context.getResources().getString(R.string.please_wait));
                progress.show();
            }
        } catch(IllegalStateException e)
        {
            // show can throw IllegalStateException when the context can no longer host a dialog.
            // The exception is logged instead of propagating.
            PrivateExchange.getmInstance().logException(e);
        }
    }

    private void hideProgressBar() {
        try {
            // Dismissing only a showing dialog lets the many exit paths call this more than once.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();

            }
        } catch(IllegalStateException e)
        {
            PrivateExchange.getmInstance().logException(e);
        }catch (Exception e)
        {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }
    public boolean isNetworkConnected() {
        // Created lazily with whatever context this helper holds at the first call.
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        return  networkAvailability.isNetworkAvailable();
    }

    private void checkUrl()
    {
        // The "pref_base_url" value from "my_prefs" is read only while BASE_URL is empty. Once
        // BASE_URL is set, later calls leave it alone.
        if(PrivateExchange.BASE_URL.equalsIgnoreCase(""))
        {
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            PrivateExchange.setBaseUrl(storageUtils.getStringValue("pref_base_url", ""));
        }

    }

    /**
     * Results arrive on the Volley response listeners, except the no-network failure, which is
     * reported synchronously from uploadImageToCloud.
     */
    public interface ImageUploadResult
    {
        //method to be implemented when image is uploaded successfully
        void onImageUploadSuccess(String imageUrl, String name);
        //method to be implemented when Image fails to upload.
        void onImageUploadFailure(int statusCode, String message);

    }



}
