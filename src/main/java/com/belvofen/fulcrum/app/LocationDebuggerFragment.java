/*
 * Shows the newest device location as a fixed table of nine title/value rows. The fragment is its
 * own ListAdapter: onLocationChanged stores the fix and notifies the registered DataSetObservers,
 * which makes the list call getView again. getView then fills each row from getInfoTitle and
 * getInfoValue. A units choice, read from and saved to UserSettings, switches distances and speeds
 * between metres and feet/mph. Location updates are started in onStart through the host activity
 * after a permission check.
 */
package com.belvofen.fulcrum.app;

import android.app.AlertDialog;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.google.android.gms.location.LocationListener;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.util.NumberUtils;
import com.belvofen.fulcrum.util.PermissionsUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationDebuggerFragment extends ListFragment implements ListAdapter, LocationListener {

    /**
     * Row positions 0 to 8, matching the fixed count of 9 returned by getCount; both switch
     * statements map a position to its row through these values.
     */
    private static final int ROW_TIMESTAMP = 0;
    private static final int ROW_PROVIDER = 1;
    private static final int ROW_LATITUDE = 2;
    private static final int ROW_LONGITUDE = 3;
    private static final int ROW_ACCURACY = 4;
    private static final int ROW_ALTITUDE = 5;
    private static final int ROW_BEARING = 6;
    private static final int ROW_SPEED = 7;
    private static final int ROW_EXTRAS = 8;

    /**
     * Feet per metre, used for accuracy, altitude and feet-per-second speed.
     */
    private static final float METERS_TO_FEET = 3.28084f;

    /**
     * Holds the observers the ListView registers through registerDataSetObserver; calling
     * notifyChanged on it is what redraws the rows.
     */
    private final DataSetObservable mDataSetObservers = new DataSetObservable();
    private final DateFormat mDateFormat = SimpleDateFormat.getDateTimeInstance();

    private LayoutInflater mInflater;
    private Context mContext;
    private DecimalFormat df, coord_df;

    /**
     * Null until the first update arrives, and every value row shows the unavailable text until
     * then.
     */
    private Location mCurrentLocation;

    /**
     * True for any saved units index other than 0; see setMeasurements.
     */
    private boolean mUSMeasurements = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        mInflater = getActivity().getLayoutInflater();
        // Because the fragment itself is the adapter, the ListView registers its observer with
        // mDataSetObservers.
        setListAdapter(this);
        setHasOptionsMenu(true);

        // Runs before any row is drawn, so the first values already use the saved units.
        setMeasurements(UserSettings.getLocationDebuggerUnits(mContext));

        df = NumberUtils.getRegularFormat(getResources());
        coord_df = NumberUtils.getCoordinateFormat(getResources());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_location_debugger, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_units:
                showUnitsDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Updates start only when this check returns true. The cast requires the host to be a
        // LocationDebuggerActivity.
        if (PermissionsUtils.checkPermissionsAndRequest(getActivity(), 64)) {
            ((LocationDebuggerActivity)getActivity()).startLocationUpdates();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Replaces the fix and notifies the observers so that all nine rows are rebuilt from it.
        mCurrentLocation = location;
        mDataSetObservers.notifyChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list has no row to recycle; one layout serves every row, which
        // matches getViewTypeCount returning 1.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_title_value, parent, false);
        }

        TextView title = (TextView)convertView.findViewById(R.id.list_item_title);
        TextView value = (TextView)convertView.findViewById(R.id.list_item_value);

        title.setText(getInfoTitle(position));
        value.setText(getInfoValue(position));

        return convertView;
    }

    @Override
    public int getCount() {
        // Fixed at one row per ROW_ constant, whether or not a location has arrived.
        return 9;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no item objects; their text comes from getInfoTitle and getInfoValue by
        // position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row can be selected or clicked.
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservers.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservers.unregisterObserver(observer);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private String getInfoTitle(int position) {
        switch (position) {
            case ROW_TIMESTAMP:
                return getString(R.string.timestamp);
            case ROW_PROVIDER:
                return getString(R.string.provider);
            case ROW_LATITUDE:
                return getString(R.string.latitude);
            case ROW_LONGITUDE:
                return getString(R.string.longitude);
            case ROW_ACCURACY:
                return getString(R.string.accuracy);
            case ROW_ALTITUDE:
                return getString(R.string.altitude);
            case ROW_BEARING:
                return getString(R.string.bearing);
            case ROW_SPEED:
                return getString(R.string.speed);
            case ROW_EXTRAS:
                return getString(R.string.extra_info);
            default:
                return getString(R.string.unknown);
        }
    }

    private String getInfoValue(int position) {
        // Fallback text for a missing fix, a missing optional field or an unknown position.
        String unavailable = getString(R.string.unavailable);
        String returnStr = unavailable;

        Location loc = mCurrentLocation;
        if (loc == null) {
            return returnStr;
        }

        switch (position) {
            case ROW_TIMESTAMP:
                long time = loc.getTime();
                Date date = new Date(time);
                return mDateFormat.format(date);
            case ROW_PROVIDER:
                String provider = loc.getProvider();
                if (!TextUtils.isEmpty(provider)) {
                    returnStr = provider;
                }
                // For example, provider "gps" from a mock provider shows "gps (mock)", and an
                // empty provider shows the unavailable text.
                return String.format("%s", loc.isFromMockProvider() ? returnStr + " (mock)" : returnStr);
            case ROW_LATITUDE:
                return coord_df.format(loc.getLatitude());
            case ROW_LONGITUDE:
                return coord_df.format(loc.getLongitude());
            case ROW_ACCURACY:
                if (loc.hasAccuracy()) {
                    // For example, 5 m accuracy in US mode becomes 5 × 3.28084 = 16.4042 before df
                    // formats it and "ft" is appended.
                    return mUSMeasurements ? df.format(loc.getAccuracy() * METERS_TO_FEET) + "ft" : df.format(loc.getAccuracy()) + "m";
                }
                return returnStr;
            case ROW_ALTITUDE:
                if (loc.hasAltitude()) {
                    return mUSMeasurements ? df.format(loc.getAltitude() * METERS_TO_FEET) + "ft" : df.format(loc.getAltitude()) + "m";
                }
                return returnStr;
            case ROW_BEARING:
                if (loc.hasBearing()) {
                    // The bearing is printed in degrees, followed by a degree sign.
                    return df.format(loc.getBearing()) + "\u00B0";
                }
                return returnStr;
            case ROW_SPEED:
                // speed is shown on two lines, so the placeholder is too
                return loc.hasSpeed() ? convertSpeed(loc.getSpeed()) : returnStr + "\n" + returnStr;
            case ROW_EXTRAS:
                Bundle extras = loc.getExtras();
                if (extras != null) {
                    // Without extras the row keeps the unavailable text; otherwise it shows the
                    // Bundle's own toString output.
                    returnStr = extras.toString();
                }
                return returnStr;
            default:
                return returnStr;
        }
    }

    private void showUnitsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.menu_item_title_units);
        // Preselects the saved units index. Picking an item saves it, updates mUSMeasurements and
        // closes the dialog, but no observer is notified, so the rows change on the next location
        // update.
        builder.setSingleChoiceItems(R.array.units, UserSettings.getLocationDebuggerUnits(mContext), (dialog, which) -> {
            UserSettings.setLocationDebuggerUnits(mContext, which);
            setMeasurements(which);
            dialog.dismiss();
        });

        builder.show();
    }

    private void setMeasurements(int units) {
        // Only index 0 gives metric; any other index selects feet and mph.
        mUSMeasurements = units != 0;
    }

    private String convertSpeed(float metersPerSecond) {
        if (mUSMeasurements) {
            // For example, 10 m/s gives 32.8084 f/s and 22.3694 mph in US mode, and 10 m/s and 36
            // kph in metric, each pair split across two lines.
            return (df.format(metersPerSecond * METERS_TO_FEET) + " f/s\n" + df.format(metersPerSecond * 2.23694) + " mph");
        } else {
            return (df.format(metersPerSecond) + " m/s\n" + df.format(metersPerSecond * 3.6) + " kph");
        }
    }
}
