/*
 * Stores app-wide and per-account settings in Android SharedPreferences through static getters and
 * setters. Two stores are used: the global default preferences hold the active account ID, data
 * region, API host, HTTPS flag, places URL, experimental flag and carousel card flags, while each
 * account gets its own private file named from its user and context IDs. Methods that take only a
 * Context look up the active account first, so they act on whichever account is active at call
 * time; overloads taking an Account address that account's file directly. Camera position, record
 * download dates, filter options and map layer IDs are kept as JSON strings and parsed again on
 * every read.
 */
package com.belvofen.fulcrum.app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.maps.model.CameraPosition;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.layer.MBTilesMapLayer;
import com.belvofen.fulcrum.model.layer.MapLayer;
import com.belvofen.fulcrum.util.FulcrumCamcorderProfile;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.GoogleMapUtils;
import com.belvofen.fulcrum.util.JSONUtils;
import com.belvofen.fulcrum.util.RecordFilterOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static, so the class keeps no state of its own; all values live in the
 * preference files and are read fresh on each call.
 */
public class UserSettings
{
    /**
     * Keys for the per-account file: the active project, the active form and the favorites-only
     * flag.
     */
    public static final String KEY_ACCOUNT_ACTIVE_PROJECT                             = "account:active_project";
    public static final String KEY_ACCOUNT_ACTIVE_FORM                                = "account:active_form";
    public static final String KEY_ACCOUNT_FAVORITE_FORMS                             = "account:favorite_forms";
                        
    public static final String KEY_ACCOUNT_MAP_CAMERA_POSITION                        = "account:map_camera_position";
    public static final String KEY_ACCOUNT_ACTIVE_VIEW_MODE                           = "account:active_view_mode";
                        
    /**
     * List keys, read from the active account's file; only getters appear here, so some other code
     * must write these values.
     */
    public static final String KEY_LIST_SORT_BY                                       = "list:sort_by";
    public static final String KEY_LIST_ASCENDING                                     = "list:ascending";
    public static final String KEY_LIST_MAP_FILTER                                    = "list:map_filter";

    public static final String KEY_PHOTOS_SAVE_TO_GALLERY                             = "photos:save_to_gallery";
    public static final String KEY_PHOTOS_QUALITY                                     = "photos:quality";
                        
    public static final String KEY_VIDEOS_SAVE_TO_GALLERY                             = "videos:save_to_gallery";
    public static final String KEY_VIDEOS_QUALITY                                     = "videos:quality";
                        
    /**
     * Sync keys whose int values are one of the SYNC_MODE constants, except the two auto-sync
     * booleans, the forced forms sync flag and the JSON map of download dates.
     */
    public static final String KEY_SYNC_AUTO_POST_RECORD_EDITS                        = "sync:auto_sync_post_record_edits";
    public static final String KEY_SYNC_AUTO_POST_LAUNCH                              = "sync:auto_sync_post_launch";

	public static final String SHOULD_FORCE_FORMS_SYNC								  = "sync:should_force_forms_sync";
	            
	public static final String KEY_SYNC_PHOTOS                                        = "sync:photos";
    public static final String KEY_SYNC_VIDEOS                                        = "sync:videos";
	public static final String KEY_SYNC_AUDIO_FILES                                   = "sync:audio_files";
	public static final String KEY_SYNC_SIGNATURES                                    = "sync:signatures";
	public static final String KEY_SYNC_RECORD_ATTACHMENTS                            = "sync:record_attachments";
	public static final String KEY_SYNC_LAST_RECORD_DOWNLOAD_DATES                    = "sync:record_download_dates";
		                
    public static final String KEY_MAP_LAYERS                                         = "map:layers";
    public static final String KEY_MAP_BASEMAP                                        = "map:basemap";
			                
	/**
	 * Filter keys; KEY_FILTER_OPTIONS holds one JSON object keyed by form ID.
	 */
	public static final String KEY_FILTER                                             = "filter:is_filter_dialog_show";
	public static final String KEY_FILTER_COUNTER                                     = "filter:filter_counter";
	public static final String KEY_FILTER_OPTIONS                                     = "filter: options";

    /**
     * App-level keys; of these, the shown code reads only the active account and version-active
     * keys, both from the global file.
     */
    public static final String KEY_APP_IS_ACTIVE_FORM                                 = "app:is_active_form";
    public static final String KEY_APP_ACTIVE_ACCOUNT                                 = "app:active_account";
    public static final String KEY_APP_IS_SYNCHRONIZED                                = "app:is_synchronized";
    public static final String KEY_APP_IS_FIRST_LAUNCH                                = "app:is_first_launch";
	public static final String KEY_APP_IS_VERSION_ACTIVE                            = "app:is_version_active";

    /**
     * API host and scheme settings, kept in the global file so they hold before any account is
     * chosen.
     */
    public static final String KEY_API_HOSTNAME                                       = "api:hostname";
    public static final String KEY_API_HTTPS                                          = "api:https";
    public static final String KEY_PLACES_BASE_URL                                    = "places:base_url";

    public static final String KEY_LOGIN_DATA_REGION                                  = "data:login_region";

    public static final String KEY_EXPERIMENTAL_FEATURES                              = "version:is_active_experimental_features";

    public static final String APP_ENTRY_GATE                           			  = "app:entry_gate";

    public static final String KEY_TUTORIAL_STEP                                      = "app:tutorial_step";

	/**
	 * Values stored under KEY_LOGIN_DATA_REGION; getHostname and setHostname(int) treat any value
	 * other than AU as US.
	 */
	public static final int LOGIN_DATA_REGION_US = 0;
	public static final int LOGIN_DATA_REGION_AU = 1;

    /**
     * Values stored under KEY_MAP_BASEMAP; getBasemap falls back to streets when nothing is saved.
     */
    public static final int BASEMAP_GOOGLE_STREETS                                     = 0;
    public static final int BASEMAP_GOOGLE_AERIAL                                      = 1;
    public static final int BASEMAP_GOOGLE_HYBRID                                      = 2;
    public static final int BASEMAP_GOOGLE_TERRAIN                                     = 3;
    public static final int BASEMAP_NONE                                               = 4;

    /**
     * Values stored under KEY_LIST_SORT_BY; getSortingMode falls back to updated-at.
     */
    public static final int SORT_MODE_TITLE                                            = 0;
    public static final int SORT_MODE_STATUS                                           = 1;
    public static final int SORT_MODE_CREATED_AT                                       = 2;
    public static final int SORT_MODE_UPDATED_AT                                       = 3;

 	/**
 	 * Values stored under KEY_PHOTOS_QUALITY; getPhotoCaptureQuality falls back to high, not
 	 * native.
 	 */
 	public static final int PHOTO_QUALITY_NATIVE                                       = 0;
 	public static final int PHOTO_QUALITY_HIGH                                         = 1;
 	public static final int PHOTO_QUALITY_MEDIUM                                       = 2;
 	public static final int PHOTO_QUALITY_LOW                                          = 3;

 	/**
 	 * Values for the per-media sync keys; photos, audio, signatures and attachments default to
 	 * always, videos to Wi-Fi only.
 	 */
 	public static final int SYNC_MODE_ALWAYS                                           = 0;
 	public static final int SYNC_MODE_WIFI_ONLY                                        = 1;
 	public static final int SYNC_MODE_NEVER                                            = 2;

 	public static final int UNITS_METRIC                                               = 0;

 	public static final String KEY_LOCATION_DEBUGGER_UNITS                               = "locationdebugger:units";

 	/**
 	 * Maps the stored ID back to an Account; the sentinel -1 means no account is active and gives
 	 * null without a lookup.
 	 */
 	public static Account getActiveAccount(Context context)
	{
		long accountID = getActiveAccountID(context);
		return (accountID != -1) ? Account.getAccount(accountID) : null;
	}

	/**
	 * A null account is saved as -1, the same sentinel getActiveAccountID returns when nothing was
	 * ever stored.
	 */
	public static void setActiveAccount(Context context, Account account)
	{
		if (account != null)
			setActiveAccountID(context, account.getRowID());
		else
			setActiveAccountID(context, -1);
	}

	public static long getActiveAccountID(Context context)
	{
		// Returns -1 when no account has been saved yet.
		return getGlobalPreferences(context).getLong(KEY_APP_ACTIVE_ACCOUNT, -1);
	}

	public static void setActiveAccountID(Context context, long accountID)
	{
		getGlobalPreferences(context).edit().putLong(KEY_APP_ACTIVE_ACCOUNT, accountID).apply();
	}

	public static int getDataRegion(Context context)
	{
		// Defaults to the US region when no region has been stored.
		return getGlobalPreferences(context).getInt(KEY_LOGIN_DATA_REGION, LOGIN_DATA_REGION_US);
	}

	public static void setDataRegion(Context context, int region)
	{
		getGlobalPreferences(context).edit().putInt(KEY_LOGIN_DATA_REGION, region).apply();
	}

	/**
	 * A saved hostname always wins; the region only chooses which built-in hostname to fall back
	 * on. For example, with the AU region set and no saved hostname this returns the AU API host,
	 * but once a custom host is saved the region is ignored.
	 */
	public static String getHostname(Context context)
	{
		int region = getDataRegion(context);

		if (region == LOGIN_DATA_REGION_AU) {
			return getGlobalPreferences(context).getString(KEY_API_HOSTNAME, "api.datahub-au.example");
		} else {
			return getGlobalPreferences(context).getString(KEY_API_HOSTNAME, "api.datahub.example");
		}
	}

	/**
	 * Only the two built-in API hosts are mapped to their matching web hosts; a custom saved
	 * hostname is returned unchanged, so web links then point at the API host itself.
	 */
	public static String getWebHostname(Context context) {
		String hostname = getHostname(context);

		if (hostname.equals("api.datahub.example")) {
			hostname = "web.datahub.example";
		} else if (hostname.equals("api.datahub-au.example")) {
			hostname = "web.datahub-au.example";
		}

		return hostname;
	}

	public static Uri formatUri(Context context, String uri) {
		String hostname = UserSettings.getWebHostname(context);
		String scheme = UserSettings.isHttpsEnabled(context) ? "https" : "http";

		return Uri.parse(String.format("%s://%s%s", scheme, hostname, uri));
	}

	/**
	 * An empty or null hostname removes the key, so getHostname falls back to the default for the
	 * current data region.
	 */
	public static void setHostname(Context context, String hostname)
	{
		if (!TextUtils.isEmpty(hostname))
			getGlobalPreferences(context).edit().putString(KEY_API_HOSTNAME, hostname).apply();
		else
			getGlobalPreferences(context).edit().remove(KEY_API_HOSTNAME).apply();
	}

	/**
	 * Overwrites any custom hostname with the built-in host for the region; any value other than
	 * AU writes the US host.
	 */
	public static void setHostname(Context context, int region)
	{
		if (region == LOGIN_DATA_REGION_AU) {
			getGlobalPreferences(context).edit().putString(KEY_API_HOSTNAME, "api.datahub-au.example").apply();
		} else {
			getGlobalPreferences(context).edit().putString(KEY_API_HOSTNAME, "api.datahub.example").apply();
		}
	}

	/**
	 * The base URL of the places service (autocomplete and details), or the given default when none has been saved.
	 */
	public static String getPlacesBaseUrl(Context context, String defaultUrl)
	{
		return getGlobalPreferences(context).getString(KEY_PLACES_BASE_URL, defaultUrl);
	}

	public static void setPlacesBaseUrl(Context context, String baseUrl)
	{
		getGlobalPreferences(context).edit().putString(KEY_PLACES_BASE_URL, baseUrl).apply();
	}

	public static boolean isHttpsEnabled(Context context)
	{
		// HTTPS is on unless it has been explicitly turned off.
		return getGlobalPreferences(context).getBoolean(KEY_API_HTTPS, true);
	}

	public static void setHttpsEnabled(Context context, boolean isEnabled)
	{
		getGlobalPreferences(context).edit().putBoolean(KEY_API_HTTPS, isEnabled).apply();
	}

	/**
	 * Each account's settings live in a separate private file, so switching accounts swaps every
	 * per-account value at once.
	 */
	public static SharedPreferences getAccountPreferences(Context context, Account account)
	{
		return context.getSharedPreferences(getAccountPreferencesName(account), Context.MODE_PRIVATE);
	}

	/**
	 * The account must not be null. For example, a user ID of u1 and a context ID of c1 give the
	 * file name u1_c1, so two accounts differ in file only when those IDs differ.
	 */
	public static String getAccountPreferencesName(Account account)
	{
		return account.getUserID() + "_" + account.getContextID();
	}

	public static long getActiveProjectID(Context context)
	{
		// Returns -1 when no project has been chosen for the active account.
		return getAccountPreferences(context).getLong(KEY_ACCOUNT_ACTIVE_PROJECT, -1);
	}

	public static void setActiveProjectID(Context context, long projectID)
	{
		getAccountPreferences(context).edit().putLong(KEY_ACCOUNT_ACTIVE_PROJECT, projectID).apply();
	}

	/**
	 * A missing or empty value gives null. A stored value that fails to parse is wrapped in a
	 * RuntimeException, so bad JSON here surfaces as a crash in the caller instead of a null.
	 */
	public static CameraPosition getMapCameraPosition(Context context)
	{
		String jsonString = getAccountPreferences(context).getString(KEY_ACCOUNT_MAP_CAMERA_POSITION, null);
		if (!TextUtils.isEmpty(jsonString))
		{
			try
			{
				return GoogleMapUtils.parseCameraPosition(JSONUtils.objectFromJSON(jsonString));
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	/**
	 * Passing null removes the key, so the next getMapCameraPosition returns null rather than a
	 * stale camera.
	 */
	public static void setMapCameraPosition(Context context, CameraPosition camera)
	{
		if (camera != null)
		{
			getAccountPreferences(context).edit().putString(KEY_ACCOUNT_MAP_CAMERA_POSITION, JSONUtils.toJSONString(GoogleMapUtils.toJSON(camera))).apply();
		}
		else
		{
			getAccountPreferences(context).edit().remove(KEY_ACCOUNT_MAP_CAMERA_POSITION).apply();
		}
	}

	public static int getActiveViewMode(Context context, int defaultMode)
	{
        return getAccountPreferences(context).getInt(KEY_ACCOUNT_ACTIVE_VIEW_MODE, defaultMode);
	}

	public static void setActiveViewMode(Context context, int viewMode)
	{
        getAccountPreferences(context).edit().putInt(KEY_ACCOUNT_ACTIVE_VIEW_MODE, viewMode).apply();
	}

	public static long getActiveFormID(Context context)
	{
		// Returns -1 when the active account has no saved form.
		return getAccountPreferences(context).getLong(KEY_ACCOUNT_ACTIVE_FORM, -1);
	}

	public static void setActiveFormID(Context context, long formID)
	{
		getAccountPreferences(context).edit().putLong(KEY_ACCOUNT_ACTIVE_FORM, formID).apply();
	}

	public static boolean getShowFavorites(Context context)
	{
		return getAccountPreferences(context).getBoolean(KEY_ACCOUNT_FAVORITE_FORMS, false);
	}

	public static void setShowFavorites(Context context, boolean showFavorites)
	{
		getAccountPreferences(context).edit().putBoolean(KEY_ACCOUNT_FAVORITE_FORMS, showFavorites).apply();
	}

	/**
	 * Dates are stored per form remote ID as milliseconds, in the form's own account file rather
	 * than the active account's. A missing entry reads as -1 and gives null; any value of 0 or
	 * more, including 0, becomes a Date.
	 */
	public static Date getLastRecordDownloadDate(Context context, Form form)
	{
        HashMap<String, Object> map = getLastRecordDownloadDates(context, form.getAccount());
        long dateMs = JSONUtils.getLong(map, form.getRemoteID(), -1);
		return (dateMs >= 0) ? new Date(dateMs) : null;
	}

	/**
	 * Nothing saved reads as an empty JSON object, so callers get an empty map, not null; a parse
	 * failure is rethrown as a RuntimeException.
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> getLastRecordDownloadDates(Context context, Account account)
	{
		String jsonString = getAccountPreferences(context, account).getString(KEY_SYNC_LAST_RECORD_DOWNLOAD_DATES, "{}");

		try
		{
			return (HashMap<String, Object>) JSONUtils.objectFromJSON(jsonString);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

    /**
     * Reads the whole map, changes one entry and writes the whole map back. A null date removes
     * the form's entry, after which getLastRecordDownloadDate returns null for that form.
     */
    public static void setLastRecordDownloadDate(Context context, Form form, Date date)
	{
		Account account = form.getAccount();
		HashMap<String, Object> map = getLastRecordDownloadDates(context, account);
		String formID = form.getRemoteID();
		if (date != null)
            map.put(formID, date.getTime());
		else
			map.remove(formID);
		setLastRecordDownloadDates(context, account, map);
	}

	/**
	 * Clears the dates for the active account only; other accounts' files keep their dates.
	 */
	public static void resetRecordDownloadDates(Context context)
	{
		getAccountPreferences(context).edit().putString(KEY_SYNC_LAST_RECORD_DOWNLOAD_DATES, JSONUtils.toJSONString(new HashMap<String, Object>())).apply();
	}

	/**
	 * These overloads all delegate to the private SharedPreferences versions; the Context-only
	 * ones use the active account's file.
	 */
	public static Set<Long> getActiveMapLayers(Context context)
	{
		return getActiveMapLayers(getAccountPreferences(context));
	}

	public static Set<Long> getActiveMapLayers(Context context, Account account)
	{
		return getActiveMapLayers(getAccountPreferences(context, account));
	}

	public static void setActiveMapLayers(Context context, Set<Long> mapLayerIDs)
	{
		setActiveMapLayers(getAccountPreferences(context), mapLayerIDs);
	}

	public static void setActiveMapLayers(Context context, Account account, Set<Long> mapLayerIDs)
	{
		setActiveMapLayers(getAccountPreferences(context, account), mapLayerIDs);
	}

	public static int getBasemap(Context context)
	{
		// Defaults to the Google streets basemap.
		return getAccountPreferences(context).getInt(KEY_MAP_BASEMAP, BASEMAP_GOOGLE_STREETS);
	}

	public static void setBasemap(Context context, int basemap)
	{
		getAccountPreferences(context).edit().putInt(KEY_MAP_BASEMAP, basemap).apply();
	}

    /**
     * Returns null, not an empty map, when no options have been saved; a parse failure is rethrown
     * as a RuntimeException.
     */
    @SuppressWarnings("unchecked")
	public static HashMap<String, Object> getFilterOptions(Context context)
	{
		String jsonString = getAccountPreferences(context).getString(KEY_FILTER_OPTIONS, null);
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				return (HashMap<String, Object>) JSONUtils.objectFromJSON(jsonString);
			}
			catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	/**
	 * Rewrites the whole options object with this form's entry added or replaced, so saving for
	 * one form keeps every other form's stored options.
	 */
	public static void setFilterOptions(Context context, String formId, RecordFilterOptions filterOptions)
	{
		HashMap<String, Object> options = getFilterOptions(context);
		if (options == null) {
			options = new HashMap<String, Object>();
		}
		options.put(formId, filterOptions);
		getAccountPreferences(context).edit().putString(KEY_FILTER_OPTIONS, JSONUtils.toJSONString(options)).apply();
	}

	public static boolean isMapBoundsFilterEnabled(Context context)
	{
		return getAccountPreferences(context).getBoolean(KEY_LIST_MAP_FILTER, false);
	}

	public static int getSortingMode(Context context)
	{
		return getAccountPreferences(context).getInt(KEY_LIST_SORT_BY, SORT_MODE_UPDATED_AT);
	}

	public static boolean isSortAscendingEnabled(Context context)
	{
		return getAccountPreferences(context).getBoolean(KEY_LIST_ASCENDING, false);
	}

	public static boolean isAutoSyncPostLaunchEnabled(Context context)
	{
		return getAccountPreferences(context).getBoolean(KEY_SYNC_AUTO_POST_LAUNCH, false);
	}

	public static boolean isAutoSyncEnabled(Context context)
	{
		return getAccountPreferences(context).getBoolean(KEY_SYNC_AUTO_POST_RECORD_EDITS, false);
	}

	public static int getPhotosSyncMode(Context context)
	{
        return getAccountPreferences(context).getInt(KEY_SYNC_PHOTOS, SYNC_MODE_ALWAYS);
	}

	public static int getVideosSyncMode(Context context)
	{
		return getAccountPreferences(context).getInt(KEY_SYNC_VIDEOS, SYNC_MODE_WIFI_ONLY);
	}

	public static int getAudioFilesSyncMode(Context context)
	{
        return getAccountPreferences(context).getInt(KEY_SYNC_AUDIO_FILES, SYNC_MODE_ALWAYS);
	}

    public static int getSignaturesSyncMode(Context context)
    {
        return getAccountPreferences(context).getInt(KEY_SYNC_SIGNATURES, SYNC_MODE_ALWAYS);
    }

    public static int getRecordAttachmentsSyncMode(Context context)
    {
        return getAccountPreferences(context).getInt(KEY_SYNC_RECORD_ATTACHMENTS, SYNC_MODE_ALWAYS);
    }

	public static int getPhotoCaptureQuality(Context context)
	{
        // Defaults to PHOTO_QUALITY_HIGH when the account has no saved quality.
        return getAccountPreferences(context).getInt(KEY_PHOTOS_QUALITY, PHOTO_QUALITY_HIGH);
	}

	public static boolean isSavePhotosToGallery(Context context)
	{
		return getAccountPreferences(context).getBoolean(KEY_PHOTOS_SAVE_TO_GALLERY, false);
	}

	/**
	 * The fallback quality comes from FulcrumCamcorderProfile.getCamcorderProfile() and is worked
	 * out on each call; a saved value takes precedence.
	 */
	public static int getVideoCaptureQuality(Context context)
	{
		FulcrumCamcorderProfile profile = new FulcrumCamcorderProfile();
		return getAccountPreferences(context).getInt(KEY_VIDEOS_QUALITY, profile.getCamcorderProfile());
	}

	public static boolean isSaveVideosToGallery(Context context)
	{
		return getAccountPreferences(context).getBoolean(KEY_VIDEOS_SAVE_TO_GALLERY, false);
	}

	public static int getLocationDebuggerUnits(Context context)
	{
		// Defaults to metric units.
		return getAccountPreferences(context).getInt(KEY_LOCATION_DEBUGGER_UNITS, UNITS_METRIC);
	}

    public static void setLocationDebuggerUnits(Context context, int units)
    {
        getAccountPreferences(context).edit().putInt(KEY_LOCATION_DEBUGGER_UNITS, units).apply();
    }

	/**
	 * Backed by KEY_APP_IS_VERSION_ACTIVE in the global file, so the flag is shared by all
	 * accounts.
	 */
	public static boolean isExperimentalFeatureActive(Context context)
	{
		return getGlobalPreferences(context).getBoolean(KEY_APP_IS_VERSION_ACTIVE, false);
	}

	public static void setIsExperimentalFeatureActive(Context context, boolean isExperimentalActive)
	{
		getGlobalPreferences(context).edit().putBoolean(KEY_APP_IS_VERSION_ACTIVE, isExperimentalActive).apply();
	}

	/**
	 * Written to the active account's file, so each account keeps its own forced-sync flag.
	 */
	public static void setShouldForceFormsSync(final Context context, final boolean shouldForceFormsSync)
	{
		getAccountPreferences(context).edit().putBoolean(SHOULD_FORCE_FORMS_SYNC, shouldForceFormsSync).apply();
	}

	// Defaults to true until a value has been stored
	public static Boolean shouldForceFormsSync(Context context)
	{
		return getAccountPreferences(context).getBoolean(SHOULD_FORCE_FORMS_SYNC, true);
	}

	/**
	 * Uses the application context so every caller reaches the same default preferences file
	 * whatever Context it passes.
	 */
	private static SharedPreferences getGlobalPreferences(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	/**
	 * Resolves the active account on every call, so a value written before an account switch is
	 * not visible after it.
	 */
	private static SharedPreferences getAccountPreferences(Context context)
	{
		return getAccountPreferences(context, Account.getActiveAccount(context));
	}

    @SuppressWarnings("unchecked")
	private static Set<Long> getActiveMapLayers(SharedPreferences preferences)
	{
		Set<Long> activeIDs = new HashSet<Long>();
		try
		{
			String jsonString = preferences.getString(KEY_MAP_LAYERS, "[]");
			ArrayList<Object> array = JSONUtils.arrayFromJSON(jsonString);
			if (array != null)
			{
				for (int i = 0; i < array.size(); i++)
				{
					long mapLayerID = JSONUtils.getLong(array, i);
					if (mapLayerID > 0)
					{
						MapLayer mapLayer = MapLayer.getMapLayer(mapLayerID);
						if (!(mapLayer instanceof MBTilesMapLayer) || ((MBTilesMapLayer) mapLayer).isAvailable())
							activeIDs.add(mapLayerID);
					}
				}

				// Drop stored IDs that are invalid or no longer available
				if (activeIDs.size() != array.size())
					setActiveMapLayers(preferences, activeIDs);
			}
		}
		catch (IOException | NullPointerException e)
		{
			FulcrumLogger.log(e);
		}

		return activeIDs;
	}

	/**
	 * Copies the set into a list so JSONUtils writes a JSON array; order follows set iteration and
	 * is not preserved.
	 */
	private static void setActiveMapLayers(SharedPreferences preferences, Set<Long> ids)
	{
		ArrayList<Object> array = new ArrayList<>();
		for (Long mapLayerID : ids)
		{
			array.add(mapLayerID);
		}
        preferences.edit().putString(KEY_MAP_LAYERS, JSONUtils.toJSONString(array)).apply();
	}

    /**
     * Always writes to the given account's file, which setLastRecordDownloadDate takes from the
     * form so dates follow the form's owner.
     */
    private static void setLastRecordDownloadDates(Context context, Account account, Map map)
	{
		getAccountPreferences(context, account).edit().putString(KEY_SYNC_LAST_RECORD_DOWNLOAD_DATES, JSONUtils.toJSONString(map)).apply();
	}

    /**
     * Stored in the default preferences under the card's key, not in an account file, and written
     * with commit, which saves synchronously instead of in the background as apply does.
     */
    public static void setCardAvailability(Context context, Boolean previousValue, UserSettings.CardsCarouselKeys cardId)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(cardId.constant, previousValue);
        editor.commit();
    }

    /**
     * Both this and setTutorialStep write to the given account's file, whether or not it is the
     * active one.
     */
    public static void setAppEntryGate(Context context, Account account, boolean passed)
    {
        getAccountPreferences(context, account).edit().putBoolean(APP_ENTRY_GATE, passed).apply();
    }

    public static void setTutorialStep(Context context, Account account, int step)
    {
        getAccountPreferences(context, account).edit().putInt(KEY_TUTORIAL_STEP, step).apply();
    }

    /**
     * A card with no saved value counts as available, since the default is true.
     */
    public static Boolean getCardAvailability(Context context, UserSettings.CardsCarouselKeys cardId)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(cardId.constant, true);
    }

    /**
     * Each card's string is used as its preference key in the default preferences file.
     */
    public enum CardsCarouselKeys
    {
        PHONE_CARD("phoneCard"),
        NAME_CARD("namecard"),
        LAST_NAME_CARD("lastNameCard"),
        FAVORITE_CARD("favoriteCard");

        String constant;
        CardsCarouselKeys(String constant)
        {
            this.constant = constant;
        }
    }
}
