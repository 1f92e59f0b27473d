/*
 * Declares the Retrofit endpoints of the Fulcrum REST API, relative to the base URL of the
 * Retrofit instance that builds it. Paths are composed from the constants at the top: public ones
 * sit under /api/v2 and account-management ones under /api/_private. Collection endpoints return
 * one page per call. Records and record history come in 500-item pages filtered by form, sequence
 * and bounding box. Media uploads are multipart, with a file part plus extra form fields. Each
 * method returns a Retrofit Call that can be run through CallWrapper.execute.
 */
package com.belvofen.fulcrum.api;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

public interface FulcrumService
{
	/**
	 * Concatenating constants keeps these compile-time constants, which lets them appear inside
	 * annotations; for example, API_RECORD_HISTORY is "/api/v2/records/history".
	 */
	String API_V2 = "/api/v2";
	String API_USERS = API_V2 + "/users";
	String API_MEMBERSHIPS = API_V2 + "/memberships";
	String API_MESSAGES = API_V2 + "/messages";
	String API_PROJECTS = API_V2 + "/projects";
	String API_CHOICE_LISTS = API_V2 + "/choice_lists";
	String API_CLASSIFICATION_SETS = API_V2 + "/classification_sets";
	String API_CLASSIFICATION_SETS_SYSTEM = API_CLASSIFICATION_SETS + "/system_sets";
	String API_FORMS = API_V2 + "/forms";
	String API_SYSTEM_APPS = API_FORMS + "/system_apps";
	String API_SYSTEM_RESOURCES = API_V2 + "/system_resources";
	String API_LAYERS = API_V2 + "/layers";
	String API_ATTACHMENTS = API_V2 + "/attachments";
	String API_REPORTS = API_V2 + "/reports";
	String API_CHANGESETS = API_V2 + "/changesets";
	String API_RECORDS = API_V2 + "/records";
	String API_RECORD_HISTORY = API_RECORDS + "/history";
	String API_PHOTOS = API_V2 + "/photos";
	String API_SIGNATURES = API_V2 + "/signatures";
	String API_VIDEOS = API_V2 + "/videos";
	String API_AUDIO = API_V2 + "/audio";
	String API_PRIVATE = "/api/_private";
	String API_PRIVATE_SYNC = "/api/_private/sync";
	String API_PRIVATE_USERS = API_PRIVATE + "/users";
	String API_PRIVATE_USERS_UPDATE = API_PRIVATE_USERS + "/update";
	String API_PRIVATE_USERS_RESET_PASSWORD = API_PRIVATE_USERS + "/send_password_reset";
	String API_PRIVATE_USERS_UPLOAD_IMAGE = API_PRIVATE_USERS + "/upload_image";
	String API_PRIVATE_USERS_CREATE = API_PRIVATE_USERS + "/create";
	String API_PRIVATE_USERS_CHECK_EMAIL = API_PRIVATE_USERS + "/check_email";
	String API_PRIVATE_USERS_CHECK_PASSWORD = API_PRIVATE_USERS + "/check_password";

	@Streaming
	@GET("{path}")
	Call<ResponseBody> download(@Header("Accept") String type, @Path("path") String path, @QueryMap(encoded = true) HashMap<String, String> params);

	/**
	 * Streams one system resource by ID, with an Accept header the caller chooses.
	 */
	@GET(API_SYSTEM_RESOURCES + "/{resourceID}")
	@Streaming
	Call<ResponseBody> getSystemResource(@Header("Accept") String type, @Path("resourceID") String resourceID);

	/**
	 * This form relies on headers the client adds, such as the X-ApiToken set by
	 * FulcrumServiceInterceptor. The overload below also sends an Authorization header whose full
	 * value the caller supplies.
	 */
	@GET(API_USERS)
	Call<HashMap<String, Object>> getAccount();
	@GET(API_USERS)
	Call<HashMap<String, Object>> getAccount(@Header("Authorization") String authorizationBase64);

	@GET(API_PRIVATE_SYNC)
	Call<HashMap<String, Object>> getSync();

	/**
	 * Sends app and device details as query parameters; Retrofit omits any parameter whose value
	 * is null.
	 */
	@GET(API_MESSAGES)
	Call<HashMap<String, Object>> getMessages(@Query("app_version") String version, @Query("app_version_build") String build, @Query("app_name") String appName, @Query("os") String os, @Query("device") String device, @Query("platform") String platform);

	/**
	 * Returns one page per call, so collecting the whole set takes repeated calls with successive
	 * page values; the same holds for the list endpoints below.
	 */
	@GET(API_MEMBERSHIPS)
	Call<HashMap<String, Object>> getMemberships(@Query("page") int page);

	@GET(API_PROJECTS)
	Call<HashMap<String, Object>> getProjects(@Query("page") int page);

	@GET(API_CHOICE_LISTS)
	Call<HashMap<String, Object>> getChoiceLists(@Query("page") int page);

	@GET(API_CLASSIFICATION_SETS)
	Call<HashMap<String, Object>> getClassificationSets(@Query("page") int page);

	@GET(API_CLASSIFICATION_SETS_SYSTEM)
	Call<HashMap<String, Object>> getClassificationSystemSets(@Query("page") int page);

	@GET(API_FORMS)
	Call<HashMap<String, Object>> getForms(@Query("page") int page);

	@GET(API_SYSTEM_APPS)
	Call<HashMap<String, Object>> getSystemApps(@Query("page") int page);

	@GET(API_LAYERS)
	Call<HashMap<String, Object>> getLayers(@Query("page") int page, @Query("type") String type);

	@GET(API_ATTACHMENTS)
	Call<HashMap<String, Object>> getFormAttachments(@Query("form_id") String formID);

	@POST(API_ATTACHMENTS)
	Call<HashMap<String, Object>> setRecordAttachment(@Body Map properties);

	@PUT(API_CHANGESETS + "/{changeset}/close")
	Call<HashMap<String, Object>> closeChangeset(@Path("changeset") String changeset, @Body String params);

	@GET(API_RECORDS + "?per_page=500")
	Call<HashMap<String, Object>> getRecords(@Query("form_id") String formID, @Query("sequence") long sequence, @Query("bounding_box") String boundingBox);

	@GET(API_RECORD_HISTORY + "?per_page=500")
	Call<HashMap<String, Object>> getRecordHistory(@Query("form_id") String formID, @Query("sequence") long sequence, @Query("bounding_box") String boundingBox);

	@POST(API_CHANGESETS)
	Call<HashMap<String, Object>> openChangeset(@Body Map properties);

	@POST(API_RECORDS)
	Call<HashMap<String, Object>> syncRecord(@Body Map record);

	@POST(API_REPORTS)
	Call<HashMap<String, Object>> generateReport(@Body Map report);

	/**
	 * part carries the file, which the caller builds, for example around a CountingRequestBody to
	 * get progress. Each params entry becomes an additional named form field.
	 */
	@Multipart
	@POST(API_PHOTOS)
	Call<HashMap<String, Object>> uploadPhoto(@Part() MultipartBody.Part part, @PartMap Map<String, RequestBody> params);

	@GET(API_PHOTOS + "/{remoteID}")
	Call<HashMap<String, Object>> getPhotoJson(@Path("remoteID") String remoteID);

	@GET(API_SIGNATURES + "/{remoteID}")
	Call<HashMap<String, Object>> getSignatureJson(@Path("remoteID") String remoteID);

	@GET(API_VIDEOS + "/{remoteID}")
	Call<HashMap<String, Object>> getVideoJson(@Path("remoteID") String remoteID);

	@GET(API_AUDIO + "/{remoteID}")
	Call<HashMap<String, Object>> getAudioJson(@Path("remoteID") String remoteID);

	@Multipart
	@POST(API_SIGNATURES)
	Call<HashMap<String, Object>> uploadSignature(@Part() MultipartBody.Part part, @PartMap Map<String, RequestBody> params);

	/**
	 * Video and audio post to an /upload sub-path, whereas photos and signatures post to the
	 * collection path itself.
	 */
	@Multipart
	@POST(API_VIDEOS + "/upload")
	Call<HashMap<String, Object>> uploadVideo(@Part() MultipartBody.Part part, @PartMap Map<String, RequestBody> params);

	@Multipart
	@POST(API_AUDIO + "/upload")
	Call<HashMap<String, Object>> uploadAudio(@Part() MultipartBody.Part part, @PartMap Map<String, RequestBody> params);

	@POST(API_PRIVATE_USERS_RESET_PASSWORD)
	Call<HashMap<String, Object>> resetPassword(@Body Map params);

	@PUT(API_PRIVATE_USERS_UPDATE)
	Call<HashMap<String, Object>> updateProfile(@Body Map params);

	/**
	 * Sends only the image part, with no extra form fields.
	 */
	@Multipart
	@POST(API_PRIVATE_USERS_UPLOAD_IMAGE)
	Call<HashMap<String, Object>> uploadProfileImage(@Part() MultipartBody.Part part);

	@POST(API_PRIVATE_USERS_CREATE)
	Call<HashMap<String, Object>> createAccount(@Body Map params);

	/**
	 * The email goes in the query string of a GET, percent-encoded by Retrofit.
	 */
	@GET(API_PRIVATE_USERS_CHECK_EMAIL)
	Call<HashMap<String, Object>> checkEmail(@Query("email") String email);

	@POST(API_PRIVATE_USERS_CHECK_PASSWORD)
	Call<HashMap<String, Object>> checkPasswordValid(@Body Map params);
}
