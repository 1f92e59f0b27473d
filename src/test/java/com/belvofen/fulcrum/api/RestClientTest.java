/*
 * Exercises RestClient end to end against the server that the StandInServer rule provides. JUnit
 * makes a new instance of this class for each test, so each test gets its own rule instance. Every
 * test first gets a token through logIn, which works through a client with an empty token, stores
 * the chosen account and makes it active. Only then does the test build the authenticated client
 * whose calls it checks. The form helper searches page 1 of both the ordinary form list and the
 * system-app list, so a test can find a form by id in either list. The tests cover reads, a
 * changeset upload with a photo, and the refusal of an expired trial.
 */
package com.belvofen.fulcrum.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.api.exception.TrialExpiredException;
import com.belvofen.fulcrum.app.util.ClientInfoUtils;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.field.attachment.photo.Photo;
import com.belvofen.fulcrum.model.field.textual.text.TextElement;
import com.belvofen.fulcrum.model.field.textual.text.TextValue;
import com.belvofen.fulcrum.util.JSONUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's RestClient, built as LaunchActivity and SyncService build it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
    @Rule
    public final StandInServer server = new StandInServer();

    /**
     * The Robolectric application context supplies the client info and, in the upload test, the
     * cache directory for the photo file.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds the client from the same three parts the app uses. Passing an empty token gives the
     * unauthenticated client that logIn needs for the password call.
     */
    private RestClient client(String token) {
        return new RestClient(new ApiServiceFactory(), ClientInfoUtils.getClientInfo(context), token);
    }

    /** Logs in as the login screen does, makes the named context the active account and returns its token. */
    private String logIn(String email, String password, String contextName) throws Exception {
        // Called with an empty token, this returns the user map. Its "contexts" list holds one
        // entry per organisation the login can act in.
        final HashMap<String, Object> user = client("").getAccount(email, password);
        // Only the first context whose name matches is used. Later duplicates are ignored, and if
        // nothing matches, the loop falls through to the AssertionError.
        for (Object c : JSONUtils.getArrayList(user, "contexts")) {
            final Account account = Account.getAccount(user, JSONUtils.getHashMap(c));
            if (contextName.equals(account.getContextName())) {
                // The account is stored and made active before its token is returned. Code that
                // reads the active account after login therefore sees this context.
                account.save();
                Account.setActiveAccount(account);
                return account.getToken();
            }
        }
        throw new AssertionError("no context " + contextName);
    }

    private static Form form(RestClient client, String id) throws Exception {
        // getArrayList's list is extended in place with page 1 of the system apps. A form that
        // appears only on a later page of either list is never found, and the helper throws.
        final List<Object> forms = JSONUtils.getArrayList(client.getForms(1), "forms");
        forms.addAll(JSONUtils.getArrayList(client.getSystemApps(1), "forms"));
        for (Object f : forms) {
            // The raw map is compared on "id" before it is wrapped. A Form is only built for the
            // match.
            if (id.equals(((Map) f).get("id"))) {
                return new Form((Map<String, Object>) f);
            }
        }
        throw new AssertionError("no form " + id);
    }

    @Test
    public void logInThenSyncFormsAndRecords() throws Exception {
        final RestClient client = client(logIn("ann@fieldco.example", "Fieldwork1", "Fieldco Surveys"));
        // A context in good standing gets a messages map with no "error_message" entry.
        assertNull(client.getMessages(context).get("error_message"));
        assertEquals("Ann", client.getAccount().get("first_name"));
        assertTrue(JSONUtils.getArrayList(client.getSync(), "resources").size() > 0);
        // The seeded task form returns rec-task-1 first when records are read from offset 0.
        final List<Map> records = (List<Map>) client.getRecords(form(client, "form-task"), 0, null, false).get("records");
        assertEquals("rec-task-1", records.get(0).get("id"));
    }

    @Test
    public void recordGoesUpInAChangesetAndComesBackAndAPhotoIsUploaded() throws Exception {
        final RestClient client = client(logIn("ben@fieldco.example", "Surveyor22", "Fieldco Surveys"));
        final Form form = form(client, "form-task");
        // A fresh record with only the text element b101 filled in, which is enough for the upload
        // below.
        final Record record = new Record(form);
        record.setFormValue(form.getElement("b101"), new TextValue((TextElement) form.getElement("b101"), "Fix gate"));
        // The changeset id is used for the record upload and then for closing. The upload's
        // response body carries the saved record under "record".
        final String changeset = JSONUtils.getString(client.openChangeset(form), "id");
        final Map uploaded = JSONUtils.getHashMap((Map) client.uploadRecord(record, changeset).body(), "record");
        client.closeChangeset(changeset);

        final List<Map> records = (List<Map>) client.getRecords(form, 0, null, false).get("records");
        // The new record is expected last in the list, after the seeded ones. It must carry the id
        // the upload returned and the b101 text.
        final Map back = records.get(records.size() - 1);
        assertEquals(uploaded.get("id"), back.get("id"));
        assertEquals("Fix gate", ((Map) back.get("form_values")).get("b101"));

        final File file = new File(context.getCacheDir(), "photo-p1.jpg");
        // Four bytes are written. The assertion at the end expects exactly these 4 bytes back from
        // the download.
        Files.write(file.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
        final Photo photo = new Photo("p1", Uri.fromFile(file), null);
        // The progress callback is ignored. Only the attachment's state after the upload matters
        // here.
        client.uploadPhoto(photo, percent -> { });
        // After the upload, the attachment JSON reports "uploaded" as true and gives the
        // "original" URL that is downloaded next.
        final HashMap<String, Object> json = client.getAttachmentJSON(photo);
        assertEquals(Boolean.TRUE, json.get("uploaded"));
        assertEquals(4, client.downloadPublicItem((String) json.get("original")).body().bytes().length);
    }

    @Test
    public void anExpiredTrialOrganizationIsRefused() throws Exception {
        // The same login, but with the trial context made active.
        final RestClient client = client(logIn("ann@fieldco.example", "Fieldwork1", "Riverside Trial"));
        try {
            client.getForms(1);
            // Reached only if getForms returns normally. The empty catch below is the passing
            // path.
            fail("forms of an expired trial were served");
        } catch (TrialExpiredException expected) {
        }
    }
}
