/*
 * Shows a dialog listing OTA work modes, where a single tap picks one mode. Companion.getInstance
 * stores the mode list and listener on the fragment. onCreateView then calls initViews, which
 * binds the toolbar and sets up a vertical RecyclerView with a MyAdapter over that list. A tapped
 * row passes from MyViewHolder through MyAdapter's OnAdapterListener to
 * OnDialogListener.onListViewItemClick, and then the dialog is dismissed. Cancelling the dialog
 * reports onCancel instead.
 */
package com.realsil.sdk.dfu.support.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.dfu.model.OtaModeInfo;
import com.realsil.sdk.dfu.support.DfuHelperImpl;
import com.realsil.sdk.dfu.support.R;
import com.realsil.sdk.support.base.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import dialogs.BaseDialogFragment;

import decoration.SpacingItemDecoration;

public final class SelectWorkmodeFragment extends BaseDialogFragment {

	public static final String TAG = "SelectWorkmodeFragment";

	public static final Companion Companion = new Companion();
	public HashMap cachedViews;

	public SelectWorkmodeFragment() {
		// Keeps the sheet collapsed when the user starts dragging it; the callback is never registered
		new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(View bottomSheet, int newState) {
				if (newState == BottomSheetBehavior.STATE_DRAGGING) {
					behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				}

			}

			@Override
			public void onSlide(View bottomSheet, float slideOffset) {
			}
		};
	}

	/**
	 * Looks views up in the rootView argument rather than through findCachedViewById, because
	 * getView is still null while onCreateView runs. It must run before the toolbar is used, since
	 * onCreateView sets the title immediately afterwards.
	 */
	public final void initViews(View rootView) {
		this.toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
		this.recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		this.recyclerView.setLayoutManager(layoutManager);
		this.recyclerView.setHasFixedSize(true);
		this.recyclerView.addItemDecoration(new SpacingItemDecoration(this.getContext(), RecyclerView.VERTICAL, 8));
		Context context = this.getContext();
		MyAdapter myAdapter;
		if (context != null) {
			// The adapter receives otaModeInfos only here, so the list has to be in place before
			// onCreateView, as Companion.getInstance arranges.
			myAdapter = new MyAdapter(context, this.otaModeInfos);
		} else {
			myAdapter = null;
		}

		this.adapter = myAdapter;
		adapter.setOnAdapterListener(new MyAdapter.OnAdapterListener() {
				@Override
				public void onItemClick(OtaModeInfo modeInfo) {
					if (listener != null) {
						listener.onListViewItemClick(modeInfo);
					}

					// Dismissing after the pick ends the dialog, so one dialog gives at most one
					// selection. dismiss() does not trigger onCancel, so the listener hears about
					// either a pick or a cancel, not both.
					dismiss();
				}
			});
		this.recyclerView.setAdapter(adapter);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Called when the dialog is cancelled without a pick. The listener is told through
		// onCancel and nothing is selected.
		super.onCancel(dialog);
		ZLogger.v("onCancel");
		if (listener != null) {
			this.listener.onCancel();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.rtk_dfu_dialog_work_mode, container, false);
		this.initViews(rootView);
		toolbar.setTitle(R.string.rtk_dfu_title_work_mode);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public static final SelectWorkmodeFragment getInstance(Bundle bundle, ArrayList<OtaModeInfo> modeInfos,
			OnDialogListener listener) {
		return Companion.getInstance(bundle, modeInfos, listener);
	}

	public void clearFindViewByIdCache() {
		if (cachedViews != null) {
			cachedViews.clear();
		}
	}

	/**
	 * Uses the same lazy id-to-view cache as the other fragments. It returns null before the view
	 * exists and is emptied in onDestroyView.
	 */
	public View findCachedViewById(int id) {
		if (this.cachedViews == null) {
			this.cachedViews = new HashMap();
		}

		View view = (View) this.cachedViews.get(id);
		if (view == null) {
			View rootView = getView();

			if (rootView == null) {
				return null;
			}

			view = rootView.findViewById(id);
			this.cachedViews.put(id, view);
		}

		return view;
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearFindViewByIdCache();
	}

	public Toolbar toolbar;
	public RecyclerView recyclerView;
	public OnDialogListener listener;
	public MyAdapter adapter;
	public ArrayList<OtaModeInfo> otaModeInfos;
	public BottomSheetBehavior<View> behavior;

	public interface OnDialogListener {
		void onCancel();

		void onListViewItemClick(OtaModeInfo otaModeInfo);
	}

	public static final class MyAdapter
			extends BaseRecyclerViewAdapter<OtaModeInfo, MyAdapter.MyViewHolder> {
		/**
		 * Set by setOnAdapterListener. Row clicks are forwarded to it, and they are ignored while
		 * it is null.
		 */
		public OnAdapterListener listener;

		public final void setOnAdapterListener(OnAdapterListener listener) {
			this.listener = listener;
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			OtaModeInfo modeInfo = this.getEntity(position);
			Context context = this.getContext();

			// The displayed name comes from a string resource id that DfuHelperImpl picks for the
			// entry's work mode value. That id is then resolved through the adapter's context.
			String workModeName = context.getString(DfuHelperImpl.getWorkModeNameResId(modeInfo.getWorkmode()));
			holder.getTvName().setText(workModeName);
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = this.getLayoutInflater().inflate(R.layout.itemview_work_mode, parent, false);
			return new MyViewHolder(itemView);
		}

		public MyAdapter(Context context, ArrayList<OtaModeInfo> list) {
			super(context, list);
		}

		public final class MyViewHolder
				extends RecyclerView.ViewHolder {
			public final TextView tvName;

			public final TextView getTvName() {
				return this.tvName;
			}

			public MyViewHolder(View itemView) {
				super(itemView);

				this.tvName = (TextView) itemView.findViewById(R.id.name);
				itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(View view) {
							// Takes the row's current adapter position. If no entity is found for
							// it, the tap is ignored before anything is reported.
							int position = MyViewHolder.this.getAdapterPosition();
							OtaModeInfo entity = MyAdapter.this.getEntity(position);
							if (entity == null) {
								return;
							}

							if (listener != null) {
								listener.onItemClick(entity);
							}

						}
					});
			}
		}

		public interface OnAdapterListener {
			void onItemClick(OtaModeInfo otaModeInfo);
		}
	}

	public static final class Companion {
		/**
		 * A null bundle leaves the arguments unset. The mode list and listener are set directly on
		 * fields, so they are not part of the fragment's saved arguments.
		 */
		public final SelectWorkmodeFragment getInstance(Bundle bundle, ArrayList<OtaModeInfo> modeInfos,
				OnDialogListener listener) {
			SelectWorkmodeFragment fragment = new SelectWorkmodeFragment();
			if (bundle != null) {
				fragment.setArguments(bundle);
			}

			fragment.otaModeInfos = modeInfos;
			fragment.listener = listener;
			return fragment;
		}

		public Companion() {
		}
	}


}
