/*
 * Shows a dialog listing file content types. The user toggles them on and off, and the result is
 * reported as one bit mask. The list comes in through Companion.getInstance or setFileTypeInfos,
 * and onViewCreated wraps it in MyAdapter. A row tap flips that entry's selected flag in place and
 * redraws the list. The toolbar's submit action ORs together one bit for each selected entry,
 * passes the mask to OnDialogListener.onSubmit and dismisses the dialog. Cancelling the dialog
 * calls onCancel instead.
 */
package com.realsil.sdk.dfu.support.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.dfu.model.FileTypeInfo;
import com.realsil.sdk.dfu.support.R;
import com.realsil.sdk.support.base.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import dialogs.BaseDialogFragment;

import decoration.SpacingItemDecoration;

public final class SelectFileContentTypeFragment extends BaseDialogFragment {
	public static final Companion Companion = new Companion();
	public static final String TAG = "SelectFileContentTypeFragment";
	public Toolbar toolbar;
	public OnDialogListener listener;
	public MyAdapter adapter;
	public ArrayList<FileTypeInfo> fileTypeInfos;
	public HashMap cachedViews;

	@Override
	public void onCancel(DialogInterface dialog) {
		// DialogFragment calls onCancel only when the dialog is cancelled, not when dismiss()
		// runs, so a submit never also triggers this callback.
		super.onCancel(dialog);
		ZLogger.v("onCancel");
		if (listener != null) {
			listener.onCancel();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.rtk_dfu_dialog_file_content, container, false);

		this.toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
		this.toolbar.setTitle(R.string.rtk_dfu_title_file_content);
		this.toolbar.inflateMenu(R.menu.menu_file_content);
		this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public final boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.action_submit) {
					ArrayList<FileTypeInfo> entityList = adapter.getEntityList();
					// Each selected file type sets its bit in the submitted mask
					int fileContentType = 0;
					if (entityList != null && entityList.size() > 0) {
						for (FileTypeInfo fileTypeInfo : entityList) {
							if (fileTypeInfo.isSelected()) {
								// Example: entries with bit numbers 0 and 17 selected give 0x1 |
								// 0x20000 = 0x20001. A null or empty list submits 0. The shift is
								// on an int, so only bit numbers 0 to 30 give distinct positive
								// bits.
								fileContentType |= 1 << fileTypeInfo.getBitNumber();
							}
						}
					}

					if (listener != null) {
						listener.onSubmit(fileContentType);
					}

					dismiss();
				}

				// Returning false reports the item as not consumed. For submit, the dialog has
				// already been dismissed at this point.
				return false;
			}
		});
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		// The cached lookup works here because the fragment's view is already set once
		// onCreateView has returned.
		RecyclerView recyclerView = (RecyclerView) this.findCachedViewById(R.id.mRecyclerView);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new SpacingItemDecoration(this.getContext(), RecyclerView.VERTICAL, 8));
		Context context = this.getContext();
		MyAdapter myAdapter;
		if (context != null) {
			// The adapter receives whatever fileTypeInfos holds at this moment. Later lists reach
			// it only through setFileTypeInfos.
			myAdapter = new MyAdapter(context, this.fileTypeInfos);
		} else {
			myAdapter = null;
		}

		this.adapter = myAdapter;
		adapter.setOnAdapterListener(new MyAdapter.OnAdapterListener() {
			@Override
			public final void onDataSetChanged() {
			}
		});
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Always stores the list. If the view has already been built, it also hands the list to the
	 * adapter, so the displayed rows follow the new list. Before onViewCreated, the field alone is
	 * picked up there.
	 */
	public final void setFileTypeInfos(ArrayList<FileTypeInfo> fileTypeInfos) {
		this.fileTypeInfos = fileTypeInfos;
		if (adapter != null) {
			adapter.setEntityList(fileTypeInfos);
		}

	}

	/**
	 * Static shortcut to Companion.getInstance, with the same arguments and result.
	 */
	public static final SelectFileContentTypeFragment getInstance(Bundle bundle, ArrayList<FileTypeInfo> modeInfos,
			OnDialogListener listener) {
		return Companion.getInstance(bundle, modeInfos, listener);
	}

	public void clearFindViewByIdCache() {
		if (this.cachedViews != null) {
			this.cachedViews.clear();
		}

	}

	public View findCachedViewById(int id) {
		if (this.cachedViews == null) {
			this.cachedViews = new HashMap();
		}

		View view = (View) this.cachedViews.get(id);
		if (view == null) {
			View rootView = this.getView();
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
		this.clearFindViewByIdCache();
	}

	/**
	 * Callbacks to the dialog's owner. onSubmit receives the combined bit mask, and onCancel is
	 * called only when the dialog is cancelled.
	 */
	public interface OnDialogListener {
		void onCancel();

		void onSubmit(int fileContentType);
	}

	public static final class Companion {

		/**
		 * A null bundle leaves the arguments unset. The list and listener go into plain fields,
		 * not into the arguments, so a fragment recreated by the system does not get them back
		 * from its saved state.
		 */
		public final SelectFileContentTypeFragment getInstance(Bundle bundle, ArrayList<FileTypeInfo> modeInfos,
				OnDialogListener listener) {
			SelectFileContentTypeFragment fragment = new SelectFileContentTypeFragment();
			if (bundle != null) {
				fragment.setArguments(bundle);
			}

			fragment.fileTypeInfos = modeInfos;
			fragment.listener = listener;
			return fragment;
		}

		public Companion() {
		}
	}

	public static final class MyAdapter extends BaseRecyclerViewAdapter<FileTypeInfo, MyAdapter.MyViewHolder> {

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = this.getLayoutInflater().inflate(R.layout.itemview_file_indicator, parent,
					false);
			return new MyViewHolder(itemView);
		}

		public final void setOnAdapterListener(OnAdapterListener listener) {
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			FileTypeInfo entity = this.getEntity(position);

			// Bit numbers 16 and above get a "(Bank 1)" suffix. For example, bit 17 shows "Name
			// (Bank 1)" while bit 1 shows just "Name".
			if (entity.getBitNumber() >= 16) {
				holder.getTvName().setText(entity.getName() + " (Bank 1)");
			} else {
				holder.getTvName().setText(entity.getName());
			}

			if (entity.isSelected()) {
				holder.getIvStatus().setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE hides the check icon but keeps its space, so the row layout stays the
				// same whichever way the entry is toggled.
				holder.getIvStatus().setVisibility(View.INVISIBLE);
			}

		}

		public MyAdapter(Context context, ArrayList<FileTypeInfo> list) {
			super(context, list);
		}

		public final class MyViewHolder extends RecyclerView.ViewHolder {
			public final TextView tvName;
			public final ImageView ivStatus;

			public final TextView getTvName() {
				return this.tvName;
			}

			public final ImageView getIvStatus() {
				return this.ivStatus;
			}

			public MyViewHolder(View itemView) {
				super(itemView);

				this.tvName = (TextView) itemView.findViewById(R.id.name);
				this.ivStatus = (ImageView) itemView.findViewById(R.id.status);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View view) {
						int position = MyViewHolder.this.getAdapterPosition();
						// The null check skips taps whose adapter position yields no entity.
						FileTypeInfo entity = MyAdapter.this.getEntity(position);
						if (entity == null) {
							return;
						}

						// The selected flag is changed on the FileTypeInfo object itself, which
						// submit later reads back through getEntityList. notifyDataSetChanged then
						// rebinds every row so the status icons match.
						if (entity.isSelected()) {
							entity.setSelected(false);
						} else {
							entity.setSelected(true);
						}

						MyAdapter.this.notifyDataSetChanged();
					}
				});
			}
		}

		public interface OnAdapterListener {
			void onDataSetChanged();
		}
	}


}
