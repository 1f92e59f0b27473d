/*
 * Draws one row of the map layer list: name, optional size and description, a status indicator,
 * and controls chosen by mode. In editing mode the row shows reorder and, for an available MBTiles
 * layer, delete; otherwise it shows an enable checkbox, or for an MBTiles layer not yet available
 * a download icon or a progress ring. configure does a full bind using the adapter listener for
 * enabled and downloading state, while configureAvailabilityViews, setDownloadProgress and
 * setChecked update a bound row in place.
 */
package com.belvofen.fulcrum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.LayerListAdapter;
import com.belvofen.fulcrum.model.layer.MBTilesMapLayer;
import com.belvofen.fulcrum.model.layer.MapLayer;
import com.belvofen.fulcrum.util.FileUtils;
import com.belvofen.fulcrum.util.NetworkUtils;
import com.belvofen.fulcrum.widget.CircularProgressBar;

public class MapLayerListItemView extends FrameLayout {

    private final ImageView mReorderIcon;
    private final TextView mNameLabel;
    private final TextView mSizeLabel;
    private final TextView mDescLabel;
    private final CheckBox mCheckBox;
    private final ImageView mDownloadIcon;
    private final ImageView mDeleteIcon;
    private final CircularProgressBar mProgress;
    private final View mStatusIndicator;

    public MapLayerListItemView(Context context) {
        this(context, null);
    }

    public MapLayerListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attaches the layout inside this FrameLayout; the findViewById calls below depend on it.
        LayoutInflater.from(context).inflate(R.layout.list_item_map_layer, this, true);

        mReorderIcon = findViewById(R.id.layer_reorder);
        mNameLabel = findViewById(R.id.name);
        mSizeLabel = findViewById(R.id.size);
        mDescLabel = findViewById(R.id.desc);
        mCheckBox = findViewById(R.id.enabled_checkbox);
        mDownloadIcon = findViewById(R.id.download);
        mDeleteIcon = findViewById(R.id.delete_layer);
        mProgress = findViewById(R.id.layer_progress);
        mStatusIndicator = findViewById(R.id.status_bar);
    }

    public void configure(MapLayer layer, LayerListAdapter.LayerListAdapterListener listener, boolean isEditing) {
        configureInformationViews(layer);

        // A null listener counts as not downloading and, below, not enabled.
        configureAvailabilityViews(layer, listener != null && listener.isDownloading(layer.getRowID()), isEditing);

        // Tags the row with the layer's remote ID.
        setTag(layer.getRemoteID());

        mCheckBox.setChecked(listener != null && listener.isEnabled(layer.getRowID()));

        // The listener is captured per bind, so each configure call replaces the delete handler.
        mDeleteIcon.setOnClickListener(view -> {
            if (listener != null) {
                listener.onDelete(layer);
            }
        });
    }

    public void configureAvailabilityViews(MapLayer layer, boolean isDownloading, boolean isEditing) {
        // Selected only for an available layer that is either MBTiles or has a network connection;
        // an available non-MBTiles layer offline stays unselected.
        mStatusIndicator.setSelected(layer.isAvailable() && ((layer instanceof MBTilesMapLayer) || NetworkUtils.isConnected(getContext())));

        // Editing hides the checkbox, download icon and progress regardless of download state.
        if (isEditing) {
            if ((layer instanceof MBTilesMapLayer) && layer.isAvailable()) {
                mDeleteIcon.setVisibility(View.VISIBLE);
            } else {
                mDeleteIcon.setVisibility(View.GONE);
            }

            mReorderIcon.setVisibility(View.VISIBLE);
            mCheckBox.setVisibility(View.GONE);
            mDownloadIcon.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
        } else {
            mDeleteIcon.setVisibility(View.GONE);
            mReorderIcon.setVisibility(View.GONE);

            // An MBTiles layer that is not yet available cannot be enabled, so it shows download
            // or progress instead of the checkbox.
            if ((layer instanceof MBTilesMapLayer) && !layer.isAvailable()) { // must download
                mCheckBox.setVisibility(View.GONE);

                // While downloading, the progress ring replaces the download icon.
                if (isDownloading) {
                    mDownloadIcon.setVisibility(View.GONE);
                    mProgress.setVisibility(View.VISIBLE);
                } else {
                    mDownloadIcon.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                }
            } else {
                // Every other layer, including non-MBTiles ones that are unavailable, gets the
                // checkbox.
                mCheckBox.setVisibility(View.VISIBLE);
                mDownloadIcon.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    public void setDownloadProgress(float progress) {
        // The value is passed straight to the progress ring without scaling or clamping.
        mProgress.setProgress(progress);
    }

    public void setChecked(boolean isChecked) {
        mCheckBox.setChecked(isChecked);
    }

    private void configureInformationViews(MapLayer layer) {
        mNameLabel.setText(layer.getName());

        double filesize = layer.getFilesize();
        // A zero or negative size hides the size label instead of showing zero bytes.
        if (filesize > 0) {
            mSizeLabel.setText(FileUtils.toHumanReadableBytes(filesize));
            mSizeLabel.setVisibility(VISIBLE);
        } else {
            mSizeLabel.setVisibility(GONE);
        }

        mDescLabel.setText(layer.getDescription());
    }
}
