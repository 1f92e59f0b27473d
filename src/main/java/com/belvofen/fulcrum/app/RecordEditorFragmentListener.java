/*
 * Callbacks from a record editor when a feature is deleted or edited. The boolean says whether to
 * reload the feature.
 */
package com.belvofen.fulcrum.app;

import com.belvofen.fulcrum.model.Feature;

public interface RecordEditorFragmentListener
{
	public void onFeatureDeleted(Feature feature);
	public void onFeatureEdited(Feature feature, boolean reloadFeature);
}
