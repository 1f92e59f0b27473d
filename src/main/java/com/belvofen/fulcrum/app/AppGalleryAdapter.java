/*
 * Feeds a RecyclerView a flat list of gallery categories and apps, optionally preceded by a
 * parallax header view that takes adapter position 0 and shifts every item index by one. View
 * types are bit flags that pick which row layout to inflate and mark the first item, whose
 * creation repositions the header. A scroll listener and a data observer, set up when the adapter
 * attaches to a RecyclerView, keep the header's parallax offset and the empty-view swap current as
 * the list scrolls or its items change.
 */
package com.belvofen.fulcrum.app;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.appgallery.App;
import com.belvofen.fulcrum.model.appgallery.Category;
import com.belvofen.fulcrum.model.appgallery.Item;
import com.belvofen.fulcrum.util.DeviceInfo;
import com.belvofen.fulcrum.widget.ParallaxHeader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AppGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

	/**
	 * Flags are combined with |, e.g. a first item that is a category gets FIRST_VIEW | CATEGORY =
	 * 2 | 4 = 6; HEADER is only ever returned alone.
	 */
	private static final int NONE = 0;
	private static final int HEADER = 1 << 0;
	private static final int FIRST_VIEW = 1 << 1;
	private static final int CATEGORY = 1 << 2;
	private static final int APP = 1 << 3;

	/**
	 * mRecyclerView must be set before checkIfEmpty, which uses it; the list is still empty here,
	 * so a given empty view starts visible and the RecyclerView hidden.
	 */
	public AppGalleryAdapter(Context context, RecyclerView recyclerView, ParallaxHeader header, View emptyView)
	{
		mPicasso = Picasso.get();
		mRecyclerView = recyclerView;
		mEmptyView = emptyView;
		checkIfEmpty();
		mHeader = header;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView)
	{
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(RecyclerView rv, int dx, int dy)
			{
				super.onScrolled(rv, dx, dy);
				translateHeader();
			}
		});

		// The observer is registered only while attached, so clear and addAll toggle the empty
		// view; checkIfEmpty then syncs with items added while no observer was registered.
		registerAdapterDataObserver(mEmptyViewDataObserver);
		checkIfEmpty();
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView)
	{
		unregisterAdapterDataObserver(mEmptyViewDataObserver);
	}

	@Override
	public int getItemCount()
	{
		return mItems.size() + (mHeader != null ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position)
	{
		if (mHeader != null)
		{
			if (position == 0)
			{
				return HEADER;
			}

			position -= 1;
		}

		// Example with a header: adapter position 1 becomes item 0, which gets FIRST_VIEW plus
		// CATEGORY or APP.
		int type = NONE;

		if (position == 0)
		{
			type |= FIRST_VIEW;
		}

		if (mItems.get(position) instanceof Category)
		{
			type |= CATEGORY;
		}
		else if (mItems.get(position) instanceof App)
		{
			type |= APP;
		}

		return type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		RecyclerView.ViewHolder viewHolder = null;
		final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

		if ((viewType & HEADER) == HEADER && mHeader != null)
		{
			viewHolder = new BasicViewHolder(mHeader);
		}
		else if ((viewType & CATEGORY) == CATEGORY)
		{
			final View categoryView = inflater.inflate(R.layout.list_item_app_gallery_category, viewGroup, false);
			viewHolder = new CategoryViewHolder(categoryView, mListener);
		}
		else if ((viewType & APP) == APP)
		{
			final View appView = inflater.inflate(R.layout.list_item_app_gallery_app, viewGroup, false);
			viewHolder = new AppViewHolder(appView, mListener);
		}

		// Creating the first item's row repositions the header at once, before any scroll event
		// has fired.
		if ((viewType & FIRST_VIEW) == FIRST_VIEW)
		{
			translateHeader();
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
	{
		// Converts the adapter position to an item index; the header's holder matches neither flag
		// below, so nothing is bound for it.
		if (mHeader != null)
		{
			position -= 1;
		}

		if ((viewHolder.getItemViewType() & CATEGORY) == CATEGORY)
		{
			CategoryViewHolder categoryViewHolder = (CategoryViewHolder) viewHolder;
			configureCategoryViewHolder(categoryViewHolder, position);
		}
		else if ((viewHolder.getItemViewType() & APP) == APP)
		{
			AppViewHolder appViewHolder = (AppViewHolder) viewHolder;
			configureAppViewHolder(appViewHolder, position);
		}
	}

	private void configureAppViewHolder(AppViewHolder viewHolder, int position)
	{
		final App app = (App) mItems.get(position);

		if (app != null)
		{
			viewHolder.getTitleView().setText(app.getName());
			viewHolder.getTaglineView().setText(app.getTagline());
			mPicasso.load(app.getImageURL()).into(viewHolder.getAppImageView());
		}
	}

	private void configureCategoryViewHolder(CategoryViewHolder viewHolder, int position)
	{
		final Category category = (Category) mItems.get(position);

		if (category != null)
		{
			viewHolder.getTitleView().setText(category.getName());

			// In right-to-left layouts the chevron is drawn on the left and points left, keeping
			// it at the row's reading end.
			if (DeviceInfo.isRightToLeft())
			{
				viewHolder.getTitleView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_navigation_chevron_left, 0, 0, 0);
			}
			else
			{
				viewHolder.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_navigation_chevron_right, 0);
			}

			mPicasso.load(category.getThumbnailURL()).into(viewHolder.getCategoryImageView());
		}
	}

	private void translateHeader()
	{
		if (mHeader != null)
		{
			// The header moves at half the scroll speed: when its top has scrolled to -200 px,
			// translation is 200 * 0.5 = 100 px, and the same amount, rounded, goes to setClipY.
			final float translationAmount = -mHeader.getTop() * SCROLL_MULTIPLIER;
			mHeader.setTranslationY(translationAmount);
			mHeader.setClipY(Math.round(translationAmount));
		}
	}

	/**
	 * Counts items only, not the header, so a header with no items still shows the empty view;
	 * does nothing when no empty view was given.
	 */
	private void checkIfEmpty()
	{
		if (mEmptyView != null)
		{
			final boolean emptyViewVisible = mItems.size() == 0;
			mEmptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
			mRecyclerView.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
		}
	}

	public static interface OnItemClickListener
	{

		void onItemClick(View view, int position);

	}

	/**
	 * Holders capture the listener when they are created, so it must be set before rows are first
	 * built; holders created earlier keep the old value.
	 */
	public void setOnItemClickListener(OnItemClickListener listener)
	{
		mListener = listener;
	}

	public void clear()
	{
		mItems.clear();
		// While attached, this reaches mEmptyViewDataObserver.onChanged, which re-runs
		// checkIfEmpty.
		notifyDataSetChanged();
	}

	public Item getItemAtPosition(int position)
	{
		// Adapter positions include the header slot; with a header, position 0 maps to index -1
		// and ArrayList.get throws.
		int index = mHeader != null ? position - 1 : position;
		return mItems.get(index);
	}

	public void addAll(List<Item> items)
	{
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	private static class BasicViewHolder extends RecyclerView.ViewHolder
	{

		public BasicViewHolder(View itemView)
		{
			super(itemView);
		}

	}

	private static class CategoryViewHolder extends RecyclerView.ViewHolder
	{

		public CategoryViewHolder(View itemView, OnItemClickListener listener)
		{
			super(itemView);

			mListener = listener;
			mTitleView = (CheckedTextView) itemView.findViewById(R.id.app_gallery_category_title);
			mImageView = (ImageView) itemView.findViewById(R.id.app_gallery_category_imageview);

			// getLayoutPosition counts the header slot, so the listener gets adapter positions
			// that getItemAtPosition converts back to items.
			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mListener.onItemClick(itemView, getLayoutPosition());
				}
			});
		}

		public TextView getTitleView()
		{
			return mTitleView;
		}

		public ImageView getCategoryImageView()
		{
			return mImageView;
		}

		private OnItemClickListener mListener;
		private final CheckedTextView mTitleView;
		private final ImageView mImageView;

	}

	private static class AppViewHolder extends RecyclerView.ViewHolder
	{

		public AppViewHolder(View itemView, OnItemClickListener listener)
		{
			super(itemView);

			mListener = listener;
			mTitleView = (TextView) itemView.findViewById(R.id.app_gallery_app_title);
			mTaglineView = (TextView) itemView.findViewById(R.id.app_gallery_app_tagline);
			mImageView = (ImageView) itemView.findViewById(R.id.app_gallery_app_imageview);

			// Same position rule as category rows: the reported position goes through
			// getItemAtPosition, not straight into the item list.
			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mListener.onItemClick(itemView, getLayoutPosition());
				}
			});
		}

		public TextView getTitleView()
		{
			return mTitleView;
		}

		public TextView getTaglineView()
		{
			return mTaglineView;
		}

		public ImageView getAppImageView()
		{
			return mImageView;
		}

		private OnItemClickListener mListener;
		private final TextView mTitleView;
		private final TextView mTaglineView;
		private final ImageView mImageView;

	}

	/**
	 * Only events that can change the item count re-run checkIfEmpty; plain range updates keep the
	 * default no-op.
	 */
	private final RecyclerView.AdapterDataObserver mEmptyViewDataObserver = new RecyclerView.AdapterDataObserver()
	{
		@Override
		public void onChanged()
		{
			checkIfEmpty();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount)
		{
			checkIfEmpty();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount)
		{
			checkIfEmpty();
		}
	};

	/**
	 * Fraction of the header's scrolled distance applied back as translation; 0.5 gives half-speed
	 * movement.
	 */
	private static final float SCROLL_MULTIPLIER = 0.5f;

	/**
	 * Gallery items in display order; the header is not stored here and is accounted for only
	 * through the one-slot position offset.
	 */
	private final ArrayList<Item> mItems = new ArrayList<Item>();
	private Picasso mPicasso;
	private OnItemClickListener mListener;
	private RecyclerView mRecyclerView;
	private View mEmptyView;
	private ParallaxHeader mHeader;

}
