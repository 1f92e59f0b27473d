/*
 * Shared view for attachment fields; subclasses give the media type and build each item's
 * thumbnail. setValue keeps the value, and loadThumbnails rebuilds the thumbnail row from it,
 * putting each thumbnail in a fixed-size frame. update does the same and also hides the add
 * buttons when the field is read-only. A tap on a thumbnail opens a popup menu whose entries
 * depend on the media type and on read-only state. The chosen entry is passed, with the element
 * and the item, to the MediaElementViewListener. That listener is separate from the base
 * ElementViewListener, which the add buttons notify first.
 */
package com.belvofen.fulcrum.view.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.databinding.ViewMediaElementBinding;
import com.belvofen.fulcrum.model.FormValue;
import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.attachment.Attachment;
import com.belvofen.fulcrum.model.field.attachment.MediaItemValue;
import com.belvofen.fulcrum.model.field.attachment.MediaValue;
import com.belvofen.fulcrum.view.ElementView;

/**
 * Photo or video field: a row of thumbnails with buttons to take or pick new media. Tapping a
 * thumbnail offers caption, share, annotate (photos) and remove; the listener does the work.
 */
public abstract class MediaElementView<E extends Element> extends ElementView<E> {

    public interface MediaElementViewListener {
        void onNewMediaButtonClicked(Element element);

        void onSelectMediaButtonClicked(Element element);

        void onEditCaptionButtonClicked(Element element, MediaItemValue item);

        void onRemoveMediaButtonClicked(Element element, MediaItemValue item);

        void onShareMediaButtonClicked(MediaItemValue mediaItemValue, Attachment.Type mediaType);

        void onAnnotateMediaButtonClicked(Element element, MediaItemValue mediaItemValue, Attachment.Type mediaType);
    }

    /**
     * These are menu item ids; the popup's click handler maps them back to listener calls.
     */
    private static final int MENU_CAPTION = 1;
    private static final int MENU_SHARE = 2;
    private static final int MENU_ANNOTATE = 3;
    private static final int MENU_REMOVE = 4;

    /**
     * This field has no initializer: initialize assigns it during the super constructor, and an
     * initializer would then reset it to null.
     */
    private ViewMediaElementBinding mBinding;
    /**
     * Null until setValue is given a MediaValue; any other value, or null, empties the row.
     */
    private MediaValue<?> mValue;
    private MediaElementViewListener mListener;

    public MediaElementView(Context context, E element, boolean readOnly) {
        super(context, element, readOnly);
    }

    protected abstract Attachment.Type getMediaType();

    /**
     * Adds the thumbnail views of one item to the given frame.
     */
    protected abstract void addThumbnail(LayoutInflater inflater, ViewGroup frame, MediaItemValue item);

    @Override
    protected int getElementViewLayout() {
        return R.layout.view_media_element;
    }

    @Override
    protected void initialize() {
        super.initialize();
        mBinding = ViewMediaElementBinding.bind(getChildAt(0));
        mBinding.mediaCreateNewBtn.setOnClickListener(v -> {
            // The base element listener hears of the tap before the media listener is asked for
            // new media.
            onFieldViewClicked();
            if (mListener != null) {
                mListener.onNewMediaButtonClicked(getElement());
            }
        });
        mBinding.mediaSelectExistingBtn.setOnClickListener(v -> {
            onFieldViewClicked();
            if (mListener != null) {
                mListener.onSelectMediaButtonClicked(getElement());
            }
        });
    }

    public void setListener(MediaElementViewListener listener) {
        mListener = listener;
    }

    public FormValue getValue() {
        return mValue;
    }

    @Override
    public void setValue(FormValue value) {
        mValue = value instanceof MediaValue ? (MediaValue<?>) value : null;
        // Rebuilds rather than compares, so every call recreates all thumbnail views.
        loadThumbnails();
    }

    @Override
    public void update() {
        super.update();
        if (mBinding != null) {
            mBinding.addMediaButtons.setVisibility(isReadOnly() ? View.GONE : View.VISIBLE);
            // The base constructor runs update before any value is set; at that point this call
            // only empties the row.
            loadThumbnails();
        }
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);
        // super.onDestroy already drops the element listener and data source. This also drops the
        // media listener, so later menu picks return false.
        mListener = null;
    }

    private void loadThumbnails() {
        mBinding.mediaContainer.removeAllViews();
        if (mValue == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Frames are squares of this dimension, with 2 raw pixels of padding around the thumbnail.
        int size = getResources().getDimensionPixelSize(R.dimen.media_thumbnail_size);
        for (MediaItemValue item : mValue.getMediaItems()) {
            FrameLayout frame = new FrameLayout(getContext());
            frame.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            frame.setPadding(2, 2, 2, 2);
            addThumbnail(inflater, frame, item);
            // The caption becomes the frame's accessibility description.
            frame.setContentDescription(item.getCaption());
            // Each frame captures its own item, so the menu acts on the thumbnail that was tapped.
            frame.setOnClickListener(v -> showItemMenu(v, item));
            mBinding.mediaContainer.addView(frame);
        }
    }

    private void showItemMenu(View anchor, MediaItemValue item) {
        PopupMenu popup = new PopupMenu(getContext(), anchor);
        Menu menu = popup.getMenu();
        // Caption is always listed but disabled when read-only, and share is always enabled.
        // Annotate is offered only for photos in an editable field, and remove only when the field
        // is editable. The order values keep this sequence, and isReadOnly is checked each time
        // the menu opens.
        menu.add(Menu.NONE, MENU_CAPTION, 0, R.string.caption).setEnabled(!isReadOnly());
        menu.add(Menu.NONE, MENU_SHARE, 1, R.string.share);
        if (getMediaType() == Attachment.Type.PHOTO && !isReadOnly()) {
            menu.add(Menu.NONE, MENU_ANNOTATE, 2, R.string.annotate);
        }
        if (!isReadOnly()) {
            menu.add(Menu.NONE, MENU_REMOVE, 3, R.string.remove);
        }
        popup.setOnMenuItemClickListener(menuItem -> {
            // Returning false leaves the pick unhandled when no listener is set or the view was
            // destroyed.
            if (mListener == null) {
                return false;
            }
            switch (menuItem.getItemId()) {
                case MENU_CAPTION:
                    mListener.onEditCaptionButtonClicked(getElement(), item);
                    return true;
                case MENU_SHARE:
                    mListener.onShareMediaButtonClicked(item, getMediaType());
                    return true;
                case MENU_ANNOTATE:
                    mListener.onAnnotateMediaButtonClicked(getElement(), item, getMediaType());
                    return true;
                case MENU_REMOVE:
                    mListener.onRemoveMediaButtonClicked(getElement(), item);
                    return true;
                default:
                    return false;
            }
        });
        popup.show();
    }
}
