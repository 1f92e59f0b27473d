package com.belvofen.fulcrum.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvofen.fulcrum.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This is a simple wrapper meant to smooth over differences in the Android
 *
 * Address classes and normalize certain fields.
 */

@SuppressWarnings("WeakerAccess")
public class Address implements Parcelable
{

    /**
     * Locale of the address data
     */
    private final Locale mLocale;

    /**
     * The number portion of the street address
     */
    private final String mNumber;

    /**
     * The street address (street name)
     */
    private final String mStreet;

    /**
     * Suite or Unit identifier
     */
    private final String mSuite;

    /**
     * The city name
     */
    private final String mCity;

    /**
     * County name, if it exists
     */
    private final String mCounty;

    /**
     * The state code or name
     */
    private final String mState;

    /**
     * The postal code
     */
    private final String mPostal;

    /**
     * The country name
     */
    private final String mCountry;

    /**
     * CREATOR instance is required for all parcelables
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>()
    {
        // Goes through the private Parcel constructor, which depends on the field order used in
        // writeToParcel.
        public Address createFromParcel(Parcel value)
        {
            return new Address(value);
        }

        public Address[] newArray(int size)
        {
            return new Address[size];
        }
    };

    // JSON keys
    private static final String JSON_SUB_THOROUGHFARE = "sub_thoroughfare";
    private static final String JSON_THOROUGHFARE = "thoroughfare";
    private static final String JSON_SUITE = "suite";
    private static final String JSON_LOCALITY = "locality";
    private static final String JSON_SUB_ADMIN_AREA = "sub_admin_area";
    private static final String JSON_ADMIN_AREA = "admin_area";
    private static final String JSON_POSTAL_CODE = "postal_code";
    private static final String JSON_COUNTRY = "country";


    /**
     * Create a new Address from an Android location address.
     *
     * @param address Address to parse for local info
     */
    public Address(android.location.Address address)
    {
        // Android addresses supply no suite here, so the suite is always null for this source.
        this.mLocale = address.getLocale();
        this.mNumber = address.getSubThoroughfare();
        this.mStreet = address.getThoroughfare();
        this.mSuite = null;
        this.mCity = address.getLocality();
        this.mCounty = address.getSubAdminArea();
        this.mState = address.getAdminArea();
        this.mPostal = address.getPostalCode();
        this.mCountry = address.getCountryName();
    }

    /**
     * Create a new Address from a set of key-value pairs in a map with
     * the following keys:
     *
     * sub_thoroughfare => mNumber
     * thoroughfare => mStreet
     * suite => mSuite
     * locality => mCity
     * sub_admin_area => mCounty
     * admin_area => mState
     * postal_code => mPostal
     * country => mCountry
     *
     * @param json JSON data for the address
     */
    public Address(@NonNull Map<String, String> json)
    {
        // JSON carries no locale, so the device default is used. An address that round-trips
        // through toJSON can therefore compare unequal if the default locale differs from the
        // original.
        this.mLocale = Locale.getDefault();
        this.mNumber = JSONUtils.getString(json, JSON_SUB_THOROUGHFARE);
        this.mStreet = JSONUtils.getString(json, JSON_THOROUGHFARE);
        this.mSuite = JSONUtils.getString(json, JSON_SUITE);
        this.mCity = JSONUtils.getString(json, JSON_LOCALITY);
        this.mCounty = JSONUtils.getString(json, JSON_SUB_ADMIN_AREA);
        this.mState = JSONUtils.getString(json, JSON_ADMIN_AREA);
        this.mPostal = JSONUtils.getString(json, JSON_POSTAL_CODE);
        this.mCountry = JSONUtils.getString(json, JSON_COUNTRY);
    }

    /**
     * Create a new address that is a replica of the provided set of data.
     *
     * @param locale     Locale of data
     * @param number     Street number
     * @param street     Street name
     * @param suite      Suite or unit
     * @param city       City name
     * @param county     Name of county / subadmin
     * @param state      State name
     * @param postalCode Postal code
     * @param country    Country name
     */
    public Address(@NonNull Locale locale,
                   @Nullable String number,
                   @Nullable String street,
                   @Nullable String suite,
                   @Nullable String city,
                   @Nullable String county,
                   @Nullable String state,
                   @Nullable String postalCode,
                   @NonNull String country)
    {
        this.mLocale = locale;
        this.mNumber = number;
        this.mStreet = street;
        this.mSuite = suite;
        this.mCity = city;
        this.mCounty = county;
        this.mState = state;
        this.mPostal = postalCode;
        this.mCountry = country;
    }

    /**
     * Create the Address from inflated information.
     *
     * @param in Parcel values to use to rebuild the Address.
     */
    @SuppressWarnings("deprecation")
    private Address(final Parcel in)
    {
        // Reads must follow the exact order of writeToParcel: language, then country, then the
        // eight address strings. Any reordering shifts every later field.
        final String language = in.readString();
        final String country = in.readString();
        // Locale.getCountry() returns an empty string when no country is set, so an empty value
        // rebuilds a language-only locale.
        if (country.length() > 0)
        {
            mLocale = new Locale(language, country);
        }
        else
            mLocale = new Locale(language);
        mNumber = in.readString();
        mStreet = in.readString();
        mSuite = in.readString();
        mCity = in.readString();
        mCounty = in.readString();
        mState = in.readString();
        mPostal = in.readString();
        mCountry = in.readString();
    }

    /**
     * The contents of this class are all immutable, very simple strings so the content output is
     * irrelevant.
     *
     * @return Zero, nothing to return from this class.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Write the contents of this Address to a given Parcel.
     *
     * @param out   Parcel to accept data.
     * @param flags Additional flags describing how to write the Parcel.
     */
    @Override
    public void writeToParcel(@NonNull Parcel out, int flags)
    {
        // The write order is a contract with the Parcel constructor; change both together.
        out.writeString(getLocale().getLanguage());
        out.writeString(getLocale().getCountry());
        out.writeString(getStreetNumber());
        out.writeString(getStreetName());
        out.writeString(getSuite());
        out.writeString(getCity());
        out.writeString(getCounty());
        out.writeString(getState());
        out.writeString(getPostalCode());
        out.writeString(getCountryName());
    }

    /**
     * Get the Locale associated with this Address
     *
     * @return Locale of data
     */
    @NonNull
    public Locale getLocale()
    {
        return mLocale;
    }

    /**
     * Get the country-specific street number (e.g. for US addresses, the house number)
     *
     * @return Street number portion of address
     */
    @Nullable
    public String getStreetNumber()
    {
        return mNumber;
    }

    /**
     * Get the country-specific street name
     *
     * @return Street name portion of address
     */
    @Nullable
    public String getStreetName()
    {
        return mStreet;
    }

    @Nullable
    public String getSuite()
    {
        return mSuite;
    }

    /**
     * Get the locality (e.g. for US addresses, the city)
     *
     * @return City portion of address
     */
    @Nullable
    public String getCity()
    {
        return mCity;
    }

    /**
     * Get the subadmin area (e.g. for US addresses, the county)
     *
     * @return County portion of address
     */
    @Nullable
    public String getCounty()
    {
        return mCounty;
    }

    /**
     * Get the state name (e.g. for US addresses, the US state)
     *
     * @return State portion of address
     */
    @Nullable
    public String getState()
    {
        return mState;
    }

    /**
     * Get the postal code (e.g. for US addresses, the zip code)
     *
     * @return Postal code portion of address
     */
    @Nullable
    public String getPostalCode()
    {
        return mPostal;
    }

    /**
     * Get the country name, i.e., the full name of the country not the country code.
     *
     * @return Country that this address is located
     */
    @NonNull
    public String getCountryName()
    {
        return mCountry;
    }

    /**
     * Get the address as a single line, formatted as "StreetNumber Street Suite"
     */
    public String getAddressLine1()
    {
        ArrayList<String> parts = new ArrayList<>(2);
        // Null or empty parts are skipped, so no doubled spaces appear. With number "12", street
        // "Main St" and no suite, the result is "12 Main St". With every part empty, the result is
        // "".
        if (!TextUtils.isEmpty(mNumber))
        {
            parts.add(mNumber);
        }
        if (!TextUtils.isEmpty(mStreet))
        {
            parts.add(mStreet);
        }
        if (!TextUtils.isEmpty(mSuite))
        {
            parts.add(mSuite);
        }
        return TextUtils.join(" ", parts);
    }

    public String getAddressLine2()
    {
        ArrayList<String> parts = new ArrayList<>(3);
        // Same rule as line 1: if only city and postal are set, they are joined by a single space
        // with no gap for the state.
        if (!TextUtils.isEmpty(mCity))
        {
            parts.add(mCity);
        }
        if (!TextUtils.isEmpty(mState))
        {
            parts.add(mState);
        }
        if (!TextUtils.isEmpty(mPostal))
        {
            parts.add(mPostal);
        }
        return TextUtils.join(" ", parts);
    }

    public String getAddressLine3()
    {
        // Returned as is, without the empty filtering used for the other lines.
        return mCountry;
    }

    /**
     * Check if this address is empty / null
     *
     * @return true if all of the address lines are empty
     */
    public boolean isEmpty()
    {
        // TextUtils.isEmpty treats null as empty. An address whose parts are all null or "" counts
        // as empty, including a null country.
        return TextUtils.isEmpty(getAddressLine1()) &&
            TextUtils.isEmpty(getAddressLine2()) &&
            TextUtils.isEmpty(getAddressLine3());
    }

    /**
     * Create a JSON representation of this address.
     *
     * @return JSON representation of this address
     */
    @SuppressWarnings("RedundantCast")
    public HashMap<String, Object> toJSON()
    {
        // Keys match the Map constructor, so the strings survive a toJSON/new Address(map) round
        // trip. Null fields are stored as null values rather than left out.
        HashMap<String, Object> json = new HashMap<>();
        json.put(JSON_SUB_THOROUGHFARE, (String) getStreetNumber());
        json.put(JSON_THOROUGHFARE, (String) getStreetName());
        json.put(JSON_SUITE, (String) getSuite());
        json.put(JSON_LOCALITY, (String) getCity());
        json.put(JSON_SUB_ADMIN_AREA, (String) getCounty());
        json.put(JSON_ADMIN_AREA, (String) getState());
        json.put(JSON_POSTAL_CODE, (String) getPostalCode());
        json.put(JSON_COUNTRY, (String) getCountryName());
        return json;
    }

    @Override
    public boolean equals(Object o)
    {
        // Compares the same fields that hashCode uses. TextUtils.equals treats two nulls as equal.
        if (o == this) return true;
        if (!(o instanceof Address)) return false;
        final Address other = (Address) o;
        // Lets a subclass refuse equality with a plain Address, which keeps equals symmetric.
        if (!other.canEqual(this)) return false;
        if (this.getLocale() == null ? other.getLocale() != null :
            !this.getLocale().equals(other.getLocale())) return false;
        if (!TextUtils.equals(this.getStreetNumber(), other.getStreetNumber())) return false;
        if (!TextUtils.equals(this.getStreetName(), other.getStreetName())) return false;
        if (!TextUtils.equals(this.getSuite(), other.getSuite())) return false;
        if (!TextUtils.equals(this.getCity(), other.getCity())) return false;
        if (!TextUtils.equals(this.getCounty(), other.getCounty())) return false;
        if (!TextUtils.equals(this.getState(), other.getState())) return false;
        if (!TextUtils.equals(this.getPostalCode(), other.getPostalCode())) return false;
        if (!TextUtils.equals(this.getCountryName(), other.getCountryName())) return false;
        return true;
    }

    public boolean canEqual(Object other)
    {
        return other instanceof Address;
    }

    @Override
    public int hashCode()
    {
        // Folds the fields with multiplier 31 in declaration order, with null as 0. It reads the
        // fields directly, which match what the getters used by equals return.
        int result = 0;
        result = result * 31 + (mLocale == null ? 0 : mLocale.hashCode());
        result = result * 31 + (mNumber == null ? 0 : mNumber.hashCode());
        result = result * 31 + (mStreet == null ? 0 : mStreet.hashCode());
        result = result * 31 + (mSuite == null ? 0 : mSuite.hashCode());
        result = result * 31 + (mCity == null ? 0 : mCity.hashCode());
        result = result * 31 + (mCounty == null ? 0 : mCounty.hashCode());
        result = result * 31 + (mState == null ? 0 : mState.hashCode());
        result = result * 31 + (mPostal == null ? 0 : mPostal.hashCode());
        result = result * 31 + (mCountry == null ? 0 : mCountry.hashCode());
        return result;
    }
}
