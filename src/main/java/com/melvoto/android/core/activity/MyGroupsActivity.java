/*
 * Lists the user's segments from the content provider, sorted with subscribed segments first, then
 * a header row, then the rest. Each segment row has a button that subscribes or unsubscribes.
 * onResume restarts the loader, and onCreateLoader builds a query whose subquery marks
 * subscriptions. onLoadFinished passes the cursor to the adapter's dataChanged, which builds
 * MyGroupsData rows and calls prepData to sort them and insert the header. A button tap runs
 * manipulateUserSegment in an AsyncTask; on success it flips the segment's flag, calls prepData
 * again and refreshes the list.
 */
package com.melvoto.android.core.activity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.SegmentsManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.activity.ActivityBaseConfig;
import com.melvoto.android.core.config.activity.MyGroupsActivityConfig;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.segments.SegmentInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyGroupsActivity extends ConfigurableActivity
		implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
			   	   AbsListView.OnScrollListener {

	/**
	 * This alias names the subquery column in the projection and is read back by name in
	 * dataChanged, so both uses must match.
	 */
	private final String SUBSCRIBED_SEGMENT_ID    = "subscribed_segment_id";
	private final String mLogTag                  = "SEGMENTS";

	private ListView mListView                    = null;
	private TextView mTextViewError               = null;
	private MyGroupsAdapter mAdapter              = null;
	/**
	 * Holds segment IDs in cursor order, not in sorted list order. dataChanged rebuilds it and
	 * leaves it null when the cursor is null or empty.
	 */
	protected int[] mIDArr;
	private MyGroupsActivityConfig mConfig        = null;

	/**
	 * setupWidgets must run here, before any loader callback, because onLoadFinished and
	 * onLoaderReset call mAdapter without a null check.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		SegmentsManager.Instance.init();
		setupWidgets();
	}


	@Override
	public void onResume() {
		super.onResume();
		// restartLoader, unlike initLoader, reruns the query on every resume, so the subscription
		// flags are read again each time.
		getSupportLoaderManager().restartLoader(StatsBaseFragment.LoaderID.MyGroupsList.getValue(), null, this);
	}

	//region Standard Events
	@Override
	protected int getActivityLayoutID() {
		return R.layout.activity_my_groups;
	}

	@Override
	protected void initConfig() {
		// The config is loaded only on the first call; later calls keep that object.
		if (mConfig == null) {
			mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance(),
					R.raw.activity_my_groups_config, MyGroupsActivityConfig.class);
		}
	}

	@Override
	protected ActivityBaseConfig getConfig() {
		return mConfig;
	}
	//endregion

	//region AdapterView.OnItemClickListener
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// getItem returns null when no data is loaded; the instanceof test then fails and si stays
		// null.
		Object obj = mAdapter.getItem(position);
		// Adapter items wrap the segment; header rows carry none
		SegmentInfo si = (obj instanceof MyGroupsAdapter.MyGroupsData)
				? ((MyGroupsAdapter.MyGroupsData) obj).data : null;
		if (si != null) {
			Logger.d(mLogTag, String.format("Segment tapped: %s", si.getName()));
		}
	}
	//endregion

	//region AbsListView.OnScrollListener
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	//endregion

	//region LoaderCallbacks<Cursor>
	@Override
	public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
		// When no user ID is available, a fixed placeholder is bound and the error is logged, so
		// the single selection argument always has a value.
		String userID = AuthManager.Instance.getUserId();
		if (TextUtils.isEmpty(userID)) {
			userID = "aaaaddddaaaaddadadfsdfadfadsfdf";
			Logger.e(mLogTag, "Error obtaining UserID");
		}

		// The subquery yields a non-null subscribed_segment_id only when user_feed holds a row for
		// this segment and user; dataChanged reads just its nullness as the subscribed flag.
		String[] projection = {
				"_id",
				"segment_id",
				"segment_name",
				"segment_info",
				"segment_tag",
				"thumb_url",
				String.format("(SELECT %s FROM %s WHERE (%s.%s = %s.%s) AND (%s = ?)) AS %s",
						"item_id", 		"user_feed",
						"user_feed", 	"item_id",
						"segments", 	"segment_id",
						"user_id",
						SUBSCRIBED_SEGMENT_ID)
		};

		// The one selection argument fills the ? in the subquery. The selection and sort order are
		// null, so rows arrive in provider order and prepData sorts them afterwards.
		return new CursorLoader(this,
				TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.MyGroupsList),
				projection, getSelectionQuery(), new String[]{userID}, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A null or zero-row cursor shows tvError and hides the list. For example, 0 rows gives
		// tvError VISIBLE and the list GONE, while 5 rows gives the reverse.
		mAdapter.dataChanged(data);
		if (mTextViewError != null)
			mTextViewError.setVisibility(
					(data == null || data.getCount() == 0) ? View.VISIBLE : View.GONE);

		if (mListView != null)
			mListView.setVisibility(
					(data == null || data.getCount() == 0) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Passing null drops the adapter's rows, and getCount then returns 0.
		mAdapter.dataChanged(null);
	}
	//endregion

	private void setupWidgets() {
		// The list starts as null, so getCount returns 0 until the first load finishes.
		mAdapter = new MyGroupsAdapter(null);
		mTextViewError = (TextView) findViewById(R.id.tvError);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
	}

	private String getSelectionQuery() {
		return null;
	}

	/**
	 * The view type is dataType minus 1: 0 for segment rows and 1 for the header. With
	 * getViewTypeCount returning 2, ListView passes getView a recycled convertView only from a row
	 * of the same type.
	 */
	class MyGroupsAdapter extends BaseAdapter {
		private List<MyGroupsData> mDataList;

		MyGroupsAdapter(List<MyGroupsData> list) {
			mDataList = list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder;

			if (view == null)
				viewHolder = new ViewHolder();
			else
				viewHolder = (ViewHolder) view.getTag();

			// mDataList is dereferenced without a check; ListView calls getView only for positions
			// below getCount, which is 0 while the list is null.
			MyGroupsData item = mDataList.get(position);

			if (view == null) {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(
						(item.dataType == 1) ? R.layout.row_my_groups : R.layout.row_my_groups_header,
						null);
				viewHolder.title = (TextView) view.findViewById(R.id.title);
				// Only segment rows look up subtitle, btn and iv; a header's holder leaves them
				// null.
				if (item.dataType == 1) {
					viewHolder.subtitle = (TextView) view.findViewById(R.id.subtitle);
					viewHolder.btn = (Button) view.findViewById(R.id.btn);
					viewHolder.iv = (NetworkImageView) view.findViewById(R.id.iv);
				}
				view.setTag(viewHolder);
			}

			// Because of the view-type split, a recycled view here came from a segment row, so its
			// holder has btn and subtitle.
			if (item.dataType == 1) {
				WidgetHelper.setSafeText(viewHolder.title, item.data.getName());
				WidgetHelper.setSafeText(viewHolder.subtitle, item.data.getInfo());
				viewHolder.btn.setText(getString(
						item.data.isSelected() ? R.string.Subscribed : R.string.Subscribe
						));
				viewHolder.btn.setSelected(item.data.isSelected());
				// The button tag holds the row's list position, which manipulateUserSegment uses
				// to find the item. Each getView call after notifyDataSetChanged rebinds it to the
				// current position.
				viewHolder.btn.setTag(position);
				viewHolder.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						manipulateUserSegment(v);
					}
				});
			}
			else {
				viewHolder.title.setText(getString(R.string.MyGroupsDiscoverHeader));
			}

			return view;
		}

		@Override
		public int getCount() {
			return (mDataList == null) ? 0 : mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return (mDataList == null) ? null : mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// For example, dataType 1 gives 0 and dataType 2 gives 1. Both values must stay below
			// getViewTypeCount.
			return mDataList.get(position).dataType - 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Replaces the rows with the cursor's contents. A segment is marked selected when its
		 * subscribed_segment_id column is non-null. A null or empty cursor leaves mDataList null.
		 * notifyDataSetChanged runs in every case so the list redraws.
		 */
		public void dataChanged(Cursor data) {
			mIDArr = null;
			mDataList = null;

			if (data != null) {
				if (data.getCount() > 0) {
					mDataList = new ArrayList<MyGroupsData>();
					if (data.moveToFirst()) {
						int i = 0;
						mIDArr = new int[data.getCount()];
						do {
							mIDArr[i++] = data.getInt(data.getColumnIndex("segment_id"));
							SegmentInfo seg = new SegmentInfo(
									data.getInt(data.getColumnIndex("segment_id")),
									data.getString(data.getColumnIndex("segment_name")),
									data.getString(data.getColumnIndex("segment_info")),
									data.getString(data.getColumnIndex("segment_tag")),
									data.getString(data.getColumnIndex("thumb_url")));
							seg.setSelected((data.getString(
									data.getColumnIndex(SUBSCRIBED_SEGMENT_ID)) != null));
							MyGroupsData d = new MyGroupsData();
							d.dataType = 1;		// indicates data row. (2) indicates header row
							d.data = seg;
							mDataList.add(d);
						} while(data.moveToNext());
					}
					// prepData runs only when rows were loaded, since it dereferences mDataList.
					prepData();
				}
			}
			
			notifyDataSetChanged();
		}

		/**
		 * Called after each load and after each successful subscription change, so it must keep at
		 * most one header row. The header is placed just above the first unsubscribed segment.
		 */
		private void prepData() {
			// Remove an existing header row; one is re-added after sorting.
			for (int i=0; i<mDataList.size(); i++) {
				MyGroupsData item = mDataList.get(i);
				if (item.dataType == 2) {
					mDataList.remove(i);
					break;
				}
			}

			// Sort the list as follows:
			// -- subscribed segments first
			// -- then the header row
			// -- then the other segments
			// -- segments in the same group are ordered by name, ignoring case
			Collections.sort(mDataList, new Comparator<MyGroupsData>() {

				@Override
				public int compare(MyGroupsData lhs, MyGroupsData rhs) {
					int result = 0;

					if (lhs.dataType != rhs.dataType) {
						// The header goes below subscribed segments and above the rest
						if (lhs.dataType == 1) {
							if ((lhs.data == null) || (!lhs.data.isSelected()))
								result = 1;
							else
								result = -1;
						}
						else {
							if ((rhs.data != null) && (rhs.data.isSelected()))
								result = 1;
							else
								result = -1;
						}
					}
					else {
						if (lhs.dataType == 2) {
							// Two header rows compare equal
							result = 0;
						}
						else {
							if ((lhs.data == null) || (rhs.data == null)) {
								if (lhs.data != null)
									result = -1;
								else
									result = 1;		// nulls/empties float down
							}
							else {
								// We know both datas are non-null
								if (lhs.data.isSelected() == rhs.data.isSelected()) {
									String lName = ((lhs.data == null) || (lhs.data.getName() == null))? "" : lhs.data.getName();
									String rName = ((rhs.data == null) || (rhs.data.getName() == null))? "" : rhs.data.getName();
									result = lName.compareToIgnoreCase(rName);
								}
								else {
									if (lhs.data.isSelected())
										result = -1;
									else
										result = 1;
								}
							}
						}
					}
					return result;
				}

			});

			// Find the first unsubscribed segment and add a header row before it
			for (int i=0; i<mDataList.size(); i++) {
				MyGroupsData data = mDataList.get(i);
				if ((data != null) && (data.data != null) && (!data.data.isSelected())) {
					// With no subscribed segments, the first unsubscribed segment is at index 0
					// and no header is added. With every segment subscribed, the loop finds
					// nothing and no header is added either.
					if (i != 0) {
						// This is not the top row
						MyGroupsData d = new MyGroupsData();
						d.dataType = 2; 		// indicates header row. 1 is for default data rows
						d.data = null;			// header rows carry no segment
						mDataList.add(i, d);
					}
					break;
				}
			}
		}

		private void manipulateUserSegment(final View view) {
			// The button's selected state mirrors the segment's subscribed flag from getView, so a
			// tap requests the opposite state. The values are captured as finals for the AsyncTask
			// callbacks.
			final boolean subscribe = !view.isSelected();
			final MyGroupsData data = mDataList.get((Integer) view.getTag());
			final int segmentId = data.data.getId();

			new AsyncTask<Integer, Integer, Integer>() {
				@Override
				protected void onPreExecute() {
					showProgressAnimation(true);
				}

				@Override
				protected Integer doInBackground(Integer... params) {
					int result = 0;
					// Result codes: 2 for a negative segment ID, with no server call; 1 when
					// subscribeToGroup throws; otherwise the value subscribeToGroup returns.
					// onPostExecute treats 0 as success and compares other codes with
					// ServerManager.ERROR_NETWORK.
					if (segmentId < 0)
						result = 2;
					else {
						try {
							result = SegmentsManager.Instance.subscribeToGroup(segmentId, subscribe);
						} catch(Exception e) {
							Logger.logException(e);
							result = 1;
						}
					}
					return result;
				}

				@Override
				protected void onPostExecute(Integer code) {
					int msgHeader;
					int msgBody;

					showProgressAnimation(false);
					// Only a successful call changes the local flag and the ordering, here on the UI
					// thread that reads the list. Every outcome, success included, is reported
					// through ErrorDialog.
					if (code == 0) {
						data.data.setSelected(subscribe);
						prepData();
						view.setSelected(!subscribe);
						mAdapter.notifyDataSetChanged();
					}
					// Example: a subscribe that returns ERROR_NETWORK shows the subscribe error
					// header with the network error body. Code 1 or 2 shows the generic error
					// body.
					if (subscribe) {
						if (code == 0)
							msgHeader = R.string.subscribe_success_message_header;
						else
							msgHeader = R.string.subscribe_error_message_header;

						if (code == 0)
							msgBody = R.string.subscribe_success_message_body;
						else if (code == ServerManager.ERROR_NETWORK)
							msgBody = R.string.subscribe_network_error_message_body;
						else
							msgBody = R.string.subscribe_generic_error_message_body;
					}
					else {
						if (code == 0)
							msgHeader = R.string.unsubscribe_success_message_header;
						else
							msgHeader = R.string.unsubscribe_error_message_header;

						if (code == 0)
							msgBody = R.string.unsubscribe_success_message_body;
						else if (code == ServerManager.ERROR_NETWORK)
							msgBody = R.string.unsubscribe_network_error_message_body;
						else
							msgBody = R.string.unsubscribe_generic_error_message_body;
					}
					showProgressAnimation(false);
					ErrorDialog errDlg = new ErrorDialog(MyGroupsActivity.this);
					errDlg.setValues(msgHeader, msgBody);
					errDlg.show();
				}
			}.execute(0);
		}

		/**
		 * Caches each row's child views in the row's tag, so getView looks them up only when a
		 * view is first inflated.
		 */
		private class ViewHolder {
			protected TextView title = null;
			protected TextView subtitle = null;
			protected Button btn = null;
			protected NetworkImageView iv = null;
		}

		private class MyGroupsData {
			int dataType;		// 1 for data rows, 2 for the header row
			SegmentInfo data;	// segment shown in the row; null for the header
		}
	}
}
