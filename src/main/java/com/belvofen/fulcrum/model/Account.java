/*
 * Stores one row per user and context in FMAccounts and tracks which row is the active account.
 * User and domain payload maps are merged into the row that matches both the user id and the
 * context id. When no row matches, they go into a new, unsaved Account instead. Rows come back
 * through Cursor reads and travel between components as Parcels. A static cache holds the active
 * account: it is loaded from UserSettings on first request and replaced through setActiveAccount,
 * which also informs FulcrumLogger. Instance methods work on the sibling rows that share one user
 * id, and can open a login URL in a viewing activity.
 */
package com.belvofen.fulcrum.model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.data.PersistentObject;
import com.belvofen.fulcrum.util.CursorUtils;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.JSONUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class Account extends PersistentObject
{
	/**
	 * Rebuilds an Account through the private Parcel constructor, which must read fields in the
	 * same order writeToParcel writes them.
	 */
	public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
		public Account createFromParcel(Parcel source) { return new Account(source); }
		public Account[] newArray(int size) { return new Account[size]; }
	};

	public static final String TABLE_NAME = "FMAccounts";

	/**
	 * Column names of TABLE_NAME. Account(Cursor) reads them and getContentValues writes them, so
	 * a new column needs both sides, plus writeToParcel and the Parcel constructor.
	 */
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_FIRST_NAME = "first_name";
	public static final String COLUMN_LAST_NAME = "last_name";
	public static final String COLUMN_IMAGE_SMALL = "image_small";
	public static final String COLUMN_IMAGE_LARGE = "image_large";
	public static final String COLUMN_DOMAIN = "domain";
	public static final String COLUMN_USER_EMAIL = "user_email";
	public static final String COLUMN_PHONE_NUMBER = "phone_number";
	public static final String COLUMN_CONTEXT_ID = "context_id";
	public static final String COLUMN_CONTEXT_NAME = "context_name";
	public static final String COLUMN_CONTEXT_TYPE = "context_type";
	public static final String COLUMN_CONTEXT_IMAGE_LARGE = "context_image_large";
	public static final String COLUMN_TOKEN = "token";
	public static final String COLUMN_ROLE = "role";
	public static final String COLUMN_PLAN = "plan";
	public static final String COLUMN_HAS_ITA_SYSTEM_APPS = "has_ita_system_apps";

	/**
	 * Context type stored when a domain payload has no "type" key.
	 */
	public static final String TYPE_USER = "user";

	/**
	 * Process-wide cache of the active account. getAccount(long) hands it out when the row id
	 * matches, and synchronizeAccounts refreshes it in place.
	 */
	private static Account sActiveAccount;

	private String		 mUserID;
	private String		 mFirstName;
	private String		 mLastName;
	private String		 mImageSmallURL;
	private String		 mImageLargeURL;
	private String		 mDomain;
	private String		 mUserEmail;
	private String		 mPhoneNumber;
	private String		 mContextID;
	private String		 mContextName;
	private String		 mContextType;
	private String		 mContextImageLarge;
	private String		 mAuthenticationToken;
	private Role		   mRole;
	private Plan		   mPlan;
	private Storage		mStorage;
	/**
	 * Null on an Account from the no-argument constructor until setAttributesFromJSON runs.
	 */
	private Boolean		mHasSystemAppsEnabled;


	/**
	 * This method will return the currently active user Account as selected by the UserSettings class
	 *
	 * @return The object representing the user
	 */
	synchronized public static Account getActiveAccount() { return getActiveAccount(Fulcrum.getInstance()); }

	/**
	 * This method will return the currently active user Account as selected by the UserSettings class
	 *
	 * @return The object representing the user
	 */
	synchronized static public Account getActiveAccount(Context aContext)
	{
		// A cache hit skips UserSettings. A null result from UserSettings is not kept, so the next
		// call reads settings again.
		if (sActiveAccount != null)
			return sActiveAccount;

		sActiveAccount = UserSettings.getActiveAccount(aContext);
		// Passes false because the account has just come from UserSettings, so only the logger
		// needs to learn of it.
		setActiveAccount(aContext, sActiveAccount, false);
		return sActiveAccount;
	}


	synchronized public static void setActiveAccount(Account anAccount) { setActiveAccount(Fulcrum.getInstance(), anAccount); }


	/**
	 * Loads the row by id, or reuses the cached instance when it is already active, makes it
	 * active and saves the choice. A missing row sets the active account to null.
	 */
	synchronized public static Account setActiveAccount(Context aContext, long aRowID)
	{
		Account aAccount = getAccount(aRowID);
		setActiveAccount(aContext, aAccount);
		return aAccount;
	}


	/**
	 * The public setters always persist the choice. Only getActiveAccount uses the private
	 * overload with false.
	 */
	synchronized public static void setActiveAccount(Context aContext, Account anAccount) { setActiveAccount(aContext, anAccount, true); }


	public static Account getAccount(long aRowID) { return getAccount(aRowID, false); }


	/**
	 * This method will return the specified Account record
	 *
	 * @param aRowID		The row to retrieve
	 * @param aForceReload Force a retrieval of the Account from the local store and do not use the cached user
	 * @return The specified account
	 */
	public static Account getAccount(long aRowID, boolean aForceReload)
	{
		// Returns the shared cached instance, so edits to it are seen by every holder; pass
		// aForceReload to get a fresh copy from the database.
		if (sActiveAccount != null && sActiveAccount.getRowID() == aRowID && !aForceReload)
			return sActiveAccount;

		String[] selectionArguments = { String.valueOf(aRowID) };
		String selectionString = "_id = ?";

		// Null columns fetch every column, which Account(Cursor) needs. The lookup is by primary
		// key, and no matching row yields null.
		Cursor resultSet = Fulcrum.getDatabase().query(Account.TABLE_NAME, null, selectionString, selectionArguments, null, null, null);
		resultSet.moveToFirst();

		Account accountValue;
		if (!resultSet.isAfterLast())
			accountValue = new Account(resultSet);
		else
			accountValue = null;

		resultSet.close();

		return accountValue;
	}


	/**
	 * This method is used to upsert (insert or update) an account object
	 *
	 * @param aUserID					User ID record to find or create
	 * @param anEmailID				 Email ID record to find or create
	 * @param aContextID				ContextID to find or create
	 * @param aDomainID				 Domain ID to find or create
	 * @param anAuthenticationToken Authentication token for the user
	 * @return The new or updated Account
	 */
	public static Account setupAccount(String aUserID, String anEmailID, String aContextID, String aDomainID, String anAuthenticationToken)
	{
		// Builds minimal user and domain payloads so the shared lookup and merge in
		// getAccount(Map, Map) can be reused. The result is not saved here.
		@SuppressWarnings("unchecked") HashMap<String, Object> userPayload	 = new HashMap();
		@SuppressWarnings("unchecked") HashMap<String, Object> domainPayload = new HashMap();

		userPayload.put("id", aUserID);
		userPayload.put("email", anEmailID);

		domainPayload.put("id", aContextID);
		domainPayload.put("domain", aDomainID);
		domainPayload.put("api_token", anAuthenticationToken);

		Account newAccount = getAccount(userPayload, domainPayload);
		// Assigned after the merge because setAttributesFromJSON keeps an existing 80-character
		// token and ignores "api_token". This line makes the given token win in both cases.
		newAccount.mAuthenticationToken = anAuthenticationToken;
		return newAccount;
	}


	/**
	 * Finds the row matching both the user payload "id" and the domain payload "id", or starts an
	 * unsaved Account, then overwrites its fields from the payloads. Nothing is written to the
	 * database here.
	 */
	public static Account getAccount(Map aUserPayload, Map aDomainPayload)
	{
		String	   userID	  = JSONUtils.getString(aUserPayload, "id");
		String	   contextID = JSONUtils.getString(aDomainPayload, "id");

		ArrayList<String> selectionArguments = new ArrayList<>();
		String[] selectionArgumentsValues;
		String selectionString;

		ArrayList<String> selectionParts = new ArrayList<>();

		selectionParts.add(COLUMN_USER_ID + " = ?");
		selectionArguments.add(userID);

		selectionParts.add(COLUMN_CONTEXT_ID + " = ?");
		selectionArguments.add(contextID);

		Account account		   = null;

		selectionArgumentsValues = selectionArguments.toArray(new String[selectionArguments.size()]);
		selectionString = TextUtils.join(" AND ", selectionParts);

		Cursor resultSet = Fulcrum.getDatabase().query(TABLE_NAME, null, selectionString, selectionArgumentsValues, null, null, null, null);
		resultSet.moveToFirst();

		if (!resultSet.isAfterLast())
			account = new Account(resultSet);

		resultSet.close();

		// With no match, a fresh Account is used, so the payload values below become its only
		// data.
		if (account == null) account = new Account();

		account.setAttributesFromJSON(aUserPayload, aDomainPayload);

		return account;
	}


	/**
	 * This method will search for and update an existing Account, or create a new one
	 *
	 * @param aUserPayload	User payload
	 * @param aDomainPayload Context payload
	 * @return The Account object in-flight
	 */
	public static Account upsert(Map aUserPayload, Map aDomainPayload)
	{
		// Saving after the merge writes the payload values into the matched row, or stores the
		// fresh Account when none matched.
		Account account = getAccount(aUserPayload, aDomainPayload);
		account.save();
		return account;
	}


	/**
	 * Builds a login path and opens it with ACTION_VIEW. With domain "acme" and aForce true, the
	 * path is "/users/saml?application_id=android&domain=acme&commit=1". A null domain falls back
	 * to "/launch/login?application_id=android&organization_id=" followed by anAccountID.
	 */
	public static void initiateAuthenticationWithDomain(Context aContext, String aNewContext, String anAccountID, boolean aForce)
	{
		String currentContext		  = aNewContext;
		String authenticationPath;

		if (currentContext != null)
			authenticationPath = String.format("/users/saml?application_id=android&domain=%s%s", currentContext, aForce ? "&commit=1" : "");
		else
			authenticationPath = String.format("/launch/login?application_id=android&organization_id=%s", anAccountID);

		Uri urlToOpen = UserSettings.formatUri(aContext, authenticationPath);
		// A null Uri from UserSettings.formatUri ends the call with nothing opened.
		if (urlToOpen == null)
			return;

		Intent intent = new Intent(Intent.ACTION_VIEW, urlToOpen);
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an Activity.
		if (!(aContext instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		List<ResolveInfo> packages = aContext.getPackageManager().queryIntentActivities(intent, 0);

		// Starting only when some activity resolves the intent avoids ActivityNotFoundException.
		// With none, the call does nothing.
		if (packages.size() > 0)
			aContext.startActivity(intent);
	}


	/**
	 * Sets the cache and the logger before the optional settings write, so all of them see the
	 * same account, null included.
	 */
	private static void setActiveAccount(Context aContext, Account anAccount, boolean saveToSettings)
	{
		sActiveAccount = anAccount;
		FulcrumLogger.setActiveAccount(anAccount);

		if (saveToSettings)
			UserSettings.setActiveAccount(aContext, anAccount);
	}


	/**
	 * Leaves every field null. getAccount(Map, Map) fills it through setAttributesFromJSON.
	 */
	public Account()
	{
	}


	/**
	 * Reads the row at the cursor's current position. The caller positions the cursor and closes
	 * it.
	 */
	public Account(Cursor aRecord)
	{
		super(aRecord);

		int  columnIndex;
		Role roleValue;
		Plan planValue;

		columnIndex = aRecord.getColumnIndex(COLUMN_USER_ID);
		mUserID = aRecord.getString(columnIndex);

		mFirstName = CursorUtils.getString(aRecord, COLUMN_FIRST_NAME);
		mLastName = CursorUtils.getString(aRecord, COLUMN_LAST_NAME);
		mImageSmallURL = CursorUtils.getString(aRecord, COLUMN_IMAGE_SMALL);
		mImageLargeURL = CursorUtils.getString(aRecord, COLUMN_IMAGE_LARGE);

		mUserEmail = aRecord.getString(aRecord.getColumnIndex(COLUMN_USER_EMAIL));
		mPhoneNumber = CursorUtils.getString(aRecord, COLUMN_PHONE_NUMBER);

		mContextID = aRecord.getString(aRecord.getColumnIndex(COLUMN_CONTEXT_ID));
		mContextName = aRecord.getString(aRecord.getColumnIndex(COLUMN_CONTEXT_NAME));
		mDomain = aRecord.getString(aRecord.getColumnIndex(COLUMN_DOMAIN));
		mContextImageLarge = aRecord.getString(aRecord.getColumnIndex(COLUMN_CONTEXT_IMAGE_LARGE));
		mContextType = aRecord.getString(aRecord.getColumnIndex(COLUMN_CONTEXT_TYPE));

		mAuthenticationToken = aRecord.getString(aRecord.getColumnIndex(COLUMN_TOKEN));

		// Stored as an integer: any value above 0 reads as true, and 0 reads as false.
		mHasSystemAppsEnabled = aRecord.getInt(aRecord.getColumnIndex(COLUMN_HAS_ITA_SYSTEM_APPS)) > 0;

		String currentRole = aRecord.getString(aRecord.getColumnIndex(COLUMN_ROLE));
		HashMap<String, Object> roleJSON = null;

		// The role is stored as a JSON string; an empty value leaves the role without data
		if (!currentRole.isEmpty())
		{
			try
			{
				roleJSON = JSONUtils.objectFromJSON(currentRole);
			}
			catch (IOException anException)
			{
				FulcrumLogger.log(anException);
			}
		}
		// A failed parse is logged and the Role is built from a null map, so a bad stored string
		// does not stop the account from loading.
		roleValue = new Role(roleJSON);

		mRole = roleValue;

		HashMap<String, Object> planJSON = null;
		String currentPlan = aRecord.getString(aRecord.getColumnIndex(COLUMN_PLAN));

		// The plan is stored as a JSON string; an empty value leaves the plan without data
		if (!currentPlan.isEmpty())
		{
			try
			{
				planJSON = JSONUtils.objectFromJSON(currentPlan);
			}
			catch (IOException anException)
			{
				FulcrumLogger.log(anException);
			}
		}
		planValue = new Plan(planJSON);

		mPlan = planValue;
	}


	/**
	 * After the PersistentObject part written by super, the order here must match the Parcel
	 * constructor field by field. Names and phone pass through their getters, so a null becomes ""
	 * and whitespace is trimmed on the way through a parcel.
	 */
	@Override
	public void writeToParcel(Parcel aDestination, int aFlags)
	{
		super.writeToParcel(aDestination, aFlags);

		aDestination.writeString(getUserID());
		aDestination.writeString(getFirstName());
		aDestination.writeString(getLastName());
		aDestination.writeString(getImageSmallPath());
		aDestination.writeString(getImageLargePath());
		aDestination.writeString(getUserEmailAddress());
		aDestination.writeString(getPhoneNumber());
		aDestination.writeString(getContextID());
		aDestination.writeString(getContextName());
		aDestination.writeString(mContextType);
		aDestination.writeString(getContextImageLarge());
		aDestination.writeString(getDomain());
		aDestination.writeString(getToken());
		aDestination.writeParcelable(mRole, aFlags);
		aDestination.writeParcelable(mPlan, aFlags);
		aDestination.writeInt(mHasSystemAppsEnabled.booleanValue() ? 1 : 0);
	}


	/**
	 * The final int is 1 for true and 0 for false, mirroring writeToParcel.
	 */
	private Account(Parcel aSource)
	{
		super(aSource);
		
		mUserID = aSource.readString();
		mFirstName = aSource.readString();
		mLastName = aSource.readString();
		mImageSmallURL = aSource.readString();
		mImageLargeURL = aSource.readString();
		mUserEmail = aSource.readString();
		mPhoneNumber = aSource.readString();

		mContextID = aSource.readString();
		mContextName = aSource.readString();
		mContextType = aSource.readString();
		mContextImageLarge = aSource.readString();
		mDomain = aSource.readString();

		mAuthenticationToken = aSource.readString();
		mRole = aSource.readParcelable(getClass().getClassLoader());
		mPlan = aSource.readParcelable(getClass().getClassLoader());
		mHasSystemAppsEnabled = (aSource.readInt()==1);
	}


	@Override
	protected String getTableName() { return TABLE_NAME;}


	public String getUserID() { return mUserID; }


	/**
	 * Normalises the field in place on each call: null becomes "", and "  Ann " becomes "Ann".
	 * Later reads and getContentValues then see the cleaned value.
	 */
	public String getFirstName()
	{
		if (mFirstName == null)
			mFirstName = "";
		else
			mFirstName = mFirstName.trim();

		return mFirstName;
	}


	public String getLastName()
	{
		if (mLastName == null)
			mLastName = "";
		else
			mLastName = mLastName.trim();

		return mLastName;
	}


	public String getDomain() { return mDomain; }


	/**
	 * hasPhone relies on this returning "" rather than null for a missing number.
	 */
	public String getPhoneNumber()
	{
		if (mPhoneNumber == null)
			mPhoneNumber = "";
		else
			mPhoneNumber = mPhoneNumber.trim();

		return mPhoneNumber;
	}


	/**
	 * Joins with a space, then trims. First "Ann" with an empty last name gives "Ann", and both
	 * empty gives "".
	 */
	public String getUserName() { return (getFirstName() + " " + getLastName()).trim(); }


	public String getImageSmallPath() { return mImageSmallURL; }


	public String getImageLargePath() { return mImageLargeURL; }


	public String getUserEmailAddress() { return mUserEmail; }


	public String getContextID() { return mContextID; }


	public String getContextName() { return mContextName; }


	public String getContextImageLarge() { return mContextImageLarge; }


	public String getToken() { return mAuthenticationToken; }


	/**
	 * True only for a non-null token of exactly 80 characters. setAttributesFromJSON uses this to
	 * decide whether to keep the current token.
	 */
	public boolean isAuthorization()
	{
		return mAuthenticationToken != null && mAuthenticationToken.length() == 80;
	}


	public Role getRole()
	{
		// Guard against records that may not yet have been updated with role data
		if (mRole == null)
			mRole = new Role();

		return mRole;
	}


	public Plan getPlan()
	{
		// Guard against records that may not yet have been updated with plan data
		if (mPlan == null) mPlan = new Plan();

		return mPlan;
	}


	/**
	 * Created on the first call, handed this account, and reused afterwards.
	 */
	public Storage getStorage()
	{
		if (mStorage == null) mStorage = new Storage(this);
		return mStorage;
	}


	public Boolean getHasSystemAppsEnabled() { return mHasSystemAppsEnabled; }


	/**
	 * User fields come from aUserPayload and context fields from aDomainPayload, and Role and Plan
	 * are rebuilt on every call. The token is the one value that can survive: "api_token" replaces
	 * it only while isAuthorization() is false.
	 */
	@SuppressWarnings("unchecked")
	public void setAttributesFromJSON(Map aUserPayload, Map aDomainPayload)
	{
		mUserID = JSONUtils.getString(aUserPayload, "id");
		mFirstName = JSONUtils.getString(aUserPayload, "first_name");
		mLastName = JSONUtils.getString(aUserPayload, "last_name");
		mImageSmallURL = JSONUtils.getString(aUserPayload, "image_small");
		mImageLargeURL = JSONUtils.getString(aUserPayload, "image_large");
		mUserEmail = JSONUtils.getString(aUserPayload, "email");
		mPhoneNumber = JSONUtils.getString(aUserPayload, "phone_number");

		mContextID = JSONUtils.getString(aDomainPayload, "id");
		mContextName = JSONUtils.getString(aDomainPayload, "name");
		mContextType = JSONUtils.getString(aDomainPayload, "type", TYPE_USER);
		mContextImageLarge = JSONUtils.getString(aDomainPayload, "image_large");
		mDomain = JSONUtils.getString(aDomainPayload, "domain");

		// Will process role information if we handed in a map for the payload.
		mRole = new Role(JSONUtils.getHashMap(aDomainPayload, "role"));
		mPlan = new Plan(JSONUtils.getHashMap(aDomainPayload, "plan"));

		mHasSystemAppsEnabled = JSONUtils.getBoolean(aDomainPayload, "has_ita_system_apps");

		if (!isAuthorization())
		{
			String apiToken = JSONUtils.getString(aDomainPayload, "api_token");
			mAuthenticationToken = apiToken;
		}
	}


	/**
	 * Resyncs this user's context rows from a payload whose "contexts" list holds one domain map
	 * per context. aPayload itself serves as the user payload for each upsert.
	 */
	public void synchronizeAccounts(HashMap<String, Object> aPayload)
	{
		// Nulls the token of every other row of this user first, so contexts absent from the
		// payload drop out of getContexts. This happens before the early return, so an empty or
		// missing list still clears those rows.
		clearContexts();

		// Upsert an account for each context in the payload
		ArrayList accounts = JSONUtils.getArrayList(aPayload, "contexts");
		if (accounts == null || accounts.size() < 1)
			return;

		for (Object node : accounts)
		{
			HashMap domain = JSONUtils.getHashMap(node);
			Account.upsert(aPayload, domain);

			// upsert works on a separate instance loaded from the database, so the cached active
			// account is refreshed here when its context id matches the domain "id".
			Account activeAccount = sActiveAccount;
			if (activeAccount != null && activeAccount.getContextID().equals(domain.get("id")))
				sActiveAccount.setAttributesFromJSON(aPayload, domain);
		}
	}


	/**
	 * Passes the domain and context id: the SAML path is used when a domain is set, and the
	 * organization path with the context id otherwise.
	 */
	public void initiateAuthentication(Context aContext, boolean aForce) { initiateAuthenticationWithDomain(aContext, getDomain(), getContextID(), aForce); }


	/**
	 * Excludes this row by _id, so only sibling rows with the same user id lose their token.
	 */
	public void clearContexts()
	{
		String[] whereValues = { getUserID(), String.valueOf(getRowID()) };
		ContentValues values = new ContentValues();
		values.putNull(COLUMN_TOKEN);

		Fulcrum.getDatabase().update(TABLE_NAME, values, COLUMN_USER_ID + " = ? AND _id != ?", whereValues);
	}


	/**
	 * Unlike clearContexts, this also clears this row's own token.
	 */
	public void clearAllContexts()
	{
		String[] whereValues = { getUserID() };
		ContentValues values = new ContentValues();
		values.putNull(COLUMN_TOKEN);

		Fulcrum.getDatabase().update(TABLE_NAME, values, COLUMN_USER_ID + " = ?", whereValues);
	}


	/**
	 * Lists this user's rows that still hold a token, lowest _id first, so rows cleared by
	 * clearContexts or clearAllContexts are left out. Returns an empty list when none match.
	 */
	public ArrayList<Account> getContexts()
	{
		String[] whereArguments = { getUserID() };
		Cursor contextCursor	= Fulcrum.getDatabase().query(TABLE_NAME, null, COLUMN_USER_ID + " = ? AND " + COLUMN_TOKEN + " IS NOT NULL", whereArguments, null, null, "_id ASC", null);

		ArrayList<Account> accounts = new ArrayList<>();

		contextCursor.moveToFirst();
		while (!contextCursor.isAfterLast())
		{
			accounts.add(new Account(contextCursor));
			contextCursor.moveToNext();
		}
		contextCursor.close();

		return accounts;
	}


	/**
	 * Writes the raw name fields, so trimmed values reach the database only if a getter ran first.
	 * getRole and getPlan substitute empty objects for missing ones, and both are stored as JSON
	 * strings that Account(Cursor) parses back.
	 */
	@Override
	protected ContentValues getContentValues()
	{
		ContentValues values = super.getContentValues();

		values.put(COLUMN_USER_ID, mUserID);
		values.put(COLUMN_FIRST_NAME, mFirstName);
		values.put(COLUMN_LAST_NAME, mLastName);
		values.put(COLUMN_IMAGE_SMALL, mImageSmallURL);
		values.put(COLUMN_IMAGE_LARGE, mImageLargeURL);
		values.put(COLUMN_USER_EMAIL, mUserEmail);
		values.put(COLUMN_PHONE_NUMBER, mPhoneNumber);

		values.put(COLUMN_CONTEXT_ID, mContextID);
		values.put(COLUMN_CONTEXT_NAME, mContextName);
		values.put(COLUMN_CONTEXT_TYPE, mContextType);
		values.put(COLUMN_CONTEXT_IMAGE_LARGE, mContextImageLarge);

		values.put(COLUMN_DOMAIN, mDomain);

		values.put(COLUMN_TOKEN, mAuthenticationToken);
		values.put(COLUMN_ROLE, JSONUtils.toJSONString(getRole().toJSON()));
		values.put(COLUMN_PLAN, JSONUtils.toJSONString(getPlan().toJSON()));
		values.put(COLUMN_HAS_ITA_SYSTEM_APPS, mHasSystemAppsEnabled);

		return values;
	}


	/**
	 * Compares with the default first name ignoring case, so "Fulcrum" or "FULCRUM" counts as no
	 * name.
	 */
	public Boolean hasName() { return !getFirstName().equalsIgnoreCase(AccountDefaults.FULCRUM_DEFAULT_NAME.constant); }


	public Boolean hasLastName() { return !getLastName().equalsIgnoreCase(AccountDefaults.FULCRUM_DEFAULT_LAST_NAME.constant); }


	public Boolean hasPhone() { return !getPhoneNumber().isEmpty(); }


	/**
	 * The account's records that wait to be uploaded.
	 */
	public ArrayList<Record> getUnsyncedRecords()
	{
		ArrayList<Record> records = new ArrayList<>();
		// Fetches only _id, then loads each full record by id through Record.getRecord.
		Cursor cursor = Fulcrum.getDatabase().query(Record.TABLE_NAME, new String[]{"_id"},
				Record.COLUMN_ACCOUNT_ID + " = ? AND " + Record.COLUMN_SYNCHRONIZED + " = 0",
				new String[]{String.valueOf(getRowID())}, null, null, null);
		// moveToNext from the initial position before the first row visits every row, the first
		// included.
		while (cursor.moveToNext())
			records.add(Record.getRecord(cursor.getLong(0)));
		cursor.close();
		return records;
	}

	/**
	 * Counts the rows of the cursor that Form.getFormsCursor returns for this account with these
	 * arguments, then closes it.
	 */
	public int getFavoritesAppsCount()
	{
		Cursor resultCursor = Form.getFormsCursor(this, Fulcrum.getDatabase(), null, "", true);

		int count = resultCursor.getCount();
		resultCursor.close();

		return count;
	}

}
