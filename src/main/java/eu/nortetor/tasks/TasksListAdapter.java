/*
 * Feeds a sectioned list view with pinned headers from a list of (title, tasks) sections, the
 * shape that TasksGroup.getGroups returns. Sections are counted through in order, so a flat list
 * position maps to a section and an offset within it, and getItem, getPositionForSection and
 * getSectionForPosition all share that walk. Each row shows the task's time window or confirmation
 * time, its load or unload label, order number, location, street, a type icon and a status bar
 * coloured by the last event. Icons, strings and colours are read once in the constructor and
 * reused for every row.
 */
package eu.nortetor.tasks;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.foound.widget.AmazingAdapter;

import eu.dorrario.library.TransUtility;
import eu.nortetor.R;
import eu.nortetor.db.model.Order;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TaskEvent;
import eu.nortetor.library.dictionaries.TaskEventTypes;

import java.util.ArrayList;
import java.util.List;

class TasksListAdapter extends AmazingAdapter {

	/**
	 * Each pair is a section title and its tasks. The constructor replaces this with the caller's
	 * list by reference.
	 */
	List<Pair<String, List<Task>>> mData = new ArrayList<Pair<String, List<Task>>>();

	private int oldFirstElementPosition = 0;
	/**
	 * Written by onScroll and read by isTopElementVisible.
	 */
	private Boolean topElementIsVisible = false;

	Drawable synchIcon;
	Drawable loadIcon;
	Drawable unloadIcon;

	String taskListVerticalTimeInterval;
	String taskListVerticalConfirmed;
	String taskListVerticalTo;
	String taskListVerticalFrom;
	String taskListVerticalLoad;
	String taskListVerticalUnload;

	int taskVerticalListSectionItemDisabledTextColor;
	int taskVerticalListSectionItemLabelTextColor;
	int taskVerticalListSectionItemInfoTextColor;
	int taskVerticalListSectionItemTextColor;

	private LayoutInflater inflater;
	private Context context;

	/**
	 * Resources are cached here so that building a row does not look them up each time.
	 */
	public TasksListAdapter(Context ctx, List<Pair<String, List<Task>>> sections) {
		super();
		inflater = LayoutInflater.from(ctx);
		this.context = ctx;
		synchIcon = context.getResources().getDrawable(
				R.drawable.task_list_synch_icon);
		loadIcon = context.getResources().getDrawable(
				R.drawable.task_list_load_icon);
		unloadIcon = context.getResources().getDrawable(
				R.drawable.task_list_unload_icon);

		taskListVerticalTimeInterval = context.getResources()
				.getString(R.string.taskListVerticalTimeInterval);
		taskListVerticalConfirmed = context.getResources().getString(
				R.string.taskListVerticalConfirmed);
		taskListVerticalTo = context.getResources().getString(
				R.string.taskListVerticalTo);
		taskListVerticalFrom = context.getResources().getString(
				R.string.taskListVerticalFrom);
		taskListVerticalLoad = context.getResources().getString(
				R.string.taskListVerticalLoad);
		taskListVerticalUnload = context.getResources().getString(
				R.string.taskListVerticalUnload);

		taskVerticalListSectionItemDisabledTextColor = context
				.getResources().getColor(
						R.color.TaskVerticalListSectionItemDisabledTextColor);
		taskVerticalListSectionItemLabelTextColor = context
				.getResources().getColor(
						R.color.TaskVerticalListSectionItemLabelTextColor);
		taskVerticalListSectionItemInfoTextColor = context.getResources()
				.getColor(R.color.TaskVerticalListSectionItemInfoTextColor);
		taskVerticalListSectionItemTextColor = context.getResources()
				.getColor(R.color.TaskVerticalListSectionItemTextColor);

		this.mData = sections;
	}

	public Boolean isTopElementVisible() {
		return topElementIsVisible;
	}

	/**
	 * Adds up the section sizes, counting a null task list as zero. Any exception is printed and
	 * the sum reached so far is returned.
	 */
	public int getCount() {
		int res = 0;
		try {
			if (mData != null)
				for (int i = 0; i < mData.size(); i++) {
					res += (mData.get(i).second != null) ? mData.get(i).second
							.size() : 0;
				}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return res;
	}

	/**
	 * Walks the sections while keeping c as the flat index of the current section's first task.
	 * With sizes 3 and 2, position 4 is past 0..2, so c becomes 3, and it lands at index 1 of the
	 * second section. A position beyond the end yields null.
	 */
	public Task getItem(int position) {
		Task task = null;
		int c = 0;
		for (int i = 0; i < mData.size(); i++) {
			if (position >= c && position < c + mData.get(i).second.size()) {
				task = mData.get(i).second.get(position - c);
				break;
			}
			c += mData.get(i).second.size();
		}
		return task;
	}

	/**
	 * The id is the position itself, so ids are not tied to tasks and change when the data
	 * changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected void onNextPageRequested(int page) {
	}

	/**
	 * The base class decides when a header is shown. The title is looked up by the section index
	 * of this position.
	 */
	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {

		if (displaySectionHeader) {
			view.findViewById(R.id.header).setVisibility(View.VISIBLE);
			TextView lSectionTitle = (TextView) view.findViewById(R.id.header);
			lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
		} else {
			view.findViewById(R.id.header).setVisibility(View.GONE);
		}
	}

	/**
	 * The holder stored in the view tag spares findViewById calls when a row view is reused. On
	 * any exception the error is logged to the crash reporter and a freshly inflated, unfilled row
	 * is returned instead.
	 */
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		View vi = null;
		View v = convertView;
		try {
			final Task oSectionItem = getItem(position);
			TaskListItemViewHolder holder = null;
			if (v == null) {
				vi = inflater.inflate(R.layout.task_view_composer, null);

				holder = new TaskListItemViewHolder();

				holder.tvTimeIntervalLabel = (TextView) vi
						.findViewById(R.id.tvTaskListVerticalSectionItemTimeIntetvalLabel);
				holder.tvTimeIntervalInfo = (TextView) vi
						.findViewById(R.id.tvTaskListVerticalSectionItemTimeIntetvalInfo);
				holder.tvLoadLabel = (TextView) vi
						.findViewById(R.id.tvTaskListVerticalSectionItemLoadLabel);
				holder.tvLoadInfo = (TextView) vi
						.findViewById(R.id.tvTaskListVerticalSectionItemLoadInfo);

				holder.tvFirmName = (TextView) vi
						.findViewById(R.id.tvTaskListVerticalSectionItemFirmName);
				holder.tvCity = (TextView) vi
						.findViewById(R.id.tvTaskListVerticalSectionItemCityCountry);
				holder.tvAddress = (TextView) vi
						.findViewById(R.id.tvTaskListVerticalSectionItemAddress);
				holder.itemIcon = (ImageView) vi
						.findViewById(R.id.taskListVerticalSectionItemTypeImage);

				holder.vStatusBar = vi
						.findViewById(R.id.taskListVerticalSectionItemStatusBar);

				// View.setBackground exists only from API 16, so older devices use the older
				// setter.
				if (Build.VERSION.SDK_INT < 16)
					vi.setBackgroundDrawable(this.context.getResources()
							.getDrawable(R.drawable.listitem_background));
				else
					vi.setBackground(this.context.getResources().getDrawable(
							R.drawable.listitem_background));

				vi.setTag(holder);
			} else {
				vi = convertView;
				holder = (TaskListItemViewHolder) vi.getTag();
			}

			// A reused view still carries the previous row's text, so every field is cleared
			// before it is filled.
			holder.tvTimeIntervalLabel.setText("");
			holder.tvTimeIntervalInfo.setText("");
			holder.tvLoadLabel.setText("");
			holder.tvFirmName.setText("");
			holder.tvLoadInfo.setText("");
			holder.tvCity.setText("");
			holder.tvAddress.setText("");

			holder.tvTimeIntervalLabel.setText(taskListVerticalTimeInterval);

			// A confirmation event takes precedence over the planned time window, and its user
			// event time is shown in its place.
			TaskEvent confirmEvent = oSectionItem
					.getLastTaskEventOfType("LbGeoStatTaskConfirmation");
			if (confirmEvent != null) {
				holder.tvTimeIntervalInfo.setVisibility(View.VISIBLE);
				holder.tvTimeIntervalLabel.setVisibility(View.VISIBLE);
				holder.tvTimeIntervalLabel.setText(taskListVerticalConfirmed
						+ ":");
				holder.tvTimeIntervalInfo.setText(TransUtility
						.convertDateToString(confirmEvent.getUserEventTime(),
								"dd.MM.yyyy, HH:mm"));
			} else {
				String additionalDateLine = "";
				// Only expired tasks that have a date get a date prefix. A comma and line break
				// are added when a time follows. For an expired task with a start time and no end
				// time, the text becomes the date, then ",\n", then the "from" label and the hour.
				if (oSectionItem.isExpired() && oSectionItem.getDate() != null) {
					if (oSectionItem.getStartTime() == null
							&& oSectionItem.getEndTime() == null)
						additionalDateLine = TransUtility.convertDateToString(
								oSectionItem.getDate(), "dd.MM.yyyy");
					else
						additionalDateLine = TransUtility.convertDateToString(
								oSectionItem.getDate(), "dd.MM.yyyy")
								+ ",\n";
				}

				// Start only shows "from", end only shows "to", neither shows just the date prefix
				// (empty when there is no prefix), and both show "start - end".
				if (oSectionItem.getStartTime() != null
						&& oSectionItem.getEndTime() == null) {
					holder.tvTimeIntervalInfo.setVisibility(View.VISIBLE);
					holder.tvTimeIntervalLabel.setVisibility(View.VISIBLE);
					holder.tvTimeIntervalInfo.setText(additionalDateLine
							+ taskListVerticalFrom
							+ " "
							+ TransUtility
									.convertDateToHourMinuteString(oSectionItem
											.getStartTime()));
				} else if (oSectionItem.getEndTime() != null
						&& oSectionItem.getStartTime() == null) {

					holder.tvTimeIntervalInfo.setVisibility(View.VISIBLE);
					holder.tvTimeIntervalLabel.setVisibility(View.VISIBLE);
					holder.tvTimeIntervalInfo.setText(additionalDateLine
							+ taskListVerticalTo
							+ " "
							+ TransUtility
									.convertDateToHourMinuteString(oSectionItem
											.getEndTime()));

				} else if (oSectionItem.getEndTime() == null
						&& oSectionItem.getStartTime() == null) {

					holder.tvTimeIntervalInfo.setVisibility(View.VISIBLE);
					holder.tvTimeIntervalLabel.setVisibility(View.VISIBLE);
					holder.tvTimeIntervalInfo.setText(additionalDateLine);
				} else {

					holder.tvTimeIntervalInfo.setVisibility(View.VISIBLE);
					holder.tvTimeIntervalLabel.setVisibility(View.VISIBLE);
					holder.tvTimeIntervalInfo.setText(additionalDateLine
							+ TransUtility.convertDateToHourMinuteString(oSectionItem
									.getStartTime())
							+ " - "
							+ TransUtility
									.convertDateToHourMinuteString(oSectionItem
											.getEndTime()));
				}
			}
			// Any type other than "loading" is labelled as unload.
			if (oSectionItem.getTaskType().equals("loading")) {
				holder.tvLoadLabel.setText(taskListVerticalLoad + ":");
			} else {
				holder.tvLoadLabel.setText(taskListVerticalUnload + ":");
			}

			if (oSectionItem.getCompanyName() != null
					&& oSectionItem.getCompanyName().length() > 0) {
				holder.tvLoadInfo.setText(oSectionItem.getCompanyName());
			} else {
				holder.tvLoadInfo.setText("");
			}

			// The order number goes into the firm name view, which is hidden when the task has no
			// order number.
			String label = "";
			Order order = oSectionItem.getOrder();
			if (order != null 
					&& order.getNumber() != null
					&& order.getNumber().length() > 0) {
				label += order.getNumber();

				holder.tvFirmName.setText(label);
				holder.tvFirmName.setVisibility(View.VISIBLE);
			} else {
				holder.tvFirmName.setVisibility(View.GONE);
			}
			label = "";

			// Postcode, city and country are each added with a trailing space, and the line is
			// hidden only when all three are empty.
			if (oSectionItem.getPostCode() != null
					&& oSectionItem.getPostCode().length() > 0) {
				label += oSectionItem.getPostCode() + " ";
			}

			if (oSectionItem.getCity() != null
					&& oSectionItem.getCity().length() > 0) {
				label += oSectionItem.getCity() + " ";
			}
			if (oSectionItem.getCountry() != null
					&& oSectionItem.getCountry().length() > 0) {
				label += oSectionItem.getCountry() + " ";
			}

			if (label.length() > 0) {
				holder.tvCity.setVisibility(View.VISIBLE);
				holder.tvCity.setText(label);
			} else {
				holder.tvCity.setVisibility(View.GONE);
			}

			// The house number is added only together with a street. Without a street the whole
			// address line is hidden.
			if (oSectionItem.getStreet() != null
					&& oSectionItem.getStreet().length() > 0) {
				holder.tvAddress.setVisibility(View.VISIBLE);
				if (oSectionItem.getNumber() != null
						&& oSectionItem.getNumber().length() > 0) {
					holder.tvAddress.setText(oSectionItem.getStreet() + " "
							+ oSectionItem.getNumber());
				} else {
					holder.tvAddress.setText(oSectionItem.getStreet());
				}
			} else {
				holder.tvAddress.setVisibility(View.GONE);
			}

			// A task waiting for sync shows the sync icon whatever its type.
			if (oSectionItem.isWaitingForSync()) {
				holder.itemIcon.setImageDrawable(synchIcon);
			} else if (oSectionItem.getTaskType().equals("loading")) {
				holder.itemIcon.setImageDrawable(loadIcon);
			} else {
				holder.itemIcon.setImageDrawable(unloadIcon);
			}

			holder.setTaskReviewStatus(oSectionItem.isUserReviewed());

			TaskEventTypes dictionaryTypesProblem = TaskEventTypes
					.newInstance().getByType("problem");
			TaskEventTypes dictionaryTypesReport = TaskEventTypes.newInstance()
					.getByType("report");
			TaskEventTypes dictionaryTypesConfirm = TaskEventTypes
					.newInstance().getByType("confirmation");

			TaskEvent lastEvent = oSectionItem.getLastTaskEvent();
			// The bar colour follows the type of the last event only. A type matching none of the
			// three branches hides the bar.
			if (lastEvent != null) {
				holder.vStatusBar.setVisibility(View.VISIBLE);

				if (dictionaryTypesConfirm.getTypeByName(
						lastEvent.getEventType()).equals("confirmation")) {
					holder.vStatusBar
							.setBackgroundColor(context.getResources().getColor(
									R.color.messageConfirmBackground));
				} else if (dictionaryTypesProblem.getTypeByName(
						lastEvent.getEventType()).equals("problem")) {
					holder.vStatusBar.setBackgroundColor(context.getResources()
							.getColor(
									R.color.TaskVerticalListSectionItemInfoTextColor));
				} else if (dictionaryTypesReport.getTypeByName(
						lastEvent.getEventType()).equals("report")
						|| dictionaryTypesReport.getTypeByName(
								lastEvent.getEventType()).equals("report")) {
					holder.vStatusBar.setBackgroundColor(context.getResources()
							.getColor(R.color.ActionBarBackground));
				} else {
					holder.vStatusBar.setVisibility(View.INVISIBLE);
				}

			} else
				holder.vStatusBar.setVisibility(View.INVISIBLE);

		} catch (Exception ex) {
			Crashlytics.logException(ex);

			ex.printStackTrace();
			vi = inflater.inflate(R.layout.task_view_composer, null);
		}

		return vi;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView lSectionHeader = (TextView) header;
		lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
		// Shifting alpha into the top byte makes an ARGB colour. With alpha 255 the background is
		// 0xFFF2F2F2 and the text is 0xFF00538A, and both fade as alpha drops.
		lSectionHeader.setBackgroundColor(alpha << 24 | (0xf2f2f2));
		lSectionHeader.setTextColor(alpha << 24 | (0x538a));
	}

	@Override
	public int getPositionForSection(int section) {
		// The section is clamped to the valid range, and the method returns the flat position of
		// that section's first task. With sizes 3 and 2, section 1 gives 3. With no sections the
		// loop never runs and 0 is returned.
		if (section < 0)
			section = 0;
		if (section >= mData.size())
			section = mData.size() - 1;
		int c = 0;
		for (int i = 0; i < mData.size(); i++) {
			if (section == i) {
				return c;
			}
			c += mData.get(i).second.size();
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Uses the same offset walk as getItem, and returns -1 for a position past the last task.
		int c = 0;
		for (int i = 0; i < mData.size(); i++) {
			if (position >= c && position < c + mData.get(i).second.size()) {
				return i;
			}
			c += mData.get(i).second.size();
		}
		return -1;
	}

	/**
	 * Returns the live list, so changes made by the caller affect the adapter directly.
	 */
	public List<Pair<String, List<Task>>> getAllData() {
		return mData;
	}

	@Override
	public String[] getSections() {
		// Titles are returned in section order, so array indices match section indices. A section
		// without a title yields null.
		String[] res = new String[mData.size()];
		for (int i = 0; i < mData.size(); i++) {
			res[i] = mData.get(i).first;
		}
		return res;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Calling the base class first keeps its own pinned-header handling. The flag is true only
		// while the row at index 0 is the first visible row.
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

		if (firstVisibleItem == 0) {
			topElementIsVisible = true;
		} else
			topElementIsVisible = false;
	}

	public void swapResult(List<Pair<String, List<Task>>> data) {
		// The existing list is refilled in place rather than replaced. Because it is the list
		// given to the constructor, the caller sees the new contents too.
		mData.clear();
		mData.addAll(data);
		this.notifyDataSetChanged();
	}
}
