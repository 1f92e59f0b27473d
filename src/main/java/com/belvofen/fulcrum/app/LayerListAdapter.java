/*
 * Backs a list of map layers keyed by each layer's row ID. getView recycles or creates a
 * MapLayerListItemView and passes it the layer, the listener and the current edit-mode flag. The
 * listener then answers per-row enabled and downloading queries and receives delete requests.
 */
package com.belvofen.fulcrum.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belvofen.fulcrum.model.layer.MapLayer;
import com.belvofen.fulcrum.view.MapLayerListItemView;

public class LayerListAdapter extends ArrayAdapter<MapLayer>{
    /**
     * Callbacks that row views query by layer row ID and call when a layer is to be deleted.
     */
    public interface LayerListAdapterListener{
        boolean isEnabled(long id);
        boolean isDownloading(long id);
        void onDelete(MapLayer layer);
    }

    private boolean mEditMode = false;

    private LayerListAdapterListener mListener;

    public LayerListAdapter(Context context, int resource, int textViewResourceId, LayerListAdapterListener listener) {
        super(context, resource, textViewResourceId);
        mListener = listener;
    }

    /**
     * Linear scan of the current items that returns the first layer whose row ID matches. Returns
     * null when none matches or the list is empty.
     */
    public MapLayer getItemById(long id) {
        for (int i = 0; i < getCount(); i++) {
            MapLayer layer = this.getItem(i);
            if (layer != null && layer.getRowID() == id) {
                return layer;
            }
        }

        return null;
    }
    
    /**
     * Only stores the flag; rows already on screen pick it up the next time getView runs for them.
     */
    public void setEditMode(boolean mode) {
        mEditMode = mode;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    @Override
    public long getItemId(int position) {
        // Stays -1 for a position outside 0..getCount()-1 or for a null item.
        long id = -1;

        if (position >= 0 && position < getCount()) {
            MapLayer layer = this.getItem(position);
            if (layer != null) {
                id = layer.getRowID();
            }
        }
        return id;
    }

    @Override
    public MapLayerListItemView getView(int position, View convertView, ViewGroup parent) {
        MapLayerListItemView view;
        // Any recycled view of another type is ignored and a new row view is built instead.
        if (convertView instanceof MapLayerListItemView) {
            view = (MapLayerListItemView)convertView;
        } else {
            view = new MapLayerListItemView(getContext());
        }
        view.configure(getItem(position), mListener, isEditMode());
        return view;
    }
}
