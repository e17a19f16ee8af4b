/*
 * Shows the user's profile in a form that starts read-only and switches into an edit mode.
 * onCreate rebuilds a Self from the JSON string stored under "pref_self_string" in the "my_prefs"
 * StorageUtils store, then asks ProfileEditInterface for fresh data; onSuccess replaces self with
 * the reply's "data" object and fills the fields through setData. The edit button's label ("Edit"
 * or "Save") is the only record of the mode. Every way out of edit mode (the Save button, the back
 * arrow, the system back press) goes through profileView, which locks the fields and then calls
 * checkData to copy them into self and send it. While editing, tapping the photo goes through a
 * storage-permission check to an image picker, and the uploaded image's URL is set on self.
 */
package in.garrinix.track_and_trace;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.helpers.DataHelper;
import in.garrinix.track_and_trace.helpers.DocumentsInputHelper;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.helpers.ProfileEditInterface;
import in.garrinix.track_and_trace.models.Address;
import in.garrinix.track_and_trace.models.Self;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONObject;

public class ProfileActivity extends BaseActivity implements ProfileEditInterface.editAction, DocumentsInputHelper.ImageUploadResult {
    /**
     * organization and primaryUser are bound but never enabled by the edit toggle; primaryUser
     * only displays the primary number.
     */
    EditText firstName, lastName, email, panNumber, organization, primaryUser, line1, line2, landMark, localityText, city, state, pincode;
    TextView editButton, editProfile;
    ImageView backButton, profileImage;
    FloatingActionButton changeProfilePic;
    private StorageUtils storageUtils;
    /**
     * Holds the cached profile JSON; stays null when the stored string is missing or cannot be
     * parsed.
     */
    private JSONObject obj;
    /**
     * The profile model that setData reads and checkData writes; onSuccess replaces it with the
     * server copy.
     */
    private Self self;

    /**
     * Request code shared by checkAndroidVersion and onRequestPermissionsResult to match the
     * permission answer.
     */
    private static final int PERMISSION_REQUEST_GALLERY = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_view_profile);
        if (storageUtils == null)
            storageUtils = new StorageUtils(this, "my_prefs");
        bindViews();
        bindListners();
        // getStringValue is given null as its default, so a missing or malformed cached value
        // lands in the catch block and leaves obj null.
        try {
            String data = storageUtils.getStringValue("pref_self_string", null);
            obj = new JSONObject(data);
        } catch (Throwable t) {
            Log.e("My App", "Could not parse malformed JSON: \"" + self + "\"");
        }
        // The "{}" fallback makes self a non-null Self with unset fields even when nothing was
        // cached, so later setters do not hit a null self.
        self = new Gson().fromJson(obj != null ? obj.toString() : "{}", Self.class);
        // Triggers a fetch of the current profile; the fields are filled from that result in
        // onSuccess, not from the cached copy here.
        new ProfileEditInterface(this, ProfileActivity.this).ongetData();
    }

    private void bindListners() {
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's own label is the mode flag: "edit" (any case) means read-only, so a
                // click unlocks the fields; any other label means the form is being edited, and
                // the click saves through profileView.
                if (editButton.getText().toString().equalsIgnoreCase("edit")) {
                    editButton.setText("Save");
                    editProfile.setText("Edit Profile");
                    changeProfilePic.show();
                    firstName.setEnabled(true);
                    lastName.setEnabled(true);
                    email.setEnabled(true);
                    panNumber.setEnabled(true);
                    line1.setEnabled(true);
                    line2.setEnabled(true);
                    localityText.setEnabled(true);
                    landMark.setEnabled(true);
                    city.setEnabled(true);
                    state.setEnabled(true);
                    pincode.setEnabled(true);
                    // The photo is enabled and clickable only in edit mode, so its click listener
                    // can reach checkAndroidVersion only while editing.
                    profileImage.setEnabled(true);
                    profileImage.setClickable(true);
                } else {
                    profileView();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode the back arrow saves and returns to read-only instead of closing
                // the screen.
                if (editButton.getText().toString().equalsIgnoreCase("save")) {
                    profileView();
                } else {
                    finish();
                }
            }
        });
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndroidVersion();
            }
        });
    }

    /**
     * Only first and last name are required: an empty one gets an error and blocks sending, but
     * the other fields are still copied into self. Example: first "Ann", last "" updates self's
     * first name, email and PAN, marks lastName, and sends nothing. Address fields are written
     * only if self already has an Address, so address edits are dropped when it has none.
     */
    private void checkData() {
        boolean firstNameValid = true;
        boolean lastNameValid = true;
        if (!firstName.getText().toString().equalsIgnoreCase("")) {
            self.setFirstName(firstName.getText().toString());
        } else {
            firstNameValid = false;
            firstName.setError("First Name Required");
        }
        if (!lastName.getText().toString().equalsIgnoreCase("")) {
            self.setLastName(lastName.getText().toString());
        } else {
            lastNameValid = false;
            lastName.setError("Last Name Required");
        }
        self.setEmailAddress(email.getText().toString());
        self.setPanNumber(panNumber.getText().toString());
        if (self.getAddress() != null) {
            self.getAddress().setLine1(line1.getText().toString());
            self.getAddress().setLine2(line2.getText().toString());
            self.getAddress().setLandmark(landMark.getText().toString());
            self.getAddress().setLocality(localityText.getText().toString());
            self.getAddress().setCity(city.getText().toString());
            self.getAddress().setState(state.getText().toString());
            self.getAddress().setPincode(pincode.getText().toString());
        }
        if(firstNameValid&&lastNameValid)
        new ProfileEditInterface(this, ProfileActivity.this).onEditData(self);
    }

    /**
     * From API 23 the read permission must be granted at runtime. When it is missing, a request
     * goes out and the answer comes back in onRequestPermissionsResult. The rationale branch names
     * READ_EXTERNAL_STORAGE directly, while the other branch uses DataHelper.getReadPermission().
     * Older versions and granted permissions open the picker at once.
     */
    private void checkAndroidVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (ContextCompat.checkSelfPermission(this, DataHelper.getReadPermission())
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        DataHelper.getReadPermission())) {
                    requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST_GALLERY);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{DataHelper.getReadPermission()},
                            PERMISSION_REQUEST_GALLERY);
                }
            } else
                getGallery();
        else
            getGallery();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first grant result is checked; a denial or an empty result does nothing.
        switch (requestCode) {
            case PERMISSION_REQUEST_GALLERY: {
                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getGallery();
                }
                return;
            }
        }
    }

    private void getGallery() {
        new DocumentsInputHelper(this, this, true).openImageIntent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            // Only successful results with DocumentsInputHelper's request code are handled;
            // everything else just reaches super.
            if (requestCode == DocumentsInputHelper.cameraRequestCode && resultCode == Activity.RESULT_OK) {

                // A single URI in data is used as is; otherwise every clip item is collected; when
                // data carries neither, DocumentsInputHelper.outputFileUri is used instead.
                boolean isCamera = (data != null && data.getData() != null);

                ArrayList<Uri> listUri = new ArrayList<>();

                if (isCamera) listUri.add((data == null ? null : data.getData()));
                else if (data != null && data.getClipData() != null) {

                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {

                        listUri.add(data.getClipData().getItemAt(i).getUri());
                    }

                } else {
                    listUri.add(DocumentsInputHelper.outputFileUri);
                }
                // The upload result returns through the ImageUploadResult callbacks on this
                // activity.
                new DocumentsInputHelper().parseUriAndUploadImage(listUri, this, this);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a caught exception, because the catches do not return.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Each field is overwritten only when its value is non-null, so a missing value leaves
     * whatever the field already shows. The image loads only for an exact lowercase ".jpeg",
     * ".png" or ".jpg" ending, so a name ending ".PNG" is not shown.
     */
    private void setData() {
        if (self != null) {

            if (self.getFirstName() != null)
                firstName.setText(self.getFirstName());
            if (self.getLastName() != null)
                lastName.setText(self.getLastName());
            if (self.getEmailAddress() != null)
                email.setText(self.getEmailAddress());
            if (self.getPanNumber() != null)
                panNumber.setText(self.getPanNumber());
            if (self.getPrimaryNumber() != null)
                primaryUser.setText(self.getPrimaryNumber());
            if (self.getImage() != null) {
                String img = self.getImage();
                // Takes the text from the last dot to the end, e.g. "pic.photo.jpg" gives ".jpg".
                String ext = img.subSequence(img.lastIndexOf("."), img.length()).toString();
                if (ext.equals(".jpeg") || ext.equals(".png") || ext.equals(".jpg"))
                    Glide.with(this)
                            .load(img)
                            .centerCrop()
                            .into(profileImage);
            }

            if (self.getAddress() != null) {
                Address address = self.getAddress();
                if (address.getLine1() != null)
                    line1.setText(address.getLine1());
                if (address.getLine2() != null)
                    line2.setText(address.getLine2());
                if (address.getLocality() != null)
                    localityText.setText(address.getLocality());
                if (address.getLandmark() != null)
                    landMark.setText(address.getLandmark());
                if (address.getCity() != null)
                    city.setText(address.getCity());
                if (address.getState() != null)
                    state.setText(address.getState());
                if (address.getPincode() != null)
                    pincode.setText(address.getPincode());

            }
        }
    }

    /**
     * Must run before bindListners, which uses these fields. It also sets up the read-only state
     * that profileView restores.
     */
    private void bindViews() {
        firstName = findViewById(R.id.firstName);
        lastName = findViewById(R.id.lastName);
        email = findViewById(R.id.email);
        panNumber = findViewById(R.id.panNumber);
        organization = findViewById(R.id.organization);
        primaryUser = findViewById(R.id.primaryUser);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        landMark = findViewById(R.id.landMark);
        localityText = findViewById(R.id.localityText);
        city = findViewById(R.id.city);
        state = findViewById(R.id.state);
        pincode = findViewById(R.id.pincode);
        editButton = findViewById(R.id.editButton);
        editProfile = findViewById(R.id.profileView);
        backButton = findViewById(R.id.backButton);
        profileImage = findViewById(R.id.profileImage);
        changeProfilePic = findViewById(R.id.changeProfilePic);
        firstName.setEnabled(false);
        lastName.setEnabled(false);
        email.setEnabled(false);
        panNumber.setEnabled(false);
        line1.setEnabled(false);
        line2.setEnabled(false);
        localityText.setEnabled(false);
        landMark.setEnabled(false);
        city.setEnabled(false);
        state.setEnabled(false);
        pincode.setEnabled(false);
        changeProfilePic.hide();
        profileImage.setClickable(false);
        profileImage.setEnabled(false);
    }

    @Override
    public void onEditSuccess(JSONObject obj) {
        // Ignores the reply body and redisplays self, which already holds the edits that were
        // sent.
        setData();
        PrivateExchange.getmInstance().logCustom("Profile editing saved");
    }

    @Override
    public void onEditFailure(int errorCode, String errormessage) {
        NetworkErrorHandler.handleErrorMessage(errorCode, errormessage, this);
        PrivateExchange.getmInstance().logCustom("Profile Edit Filed due to "+errormessage);

    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        NetworkErrorHandler.handleErrorMessage(errorCode, errorMessage, this);
    }

    @Override
    public void onSuccess(JSONObject obj) {
        try {
            // If "data" is missing or cannot be parsed, self keeps its earlier value and setData
            // still redisplays it.
            self = new Gson().fromJson(obj.getJSONObject("data").toString(), Self.class);
            Log.d("My App", obj.toString());

        } catch (Throwable t) {
            Log.e("My App", "Could not parse malformed JSON: \"" + self + "\"");
        }
        setData();
    }

    @Override
    public void onImageUploadSuccess(String url, String imageName) {
        // The new URL is stored only in self locally; it goes to the server with the next
        // onEditData call from checkData.
        self.setImage(url);
        String ext = url.subSequence(url.lastIndexOf("."), url.length()).toString();
        if (ext.equals(".jpeg") || ext.equals(".png") || ext.equals(".jpg"))
            Glide.with(this)
                    .load(url)
                    .centerCrop()
                    .into(profileImage);
    }

    @Override
    public void onImageUploadFailure(int errorCode, String errorMessage) {
        NetworkErrorHandler.handleErrorMessage(errorCode, errorMessage, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses requests on the Glide manager tied to the application context, not only on this
        // activity's loads.
        Glide.with(getApplicationContext()).pauseRequests();
    }

    @Override
    public void onBackPressed() {
        // The system back press mirrors the back arrow: it saves out of edit mode first and closes
        // the screen only when the form is read-only.
        if (editButton.getText().toString().equalsIgnoreCase("save")) {
            profileView();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Locks the form before calling checkData, so every exit from edit mode attempts a save, even
     * when validation then blocks sending.
     */
    private void profileView(){
        editButton.setText("Edit");
        editProfile.setText("Profile");
        changeProfilePic.hide();
        firstName.setEnabled(false);
        lastName.setEnabled(false);
        email.setEnabled(false);
        panNumber.setEnabled(false);
        line1.setEnabled(false);
        line2.setEnabled(false);
        localityText.setEnabled(false);
        landMark.setEnabled(false);
        city.setEnabled(false);
        state.setEnabled(false);
        pincode.setEnabled(false);
        profileImage.setEnabled(false);
        profileImage.setClickable(false);
        checkData();
    }
}
