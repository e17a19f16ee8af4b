/*
 * Collects a list of mobile numbers or e-mail addresses and sends a trip link to them. The
 * launching intent supplies "type", which picks SMS or e-mail mode, and "url", the link to share.
 * Each entry confirmed with the add button is validated and, if valid, placed at the top of a
 * two-column list. The send menu item then builds a JSON body with the url and all entries and
 * passes it to ShareTripHelper. Success or failure comes back through callbacks that show a dialog
 * whose OK button closes the screen.
 */
package in.garrinix.track_and_trace.trips;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.adapter.ShareViaAdapter;
import in.garrinix.track_and_trace.trips.helper.ShareTripHelper;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareVia extends AppCompatActivity implements ShareViaAdapter.PhoneListCallBack, ShareTripHelper.ShareTripCallback {

    Toolbar toolbar;
    /**
     * Share mode read from the intent. Only "sms" and "email", in any case, change behavior; with
     * any other value, add does nothing and send only shows the empty-list error.
     */
    String type = "";
    /**
     * Link sent to every recipient; stays empty if the intent omits it.
     */
    String url = "";
    EditText et_content;
    TextInputLayout til_input;
    ImageButton iv_addEmail;
    ShareViaAdapter shareViaAdapter;
    /**
     * Recipients in display order, newest first. The list is shared with the adapter by reference
     * and is not checked for duplicates.
     */
    ArrayList<String> stringArrayList;
    RecyclerView recyclerViewList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharevia);
        initializeWidgets();
    }

    private void initializeWidgets() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Share Via");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The launching intent must carry extras, since containsKey is called on the bundle
        // directly.
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("type")) {

            type = bundle.getString("type");
        }
        if (bundle.containsKey("url")) {
            url = bundle.getString("url");
        }
        iv_addEmail = findViewById(R.id.iv_addEmail);
        et_content = findViewById(R.id.et_content);
        til_input = findViewById(R.id.til_input);
        recyclerViewList = findViewById(R.id.recyclerViewList);
        GridLayoutManager layoutManager =
                new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        recyclerViewList.setLayoutManager(layoutManager);

        stringArrayList = new ArrayList<>();
        shareViaAdapter = new ShareViaAdapter(this, stringArrayList);
        recyclerViewList.setAdapter(shareViaAdapter);
        shareViaAdapter.setPhoneListCallBack(this);
        shareViaAdapter.notifyDataSetChanged();

        // The mode sets the keyboard and the hint: a phone pad for sms, an e-mail keyboard for
        // email.
        if (type.equalsIgnoreCase("sms")) {
            et_content.setInputType(InputType.TYPE_CLASS_PHONE);
            til_input.setHint("Mobile Number");
        } else if (type.equalsIgnoreCase("email")) {
            et_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            til_input.setHint("E-mail id");
        }
        iv_addEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                        // Reads the field and passes it to the validator for the current mode; an
                        // invalid entry stays in the field.
                        String content = et_content.getText().toString();
                        if (type.equalsIgnoreCase("sms")) {
                            validateMobileAndAdd(content);
                        } else if (type.equalsIgnoreCase("email")) {
                            validateEmailAndAdd(content);
                        }
            }
        });
    }
    private void setAddTextChangeListener(){
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = et_content.getText().toString();
                if (type.equalsIgnoreCase("sms")) {
                    validateMobileAndAdd(content);
                } else if (type.equalsIgnoreCase("email")) {
                    validateEmailAndAdd(content);
                }

            }
        });
    }

    /**
     * A valid number goes to the top of the list and clears the field. When the number is invalid,
     * an error shows only if the text is exactly 10 characters long; shorter or longer input
     * clears any error instead.
     */
    private void validateMobileAndAdd(String content) {
        if (ValidationUtils.isValidMobileNumber(content)) {
            //add to list
            stringArrayList.add(0, content);
            shareViaAdapter.notifyItemInserted(0);
            et_content.setText("");
        } else {
            if (content.length() == 10) {
                et_content.setError("Enter Valid mobile number");
            } else {
                et_content.setError(null);
            }

        }
    }

    /**
     * A valid address goes to the top of the list and clears the field. Any non-empty invalid text
     * gets an error, while empty text gets none and leaves an earlier error in place.
     */
    private void validateEmailAndAdd(String content) {
        if (ValidationUtils.isValidEmailId(content)) {

            //add to list
            stringArrayList.add(0, content);
            shareViaAdapter.notifyItemInserted(0);
            et_content.setText("");
        } else {
            if (!content.equalsIgnoreCase("")) {

                et_content.setError("Enter Valid E-mail Id");
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

        } else if (item.getItemId() == R.id.menu_send) {

            Log.e("size", String.valueOf(stringArrayList.size()));
            // With at least one entry, a custom event is logged and the body is sent for the
            // current mode. With none, an error is set on the input field, using the e-mail text
            // for every mode other than sms.
            if (stringArrayList.size() > 0) {
                if (type.equalsIgnoreCase("sms")) {
                    PrivateExchange.getmInstance().logCustom("Trip ShareVia SMS");
                    sendSms();
                } else if (type.equalsIgnoreCase("email")) {
                    PrivateExchange.getmInstance().logCustom("Trip ShareVia Email");
                    sendEmail();
                }

            } else {
                if (type.equalsIgnoreCase("sms")) {
                    et_content.setError("Number can't be empty");
                } else {
                    et_content.setError("Email can't be empty");
                }
            }

        }
        // The event always goes on to the superclass, including after Up and send.
        return super.onOptionsItemSelected(item);
    }

    private void sendEmail() {
        JSONObject jsonObject = new JSONObject();
        try {
            Gson gson = new GsonBuilder().create();
            // Gson turns the list into JSON array text, which is parsed back into a JSONArray so
            // it nests as a real array; two entries give {"url": ..., "emailAddress": [first,
            // second]}.
            String emailAddress = gson.toJson(stringArrayList);
            jsonObject.put("url", url);
            jsonObject.put("emailAddress", new JSONArray(emailAddress));
            Log.e("send link:email", jsonObject.toString());
            ShareTripHelper helper = new ShareTripHelper(this, this);
            // The mode string is passed along with the body, and results return through
            // onTripShareSuccess or onFailTripShare.
            helper.sendtrip(jsonObject, type);

        } catch (JSONException e) {
            // A JSONException only prints a trace, so nothing is sent and no message is shown.
            e.printStackTrace();

        }

    }

    private void sendSms() {
        JSONObject jsonObject = new JSONObject();
        try {
            Gson gson = new GsonBuilder().create();
            String phoneNumber = gson.toJson(stringArrayList);
            jsonObject.put("url", url);

            // Same shape as the e-mail body, but the array goes under "phoneNumber".
            jsonObject.put("phoneNumber", new JSONArray(phoneNumber));
            Log.e("send link:email", jsonObject.toString());
            ShareTripHelper helper = new ShareTripHelper(this, this);
            helper.sendtrip(jsonObject, type);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPhoneRemoved(int position) {

        // A position outside the list is ignored. A removal refreshes the whole adapter rather
        // than one row.
        if (position > -1 && stringArrayList.size() > position) {

            stringArrayList.remove(position);
            shareViaAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the send item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onTripShareSuccess(JSONObject jsonObject) {
        Log.e("trip Share", "success");
        PrivateExchange.getmInstance().logCustom("Trip was Shared");
        // Success reuses the message dialog, so the screen closes once the user taps OK.
        showErrorMessage("Trip  was shared successfully");
    }

    @Override
    public void onFailTripShare(String error_message) {
        Log.e("trip Share", "Failure");
        // The error text is shown as received. Acknowledging it also closes the screen, which
        // discards the entered list.
        showErrorMessage(error_message);
        PrivateExchange.getmInstance().logCustom("Trip sharing failure due to "+error_message);
    }
    private void showErrorMessage(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message);
        builder.setTitle("Trip Share");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Finishing here ends the activity after either outcome, once the dialog is
                // acknowledged.
                ShareVia.this.finish();
            }
        });
        builder.show();

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View dialoglayout = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomSheetDialog.setContentView(dialoglayout);
        TextView tvTitle = dialoglayout.findViewById(R.id.tvTitle);
        tvTitle.setText("Trip Share");
        TextView tvMessage = dialoglayout.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        Button btnSubmit = dialoglayout.findViewById(R.id.btnSubmit);
        Button btnCancel = dialoglayout.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);
        btnSubmit.setVisibility(View.VISIBLE);
        btnSubmit.setText("Ok");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.setCancelable(false);
    }
}
