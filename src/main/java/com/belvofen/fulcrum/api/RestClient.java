/*
 * Sends the app's calls to the account's REST service. Most methods build a nested map or a
 * multipart body, run the Retrofit call through CallWrapper, and unwrap one named key of the JSON
 * reply with JSONUtils. fulcrumService is built once in the constructor from ClientInfo's protocol
 * and hostname and the account token. Downloads instead build a service for the directory of the
 * item's own URL through apiServiceFactory. A record attachment is the one upload with two steps:
 * createRecordAttachment asks the service for a destination, then setRecordAttachment PUTs the
 * file there with a separate OkHttpClient.
 */
package com.belvofen.fulcrum.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.belvofen.fulcrum.api.exception.BadRequestException;
import com.belvofen.fulcrum.api.exception.InvalidCredentialsException;
import com.belvofen.fulcrum.api.exception.InvalidResponseException;
import com.belvofen.fulcrum.api.exception.ServerMaintenanceException;
import com.belvofen.fulcrum.app.util.ClientInfo;
import com.belvofen.fulcrum.app.util.ClientInfoUtils;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.field.attachment.Attachment;
import com.belvofen.fulcrum.model.field.attachment.audio.Audio;
import com.belvofen.fulcrum.model.field.attachment.photo.Photo;
import com.belvofen.fulcrum.model.field.attachment.record.RecordAttachment;
import com.belvofen.fulcrum.model.field.attachment.signature.Signature;
import com.belvofen.fulcrum.model.field.attachment.video.Video;
import com.belvofen.fulcrum.util.ApplicationUtils;
import com.belvofen.fulcrum.util.FileUtils;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.JSONUtils;
import com.belvofen.fulcrum.util.MimeUtils;
import com.belvofen.fulcrum.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class RestClient {

    public static final String DEFAULT_HOSTNAME = "api.datacollect.example";
    public static final String DEFAULT_AU_HOSTNAME = "api.datacollect-au.example";
    public static final String DEFAULT_WEB_HOSTNAME = "web.datacollect.example";
    public static final String DEFAULT_AU_WEB_HOSTNAME = "web.datacollect-au.example";

    private static final MediaType MULTIPART_FORM_DATA = MediaType.parse("multipart/form-data");

    /**
     * Kept after construction so downloadFulcrumItem and downloadPublicItem can build services for
     * other base URLs with the same client info and token.
     */
    private final ApiServiceFactory apiServiceFactory;
    private final FulcrumService fulcrumService;
    private final String accountToken;
    private final ClientInfo clientInfo;

    public RestClient(ApiServiceFactory apiServiceFactory, ClientInfo clientInfo, String accountToken) {
        this.apiServiceFactory = apiServiceFactory;
        this.clientInfo = clientInfo;
        this.accountToken = accountToken;

        // The protocol and hostname are joined with nothing between them, so the protocol string
        // from ClientInfo must carry the scheme separator itself. The port from getPort plays no
        // part in this URL.
        String baseUrl = getProtocol() + getHostname();
        this.fulcrumService = apiServiceFactory.getFulcrumService(baseUrl, true, clientInfo, accountToken);
    }

    /**
     * For calls made before any account exists (sign-up): the configured host, no token.
     */
    public RestClient(Context context) {
        // The empty token goes to the factory, so calls from this client carry no account token.
        this(new ApiServiceFactory(), ClientInfoUtils.getClientInfo(context), "");
    }

    public String getProtocol() {
        return clientInfo.getProtocol();
    }

    public String getHostname() {
        return clientInfo.getHostname();
    }

    public int getPort() {
        return clientInfo.getPort();
    }

    /**
     * Returns the "messages" entry of the reply. The query describes this install: version name
     * and code, a fixed client tag, OS release, model, and "model - release", for example "X1 -
     * 13".
     */
    public HashMap<String, Object> getMessages(Context context) throws IOException {
        final PackageInfo packageInfo = ApplicationUtils.getFulcrumPackageInfo(context);

        String appVersion = null;
        String appBuild = null;

        // When the package info can't be read, the version and build stay null and are passed on
        // as null.
        if (packageInfo != null) {
            appVersion = packageInfo.versionName;
            appBuild = String.valueOf(packageInfo.versionCode);
        }

        final String osVersion = Build.VERSION.RELEASE;
        final String model = Build.MODEL;
        final String deviceInfo = model + " - " + osVersion;
        final String client = "fulcrum_android";

        final Map map = new CallWrapper<Map>()
                .execute(fulcrumService.getMessages(appVersion, appBuild, client, osVersion, model, deviceInfo)).body();

        return JSONUtils.getHashMap(map, "messages");
    }

    public HashMap<String, Object> getAccount() throws IOException {
        final Map map = new CallWrapper<Map>().execute(fulcrumService.getAccount()).body();

        return JSONUtils.getHashMap(map, "user");
    }

    public HashMap<String, Object> getAccount(final String email, final String password) throws IOException {
        String authString = null;

        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            final String credentials = email + ":" + password;
            authString = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        }

        final Map map = new CallWrapper<Map>().execute(fulcrumService.getAccount(authString)).body();

        return JSONUtils.getHashMap(map, "user");
    }

    /**
     * The paged getters below each return the whole reply body for the given page, without
     * unwrapping a key.
     */
    public HashMap<String, Object> getMemberships(int page) throws IOException {
        return new CallWrapper<HashMap<String, Object>>().execute(fulcrumService.getMemberships(page)).body();
    }

    public HashMap<String, Object> getForms(int page) throws IOException {
        return new CallWrapper<HashMap<String, Object>>().execute(fulcrumService.getForms(page)).body();
    }

    public HashMap<String, Object> getSystemApps(int page) throws IOException {
        return new CallWrapper<HashMap<String, Object>>().execute(fulcrumService.getSystemApps(page)).body();
    }

    public HashMap<String, Object> getProjects(int page) throws IOException {
        return new CallWrapper<HashMap<String, Object>>().execute(fulcrumService.getProjects(page)).body();
    }

    public HashMap<String, Object> getChoiceLists(int page) throws IOException {
        return new CallWrapper<HashMap<String, Object>>().execute(fulcrumService.getChoiceLists(page)).body();
    }

    public HashMap<String, Object> getClassificationSets(int page) throws IOException {
        return new CallWrapper<HashMap<String, Object>>().execute(fulcrumService.getClassificationSets(page)).body();
    }

    public HashMap<String, Object> getClassificationSystemSets(int page) throws IOException {
        return new CallWrapper<HashMap<String, Object>>().execute(fulcrumService.getClassificationSystemSets(page)).body();
    }

    /**
     * The layer kinds requested are given as one comma-separated list.
     */
    public HashMap<String, Object> getLayers(int page) throws IOException {
        return new CallWrapper<HashMap<String, Object>>()
                .execute(fulcrumService.getLayers(page, "mbtiles,xyz,wms")).body();
    }

    public HashMap<String, Object> getSync() throws IOException {
        return new CallWrapper<HashMap<String, Object>>().execute(fulcrumService.getSync()).body();
    }

    /**
     * Queries by the form's remote id. history picks the history endpoint, which takes the same
     * page and bounds arguments.
     */
    public HashMap<String, Object> getRecords(Form form, long page, LatLngBounds bounds, boolean history)
            throws IOException {
        String boundsString = null;

        // Bounds become "south lat,west lng,north lat,east lng". Southwest (1.5, 2.5) and
        // northeast (3.5, 4.5) give "1.5,2.5,3.5,4.5". Without bounds the value stays null.
        if (bounds != null) {
            boundsString = bounds.southwest.latitude + "," + bounds.southwest.longitude + "," + bounds.northeast.latitude
                    + "," + bounds.northeast.longitude;
        }

        if (history) {
            return new CallWrapper<HashMap<String, Object>>()
                    .execute(fulcrumService.getRecordHistory(form.getRemoteID(), page, boundsString)).body();
        } else {
            return new CallWrapper<HashMap<String, Object>>()
                    .execute(fulcrumService.getRecords(form.getRemoteID(), page, boundsString)).body();
        }
    }

    /**
     * Sends each attachment to the upload path of its runtime type, checked in this order. An
     * attachment of none of these five types is passed over without a request. For a record
     * attachment, the map returned by createRecordAttachment is dropped here.
     */
    public void uploadAttachment(Attachment attachment, CountingRequestBody.UploadObserver callback) throws IOException {
        if (attachment instanceof Photo) {
            uploadPhoto((Photo) attachment, callback);
        } else if (attachment instanceof Video) {
            uploadVideo((Video) attachment, callback);
        } else if (attachment instanceof Audio) {
            uploadAudio((Audio) attachment, callback);
        } else if (attachment instanceof Signature) {
            uploadSignature((Signature) attachment, callback);
        } else if (attachment instanceof RecordAttachment) {
            createRecordAttachment((RecordAttachment) attachment, callback);
        }
    }

    /**
     * The file part is wrapped in CountingRequestBody with the caller's observer, which follows
     * the upload of the file part. The reply body is not read. The method returns normally unless
     * the call or CallWrapper throws.
     */
    public void uploadPhoto(Photo photo, CountingRequestBody.UploadObserver callback) throws IOException {
        final File file = photo.getFileOne();
        final String contentType = MimeUtils.getMimeType(file, Attachment.Type.PHOTO);

        final CountingRequestBody file_body = new CountingRequestBody(contentType, file, callback);

        final MultipartBody.Part photoPart = MultipartBody.Part.createFormData("photo[file]", file.getName(), file_body);

        final HashMap<String, RequestBody> otherData = new HashMap<>();

        // addRequestBody leaves this part out when the photo has no remote id.
        addRequestBody(otherData, "photo[access_key]", photo.getRemoteID());

        new CallWrapper<Object>().execute(fulcrumService.uploadPhoto(photoPart, otherData));
    }

    /**
     * First step of a record attachment upload. The service is sent JSON with the file name, its
     * size in bytes, a single owner of type "record", and the access key. Its reply says where to
     * PUT the file. The return value is the "create" entry of that reply.
     */
    public HashMap<String, Object> createRecordAttachment(RecordAttachment attachment, CountingRequestBody
            .UploadObserver callback) throws IOException {
        final long length = attachment.getFileOne().length();

        final ArrayList<HashMap> owners = new ArrayList<HashMap>();
        final HashMap<String, String> owner = new HashMap<String, String>();

        owner.put("type", "record");
        owners.add(owner);

        final HashMap<String, String> metadata = new HashMap<String, String>();
        metadata.put("filename", attachment.getFileName());

        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("filename", attachment.getFileName());
        params.put("owners", owners);
        params.put("filesize", length);
        params.put("metadata", metadata);
        params.put("access_key", attachment.getRemoteID());

        final Response<HashMap<String, Object>> res =
                new CallWrapper<HashMap<String, Object>>().execute(fulcrumService.setRecordAttachment
                        (params));

        // setRecordAttachment runs only on a successful reply, since it reads "headers" and "url"
        // from the body.
        if (res.isSuccessful()) {
            final Map response = res.body();
            setRecordAttachment(response, attachment);
        }

        return JSONUtils.getHashMap(res.body(), "create");
    }

    /**
     * The response map must hold a "url" string and a "headers" map with "x-amz-meta-filename". A
     * missing "headers" entry makes the lookup on the next lines fail with a NullPointerException.
     */
    public void setRecordAttachment(Map response, RecordAttachment attachment) throws IOException {
        final File file = attachment.getFileOne();

        final HashMap headers = (HashMap) response.get("headers");

        final String metaValue = (String) headers.get("x-amz-meta-filename");
        final String destination = (String) response.get("url");

        // A new OkHttpClient has none of the interceptors or headers of the client behind
        // fulcrumService, so the request carries only what is set on it here.
        final OkHttpClient client = new OkHttpClient();
        final RequestBody body = RequestBody.create(MULTIPART_FORM_DATA, file);
        // Only the part's body is used below, so the PUT carries the raw file bytes typed
        // multipart/form-data, with no multipart boundary around them.
        final MultipartBody.Part formData = MultipartBody.Part.createFormData("", file.getName(), body);

        final Request request = new Request.Builder()
                .url(destination)
                .put(formData.body())
                .addHeader("x-amz-meta-filename", metaValue)
                .build();

        // FirebasePerfOkHttpClient.execute runs the call and records it for performance
        // monitoring. try-with-resources closes the response. The status message is logged only
        // when the PUT succeeds.
        try (final okhttp3.Response recordAttachmentResponse = FirebasePerfOkHttpClient.execute(client.newCall(request))) {
            if (recordAttachmentResponse.isSuccessful()) {
                FulcrumLogger.log(recordAttachmentResponse.message());
            }
        }
    }

    /**
     * Same shape as uploadPhoto, but also sends the text of the second file as video[track]. The
     * track part is left out when that text is empty.
     */
    public void uploadVideo(Video video, CountingRequestBody.UploadObserver callback) throws IOException {
        final File file = video.getFileOne();
        final String contentType = MimeUtils.getMimeType(file, Attachment.Type.VIDEO);

        final CountingRequestBody file_body = new CountingRequestBody(contentType, file, callback);

        final MultipartBody.Part videoPart = MultipartBody.Part.createFormData("video[file]", file.getName(), file_body);

        final HashMap<String, RequestBody> otherData = new HashMap<>();

        addRequestBody(otherData, "video[access_key]", video.getRemoteID());
        addRequestBody(otherData, "video[track]", StreamUtils.toString(video.getFileTwo()));

        new CallWrapper<Object>().execute(fulcrumService.uploadVideo(videoPart, otherData));
    }

    /**
     * Same as uploadVideo, with audio[...] part names and the audio MIME type.
     */
    public void uploadAudio(Audio audio, CountingRequestBody.UploadObserver callback) throws IOException {
        final File file = audio.getFileOne();
        final String contentType = MimeUtils.getMimeType(file, Attachment.Type.AUDIO);

        final CountingRequestBody file_body = new CountingRequestBody(contentType, file, callback);

        final MultipartBody.Part audioPart = MultipartBody.Part.createFormData("audio[file]", file.getName(), file_body);

        final HashMap<String, RequestBody> otherData = new HashMap<>();

        addRequestBody(otherData, "audio[access_key]", audio.getRemoteID());
        addRequestBody(otherData, "audio[track]", StreamUtils.toString(audio.getFileTwo()));

        new CallWrapper<Object>().execute(fulcrumService.uploadAudio(audioPart, otherData));
    }

    /**
     * Same as uploadPhoto, with signature[...] part names and the signature MIME type.
     */
    public void uploadSignature(Signature signature, CountingRequestBody.UploadObserver callback) throws IOException {
        final File file = signature.getFileOne();
        final String contentType = MimeUtils.getMimeType(file, Attachment.Type.SIGNATURE);

        final CountingRequestBody file_body = new CountingRequestBody(contentType, file, callback);

        final MultipartBody.Part signaturePart = MultipartBody.Part.createFormData("signature[file]", file.getName(),
                file_body);

        final HashMap<String, RequestBody> otherData = new HashMap<>();

        addRequestBody(otherData, "signature[access_key]", signature.getRemoteID());

        new CallWrapper<Object>().execute(fulcrumService.uploadSignature(signaturePart, otherData));
    }

    /**
     * Posts the record's JSON wrapped as {"record": ...}. The full Response is returned so the
     * caller can read the status as well as the body.
     */
    public Response<HashMap<String, Object>> uploadRecord(final Record record, final String changesetId) throws
            IOException {
        final HashMap<String, Object> json = record.toJSON();

        // The changeset id is added only when non-empty, so the record is sent without one when
        // none is given.
        if (!TextUtils.isEmpty(changesetId)) {
            json.put("changeset_id", changesetId);
        }

        final HashMap<String, HashMap<String, Object>> outerJson = new HashMap<String, HashMap<String, Object>>();

        outerJson.put("record", json);

        return new CallWrapper<HashMap<String, Object>>().execute(fulcrumService.syncRecord(outerJson));
    }

    /**
     * Sends {"report": {"record_id": ..., "template_id": ...}}. template_id is left out when
     * empty.
     */
    public Response<HashMap<String, Object>> generateReport(final String recordId, final String templateId) throws
            IOException {
        final HashMap<String, HashMap<String, String>> outerJson = new HashMap<>();
        final HashMap<String, String> innerJson = new HashMap<>();

        innerJson.put("record_id", recordId);

        if (!TextUtils.isEmpty(templateId)) {
            innerJson.put("template_id", templateId);
        }

        outerJson.put("report", innerJson);

        return new CallWrapper<HashMap<String, Object>>()
                .execute(fulcrumService.generateReport(outerJson));
    }

    public Response<ResponseBody> downloadFulcrumItem(String itemUrl) throws IOException {
        final URL url = new URL(itemUrl);

        final String[] baseAndPath = processUrl(url);

        // processUrl returns an empty array only for a null URL. This check turns that case into
        // an IOException before the array is indexed.
        if (baseAndPath.length < 1) {
            throw new IOException("cannot process url: " + url.toString());
        }

        final FulcrumService service = apiServiceFactory.getFulcrumService(
                baseAndPath[0], false, clientInfo, accountToken);

        return new CallWrapper<ResponseBody>()
                .execute(service.download(null, baseAndPath[1], processQuery(url.getQuery())));
    }

    /**
     * Runs the call directly rather than through CallWrapper and maps failures itself. 401 throws
     * InvalidCredentialsException, 503 throws ServerMaintenanceException, and any other failing
     * code throws InvalidResponseException carrying the response. On success the body is returned
     * unread, so the caller must consume it.
     */
    public Response<ResponseBody> downloadPublicItem(URL url) throws IOException {
        final String[] baseAndPath = processUrl(url);

        if (baseAndPath.length < 1) {
            throw new IOException("cannot process url: " + url.toString());
        }

        final GeneralService service = apiServiceFactory.getGeneralService(
                baseAndPath[0]);
        final Call<ResponseBody> call = service.download(null, baseAndPath[1], processQuery(url.getQuery()));

        final Response<ResponseBody> response = call.execute();

        if (response.isSuccessful()) {
            return response;
        }

        switch (response.code()) {
            case 401:
                throw new InvalidCredentialsException();
            case 503:
                throw new ServerMaintenanceException();
            default:
                break;
        }

        throw new InvalidResponseException(response);
    }

    public Response<ResponseBody> downloadPublicItem(String url) throws IOException {
        return downloadPublicItem(new URL(url));
    }

    public HashMap<String, Object> getAttachmentJSON(Attachment attachment) throws IOException {
        return getAttachmentJSON(attachment.getRemoteID(), attachment.getType());
    }

    /**
     * Fetches the server JSON for one attachment id. Photo, video, audio and signature replies are
     * unwrapped under the matching key. Form attachments return the whole body. Any other type
     * returns null without a request.
     */
    public HashMap<String, Object> getAttachmentJSON(String id, Attachment.Type type) throws IOException {
        switch (type) {
            case PHOTO:
                final Map photo = new CallWrapper<Map>().execute(fulcrumService.getPhotoJson(id)).body();
                return JSONUtils.getHashMap(photo, "photo");
            case VIDEO:
                final Map video = new CallWrapper<Map>().execute(fulcrumService.getVideoJson(id)).body();
                return JSONUtils.getHashMap(video, "video");
            case AUDIO:
                final Map audio = new CallWrapper<Map>().execute(fulcrumService.getAudioJson(id)).body();
                return JSONUtils.getHashMap(audio, "audio");
            case SIGNATURE:
                final Map signature = new CallWrapper<Map>().execute(fulcrumService.getSignatureJson(id)).body();
                return JSONUtils.getHashMap(signature, "signature");
            case FORM_ATTACHMENT:
                return new CallWrapper<HashMap<String, Object>>()
                        .execute(fulcrumService.getFormAttachments(
                                id)).body();
            default:
                return null;
        }
    }

    /**
     * Replaces the form's local thumbnail with a fresh download and returns its absolute path, or
     * null if the download or the final rename fails. The form must have a remote thumbnail URL,
     * since it is dereferenced unconditionally.
     */
    public String downloadFormThumbnail(Context context, Form form) {
        final URL remoteThumbnailPath = form.getRemoteThumbnailPath();

        // The old thumbnail is deleted before the download starts, so a failed download leaves the
        // form with no local thumbnail.
        if (form.getLocalThumbnailPath() != null) {
            form.deleteLocalThumbnail();
        }

        final String thumbnailUrl = remoteThumbnailPath.toString();
        // The local file is named after the last URL segment. ".../thumb_1.jpg" is stored as
        // thumb_1.jpg and written first to thumb_1.jpg.tmp beside it.
        final File newFile = form.generateStorageLocation(context,
                thumbnailUrl.substring(thumbnailUrl.lastIndexOf("/") + 1));
        // Writing to a temporary sibling and renaming it afterwards keeps a partly written file
        // from ever sitting at the final path.
        final File tmpFile = new File(newFile.getParentFile(), newFile.getName() + ".tmp");

        try {
            final Response<ResponseBody> response = downloadPublicItem(remoteThumbnailPath);

            if (!response.isSuccessful()) {
                throw new InvalidResponseException(response);
            }

            final byte data[] = new byte[1024];

            final InputStream inputStream = response.body().byteStream();

            try (FileOutputStream outputStream = new FileOutputStream(tmpFile)) {
                int read;
                // read returns -1 only at end of stream. A read of 0 bytes just writes nothing and
                // loops again.
                while ((read = inputStream.read(data)) >= 0) {
                    outputStream.write(data, 0, read);
                }

                outputStream.flush();
            }

            // If the rename fails, the method falls through to return null and the .tmp file stays
            // on disk. Only the IOException path deletes it.
            if (tmpFile.renameTo(newFile)) {
                return newFile.getAbsolutePath();
            }
        } catch (IOException e) {
            FulcrumLogger.log(e);
            FileUtils.delete(tmpFile);
        }

        return null;
    }

    /**
     * Opens a changeset for the form and returns the "changeset" entry of the reply. The metadata
     * sent describes this app build and device, taken from ClientInfo.
     */
    public HashMap<String, Object> openChangeset(Form form) throws IOException {

        final HashMap<String, Object> metadata = new HashMap<>();
        final HashMap<String, Object> changeset = new HashMap<>();
        final HashMap<String, Object> wrapper = new HashMap<>();

        metadata.put("application", "Fulcrum Android");
        metadata.put("application_version", clientInfo.getApplicationVersion());
        metadata.put("application_build", clientInfo.getApplicationBuildNumber());
        metadata.put("device_identifier", clientInfo.getDeviceId());
        metadata.put("device_manufacturer", clientInfo.getManufacturer());
        metadata.put("device_model", clientInfo.getDeviceModel());
        metadata.put("platform", "Android");
        metadata.put("platform_version", clientInfo.getPlatformVersion());

        changeset.put("form_id", form.getRemoteID());
        changeset.put("metadata", metadata);
        wrapper.put("changeset", changeset);

        final Map map = new CallWrapper<Map>().execute(fulcrumService.openChangeset(wrapper))
                .body();

        return JSONUtils.getHashMap(map, "changeset");
    }

    /**
     * The changeset id is the only meaningful argument. An empty string is sent as the second one.
     */
    public void closeChangeset(String id) throws IOException {
        new CallWrapper<Object>().execute(fulcrumService.closeChangeset(id, ""));
    }

    /**
     * All four profile fields are sent under "user", null ones included, and the updated "user" is
     * returned.
     */
    public HashMap<String, Object> updateProfile(final String firstName, final String lastName,
                                                    final String email, final String phone) throws IOException {
        final HashMap<String, Object> user = new HashMap<>();
        user.put("first_name", firstName);
        user.put("last_name", lastName);
        user.put("email", email);
        user.put("phone_number", phone);

        final HashMap<String, Object> profile = new HashMap<>();
        profile.put("user", user);

        final Map map = new CallWrapper<Map>().execute(fulcrumService.updateProfile(profile)).body();
        return JSONUtils.getHashMap(map, "user");
    }

    /**
     * Unlike the attachment uploads, this image body reports no progress. Its type comes from
     * MimeUtils as for a photo.
     */
    public HashMap<String, Object> uploadProfileImage(final File image) throws IOException {
        final String contentType = MimeUtils.getMimeType(image, Attachment.Type.PHOTO);
        final RequestBody profileImageRequestBody = RequestBody.create(MediaType.parse(contentType), image);
        final MultipartBody.Part profileImage = MultipartBody.Part.createFormData("image", image.getName(), profileImageRequestBody);

        final Map map = new CallWrapper<Map>().execute(fulcrumService.uploadProfileImage(profileImage)).body();
        return JSONUtils.getHashMap(map, "user");
    }

    /**
     * A BadRequestException from the call is reported as false. Any other failure propagates.
     * Otherwise the result is the reply's "sent" flag.
     */
    public boolean resetPassword(final String email) throws IOException {
        final HashMap<String, String> emailMap = new HashMap<>();
        emailMap.put("email", email);

        final HashMap<String, Object> emailObject = new HashMap<>();
        emailObject.put("user", emailMap);

        Response<Map> response;
        try {
            response = new CallWrapper<Map>().execute(fulcrumService.resetPassword(emailObject));
        } catch (BadRequestException e) {
            return false;
        }

        return JSONUtils.getBoolean(response.body(), "sent");
    }

    /**
     * Short form for sign-up: industry, phone and organization size are sent as null, and no
     * sample data is requested.
     */
    public HashMap<String, Object> createAccount(final String email, final String password, final String firstName,
                                                 final String lastName, final String organization,
                                                 final boolean newsletter, final boolean termsAccepted) throws IOException {
        return createAccount(email, password, firstName, lastName, organization, null, null, null,
                newsletter, termsAccepted, false);
    }

    /**
     * Builds {"user": {...}, "organization": {name, industry, size}, "sample_data": ...} and
     * returns the "user" entry of the reply.
     */
    public HashMap<String, Object> createAccount(final String email, final String password, final String firstName,
                                                 final String lastName, final String organization, final String industry,
                                                 final String phone, final String organizationSize, final boolean newsletter,
                                                 final boolean termsAccepted, final boolean sampleData) throws IOException {
        final HashMap<String, Object> user = new HashMap<>();
        user.put("email", email);
        user.put("password", password);
        user.put("first_name", firstName);
        user.put("last_name", lastName);
        user.put("phone_number", phone);
        user.put("newsletter", newsletter);
        user.put("accepted_terms", termsAccepted);

        final HashMap<String, Object> organizationDetails = new HashMap<>();
        organizationDetails.put("name", organization);
        organizationDetails.put("industry", industry);
        organizationDetails.put("size", organizationSize);

        final HashMap<String, Object> account = new HashMap<>();
        account.put("user", user);
        account.put("organization", organizationDetails);
        account.put("sample_data", sampleData);

        final Map map = new CallWrapper<Map>().execute(fulcrumService.createAccount(account)).body();
        return JSONUtils.getHashMap(map, "user");
    }

    /**
     * True when no user has this email yet.
     */
    public boolean checkEmail(final String email) throws IOException {
        return JSONUtils.getBoolean(new CallWrapper<Map>().execute(fulcrumService.checkEmail(email)).body(), "available");
    }

    /**
     * The server's verdict on a new password: "valid", and each of its "rules" with its own "valid".
     */
    public HashMap<String, Object> checkPasswordValid(final String password) throws IOException {
        final HashMap<String, Object> user = new HashMap<>();
        user.put("password", password);

        final HashMap<String, Object> params = new HashMap<>();
        params.put("user", user);

        // The whole reply body is returned rather than one unwrapped key.
        return new CallWrapper<HashMap<String, Object>>().execute(fulcrumService.checkPasswordValid(params)).body();
    }

    /**
     * A null or empty value adds no part at all, so the field is absent rather than blank. Each
     * text part is typed multipart/form-data.
     */
    private void addRequestBody(HashMap<String, RequestBody> otherData, final String key, final String value) {
        if (!TextUtils.isEmpty(value)) {
            otherData.put(key, RequestBody.create(MULTIPART_FORM_DATA, value));
        }
    }

    /**
     * Splits a URL into its directory, ending in "/", and its last path segment. The query and
     * fragment are dropped. The authority keeps any port and user info. A path ending in "/"
     * yields an empty last segment.
     */
    private String[] processUrl(URL url) {
        if (url == null) {
            return new String[0];
        }

        final String[] result = new String[3];

        final String urlString = url.getProtocol() + "://" + url.getAuthority() + url.getPath();

        final int index = urlString.lastIndexOf("/") + 1;

        // base URL without the last path bit
        result[0] = urlString.substring(0, index);

        // last path bit
        result[1] = urlString.substring(index);

        return result;
    }

    /**
     * Splits a raw query into a map. Each pair splits at its first "=" only, so "a=b=c" gives {a:
     * "b=c"}, and a key with no "=" maps to "". Values are not URL-decoded. A repeated key keeps
     * its last value. An empty query string gives the single entry {"": ""}.
     */
    private HashMap<String, String> processQuery(String query) {
        final HashMap<String, String> map = new HashMap<>();

        if (query != null) {
            final String[] paramsAndValues = query.split("&");

            for (String paramAndValue : paramsAndValues) {
                final String[] pair = paramAndValue.split("=", 2);
                map.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
        }

        return map;
    }

}
