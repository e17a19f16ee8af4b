/*
 * Drives the profile screen after a real login: it reads the seeded admin's record, opens the
 * profile from the settings tab, and checks what is shown, which edits reach the store, and how a
 * picked photo is uploaded and linked to the user. setUp keeps the user record from before the
 * test, and restore writes the four fields the tests touch back from it and deletes any files the
 * user owns, so tests can run in any order against the one shared store. The home activity belongs
 * to the test instance, so a second openProfile in one test reuses the same login.
 */
package in.garrinix.track_and_trace;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.List;

import stubs.backend.Store;

/** The profile screen: view, edit and save, photo upload, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The seeded admin's phone number: it is the login, the username the record is looked up by,
     * and the value shown in the primary user field.
     */
    private static final String ADMIN = "9876543210";
    private Store store;
    private String userId;
    /**
     * The user record fetched in setUp; restore reads only firstName, lastName, address and image
     * from it.
     */
    private JSONObject saved;

    @Before
    public void setUp() throws Exception {
        store = TestSupport.backend().store();
        // The id is looked up by username rather than written in, so the tests follow whatever id
        // the seeded record carries.
        userId = store.findBy("users", "username", ADMIN).getString("_id");
        saved = store.find("users", userId);
    }

    @After
    public void restore() throws Exception {
        JSONObject back = new JSONObject();
        for (String field : new String[]{"firstName", "lastName", "address", "image"})
            back.put(field, saved.has(field) ? saved.get(field) : JSONObject.NULL);
        store.update("users", userId, back);
        // Files are matched by owner id, so every upload made during the test is removed, however
        // many there were.
        for (JSONObject file : store.list("files", f -> userId.equals(f.optString("userId"))))
            store.remove("files", file.optString("_id"));
    }

    /**
     * Logged-in home screen, set on first use by openProfile; JUnit gives each test a new
     * instance, so each test logs in once.
     */
    private BottomSheetNavigationActivity home;

    /** Settings, then its profile row. */
    private ProfileActivity openProfile() {
        if (home == null)
            home = TestSupport.login(ADMIN);
        // Reaches the profile the way a user does: the settings tab first, then a click on its
        // profile row.
        SettingsTest.settings(home).findViewById(R.id.profile_layout).performClick();
        // next fails the test if the row started anything other than ProfileActivity.
        ProfileActivity profile = TestSupport.next(home, ProfileActivity.class);
        // A non-empty city is taken as the sign that the server's answer is on screen, so the wait
        // depends on the seeded user having a city.
        idleUntil(() -> text(profile, R.id.city).length() > 0);
        return profile;
    }

    /**
     * Works for any TextView, EditText and Button included; the cast fails if the id belongs to
     * another kind of view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no focus change or key events.
     */
    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    @Test
    public void showsTheProfileFromTheServer() {
        ProfileActivity profile = openProfile();
        assertEquals("Rohit", text(profile, R.id.firstName));
        assertEquals("Sharma", text(profile, R.id.lastName));
        assertEquals("rohit.sharma@sharmaroadways.in", text(profile, R.id.email));
        assertEquals("ABCPS1234K", text(profile, R.id.panNumber));
        assertEquals(ADMIN, text(profile, R.id.primaryUser));
        assertEquals("Near Octroi Naka", text(profile, R.id.landMark));
        assertEquals("410218", text(profile, R.id.pincode));
        // Fields are shown read-only until Edit is pressed.
        assertFalse(profile.findViewById(R.id.firstName).isEnabled());
    }

    @Test
    public void savesTheEditsAndRefusesAnEmptyFirstName() throws Exception {
        ProfileActivity profile = openProfile();
        // The same button toggles: the first click enables the fields and the second one sends the
        // update.
        profile.findViewById(R.id.editButton).performClick();
        assertTrue(profile.findViewById(R.id.firstName).isEnabled());
        type(profile, R.id.firstName, "Rahul");
        type(profile, R.id.city, "Pune");
        profile.findViewById(R.id.editButton).performClick();
        // Polls the store rather than the screen, because the screen already shows the typed value
        // before anything is saved.
        idleUntil(() -> "Rahul".equals(store.find("users", userId).optString("firstName")));
        // The city is stored nested under address, so the flat city field on screen becomes
        // address.city in the record.
        assertEquals("Pune", store.find("users", userId).getJSONObject("address").getString("city"));
        // The label going back to "Edit" shows that the screen left editing mode after the save.
        assertEquals("Edit", text(profile, R.id.editButton));

        // A second ProfileActivity shows the new values, which proves the edit was persisted and
        // not only kept on the first screen.
        ProfileActivity again = openProfile();
        assertEquals("Rahul", text(again, R.id.firstName));
        assertEquals("Pune", text(again, R.id.city));

        again.findViewById(R.id.editButton).performClick();
        // The first name is emptied while the last name changes, so if validation let the save
        // through, lastName would become "Verma" in the store.
        type(again, R.id.firstName, "");
        type(again, R.id.lastName, "Verma");
        again.findViewById(R.id.editButton).performClick();
        assertEquals("First Name Required", ((EditText) again.findViewById(R.id.firstName)).getError().toString());
        // Runs pending main-looper work once, then checks that the stored last name is still the
        // one from before the edit.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Sharma", store.find("users", userId).getString("lastName"));
    }

    /** The gallery the picker shows: one JPEG. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query, whatever its uri or projection, answers one row with a single mime_type
            // column, so any picked uri reads as a JPEG.
            MatrixCursor cursor = new MatrixCursor(new String[]{"mime_type"});
            cursor.addRow(new Object[]{"image/jpeg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void uploadsAPickedPhotoAndSavesItWithTheProfile() throws Exception {
        // Flow: enter edit mode, tap the photo, answer the document picker with a content uri,
        // wait for the upload, then save the profile and fetch the image URL it stored.
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.editButton).performClick();
        profile.findViewById(R.id.profileImage).performClick();
        // Tapping the image starts the system document picker; the started intent is kept so it
        // can be answered later.
        Intent picker = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());

        Uri photo = Uri.parse("content://test.gallery/images/1");
        // Registers Gallery under the test.gallery authority, so the photo uri's type and queries
        // are answered by it.
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        // The resolver returns these six bytes when the photo uri is opened, so the upload has a
        // small, non-empty body.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(photo, new ByteArrayInputStream(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3}));
        // Delivers the picker's answer to the activity as if the user had chosen the photo.
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        // getLatestDialog is null if no dialog was ever shown, so this wait also depends on the
        // upload opening its progress dialog.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the upload's progress, until the answer
        // The test reads the first file the user owns; restore removes earlier uploads, so this is
        // the one just made.
        List<JSONObject> files = store.list("files", f -> userId.equals(f.optString("userId")));
        assertEquals("image/jpeg", files.get(0).getString("contentType"));
        assertTrue(files.get(0).getInt("size") > 0);

        // Saving after the upload is what links the file: the image field appears on the user only
        // after this click.
        profile.findViewById(R.id.editButton).performClick();
        idleUntil(() -> store.find("users", userId).has("image"));
        String image = store.find("users", userId).getString("image");
        // The stored URL must end in the file id plus the extension, e.g. .../files/<id>.jpeg; the
        // URL itself is the failure message.
        assertTrue(image, image.endsWith("/files/" + files.get(0).getString("_id") + ".jpeg"));
        // Fetches the URL over real HTTP from the running backend, so the check covers serving the
        // file as well as storing it.
        java.net.HttpURLConnection served = (java.net.HttpURLConnection) new java.net.URL(image).openConnection();
        assertEquals("image/jpeg", served.getContentType());
        // The file's data is stored Base64-encoded; the served body must equal the decoded bytes
        // exactly.
        assertArrayEquals(java.util.Base64.getDecoder().decode(files.get(0).getString("data")), served.getInputStream().readAllBytes());
    }
}
