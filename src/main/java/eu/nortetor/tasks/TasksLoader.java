/*
 * Builds the sectioned task list for a task screen. loadInBackground pulls tasks from the
 * ILoadData supplier, and createData sorts them into a fixed tree of TasksGroup filters, returning
 * root.getGroups() as pairs of a header string and a task list. Active tasks split into dated
 * ones, with one section per calendar day plus an expired section, and undated ones. Confirmed
 * tasks split into waiting-for-CMR, unsynchronised and synchronised groups. CacheManage gets a
 * back-reference to the loader in the constructor and edits tasks inside the loader's current
 * result (getResult) in place by section index.
 */
package eu.nortetor.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;

import eu.dorrario.library.TransUtility;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TaskEvent;
import eu.nortetor.library.AbstractAsyncLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The result is a list of sections, each a header string paired with that section's tasks.
 */
public class TasksLoader extends AbstractAsyncLoader<List<Pair<String, List<Task>>>>
{
    public static final int LOADER_ID = 1005;
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    /**
     * Source of the tasks; it can be swapped with setLoadData, and while it is null the loader
     * yields an empty list.
     */
    private ILoadData mLoadData;
    /**
     * Supplies the header strings for the fixed sections, read anew on each createData run.
     */
    private TaskListVerticalFragment.ManageViews mManageViews;
    private CacheManage mCacheManage;

    public TasksLoader(Context context, TaskListVerticalFragment.ManageViews manageViews,
                       ILoadData loadData, CacheManage cacheManage)
    {
        super(context);
        mLoadData = loadData;
        mManageViews = manageViews;
        mCacheManage = cacheManage;
        // Gives the cache helper its back-reference; every CacheManage method reaches the result
        // through it.
        mCacheManage.setTask(this);
    }

    /**
     * Replacing the supplier does not trigger a reload; the new one is used from the next
     * loadInBackground run.
     */
    public void setLoadData(ILoadData loadData)
    {
        mLoadData = loadData;
    }

    /**
     * Returns mResult inherited from AbstractAsyncLoader; CacheManage reads and patches sections
     * through this getter.
     */
    public List<Pair<String, List<Task>>> getResult()
    {
        return mResult;
    }

    /**
     * A null supplier, or a null list from it, both end in createData's empty-list branch.
     */
    @Override public List<Pair<String, List<Task>>> loadInBackground()
    {
        List<Task> list = null;
        if(mLoadData!=null)
            list = mLoadData.loadData();
        return createData(list);
    }

    /**
     * Builds a fresh set of filters, comparators and groups on every call, so no grouping state
     * survives between loads; a null list gives an empty, mutable ArrayList.
     */
    @SuppressLint("DefaultLocale") private List<Pair<String, List<Task>>> createData(List<Task> tasks)
    {
        List<Pair<String, List<Task>>> result;
        if(tasks==null)
            result = new ArrayList<>();
        else
        {
            //region Filtry
            final TasksGroup.TasksFilter filterAll = new TasksGroup.TasksFilter()
            {
                // The root filter accepts every task, so each non-null task enters the tree.
                @Override public boolean filter(Task task) {
                    return true;
                }
            };

            final TasksGroup.TasksFilter filterWaitingForCMR = new TasksGroup.TasksFilter()
            {
                @Override public boolean filter(Task task) {
                    // A task with zero CMR pictures belongs in the waiting-for-CMR section.
                    return task.getCMRPicturesCount()==0;
                }
            };

            final TasksGroup.TasksFilter filterArchived = new TasksGroup.TasksFilter()
            {
                @Override public boolean filter(Task task)
                {
                    // A task counts as archived once it has any event of type
                    // LbGeoStatTaskConfirmation. filterNotArchived is the exact complement, so the
                    // two root branches' filters never both accept a task and never both reject
                    // it.
                    TaskEvent confirmnEvent = task.getLastTaskEventOfType("LbGeoStatTaskConfirmation");
                    return confirmnEvent!=null;
                }
            };

            final TasksGroup.TasksFilter filterNotArchived = new TasksGroup.TasksFilter() {
                @Override public boolean filter(Task task) {
                    return !filterArchived.filter(task);
                }
            };

            final TasksGroup.TasksFilter filterSynchronized = new TasksGroup.TasksFilter()
            {
                @Override public boolean filter(Task task) {
                    return task.getIsSynch();
                }
            };
            
            final TasksGroup.TasksFilter filterNotSynchronized = new TasksGroup.TasksFilter() {
                @Override public boolean filter(Task task) {
                    return !filterSynchronized.filter(task);
                }
            };

            final TasksGroup.TasksFilter filterNoDate = new TasksGroup.TasksFilter()
            {
                @Override public boolean filter(Task task)
                {
                    // An undated task that is expired fails this filter, so filterWithDate, its
                    // complement, accepts it and it stays out of the undated section.
                    return task.getDate()==null && !task.isExpired();
                }
            };

            final TasksGroup.TasksFilter filterWithDate = new TasksGroup.TasksFilter() {
                @Override public boolean filter(Task task)
                {
                    return !filterNoDate.filter(task);
                }
            };
            
            final TasksGroup.TasksFilter filterExpired = new TasksGroup.TasksFilter() {
                @Override public boolean filter(Task task)
                {
                    return task.isExpired();
                }
            };

            final TasksGroup.TasksFilter filterNotExpired = new TasksGroup.TasksFilter() {
                @Override public boolean filter(Task task) {
                    return !filterExpired.filter(task);
                }
            };

            //endregion Filtry

            //region Comparatos

            Comparator<Task> archivedComparator = new Comparator<Task>()
            {
                @Override public int compare(Task task1, Task task2)
                {
                    TaskEvent confirmEvent1 = task1.getLastTaskEventOfType("LbGeoStatTaskConfirmation");
                    TaskEvent confirmEvent2 = task2.getLastTaskEventOfType("LbGeoStatTaskConfirmation");
                    // Tasks without a confirmation sort after confirmed ones, and confirmed ones
                    // sort by confirmation time, earliest first. E.g. task1 confirmed at 10:00 and
                    // task2 at 09:00 give a positive result, putting the 09:00 task first.
                    return (confirmEvent1==null && confirmEvent2==null? 0 : confirmEvent1==null? 1 : confirmEvent2==null? -1 : confirmEvent1.getUserEventTime().compareTo(confirmEvent2.getUserEventTime()));
                }
            };

            Comparator<Task> syncComaprator = new Comparator<Task>()
            {
                @Override public int compare(Task task1, Task task2)
                {
                    // Boolean ordering puts false before true, so unsynchronised tasks come before
                    // synchronised ones.
                    return task1.getIsSynch().compareTo(task2.getIsSynch());
                }
            };

            Comparator<Task> dateComaprator = new Comparator<Task>()
            {
                @Override public int compare(Task task1, Task task2)
                {
                    // The sort key falls back from start time to end time to the task date; e.g. a
                    // task with only an end time is ordered by that end time.
                    Date date1 = (task1.getStartTime()!=null ? task1.getStartTime() : (task1.getEndTime()!=null ? task1.getEndTime() : task1.getDate()));
                    Date date2 = (task2.getStartTime()!=null ? task2.getStartTime() : (task2.getEndTime()!=null ? task2.getEndTime() : task2.getDate()));

                    return date1.compareTo(date2);
                }
            };
            //endregion Comparatos

            TasksGroup root = new TasksGroup(filterAll, null);
            TasksGroup groupWaitingForCMR = new TasksGroup(archivedComparator, filterWaitingForCMR, mManageViews.getHeaderWaitingForCMR());
            TasksGroup groupArchived = new TasksGroup(syncComaprator, filterArchived, mManageViews.getHeaderArchived());
            TasksGroup groupSychronized = new TasksGroup(archivedComparator, filterSynchronized, null);
            TasksGroup groupNotSynchronized = new TasksGroup(archivedComparator, filterNotSynchronized, null);
            TasksGroup groupNoDate = new TasksGroup(archivedComparator, filterNoDate, mManageViews.getHeaderWithoutDate());
            // Expired tasks are ordered by their start, end or task date rather than by
            // confirmation time.
            TasksGroup groupExpired = new TasksGroup(dateComaprator, filterExpired, mManageViews.getHeaderExpired());
            TasksGroup groupWithDate = new TasksGroup(filterWithDate, null);
            TasksGroup groupNotArchived = new TasksGroup(filterNotArchived,null);

            TasksGroup.TasksDynamicFilter dynamicFilter = new TasksGroup.TasksDynamicFilter()
            {
                @Override public TasksGroup createGroup(Task task)
                {
                    // filterWithDate and filterNotExpired hold together only for tasks whose
                    // getDate() is non-null, which setTime needs here.
                    final Date groupDate = task.getDate();
                    final Calendar startDate = Calendar.getInstance();
                    startDate.setTime(groupDate);
                    // Clears the time of day in the default time zone. A date at 15:20 gives a
                    // window from 00:00:00.000 to 23:59:59.999 of the same day, and the filter
                    // below includes both ends.
                    startDate.set(Calendar.HOUR_OF_DAY, 0);
                    startDate.set(Calendar.MINUTE,0);
                    startDate.set(Calendar.SECOND, 0);
                    startDate.set(Calendar.MILLISECOND, 0);
                    final Calendar endDate = Calendar.getInstance();
                    endDate.setTime(groupDate);
                    endDate.set(Calendar.HOUR_OF_DAY, 23);
                    endDate.set(Calendar.MINUTE,59);
                    endDate.set(Calendar.SECOND, 59);
                    endDate.set(Calendar.MILLISECOND, 999);

                    TasksGroup.TasksFilter f = new TasksGroup.TasksFilter() {
                        @Override public boolean filter(Task task)
                        {
                            Date taskDate = task.getDate();
                            return (taskDate.getTime() >= startDate.getTime().getTime() && taskDate.getTime() <= endDate.getTime().getTime());
                        }
                    };

                    // Each day group is headed by its date as dd.MM.yyyy and stores that day's
                    // midnight as its compare object, which groupComparator uses to order the day
                    // sections chronologically.
                    TasksGroup g = new TasksGroup(dateComaprator,f, TransUtility.convertDateToString(groupDate,"dd.MM.yyyy"));
                    g.setCompareObject(startDate.getTime());
                    return g;
                }
            };

            Comparator<TasksGroup> groupComparator = new Comparator<TasksGroup>() {
                @Override public int compare(TasksGroup group1, TasksGroup group2) {
                    // The casts rely on group compare objects being Dates; dynamicFilter is the
                    // only code here that sets one.
                    Date object1 = (Date)group1.getCompareObject();
                    Date object2 = (Date)group2.getCompareObject();
                    return object1.compareTo(object2);
                }
            };

            // Only non-expired tasks get per-day groups; dynamicFilter creates the group for a
            // task's day, and groupComparator orders those groups.
            TasksGroup.TasksGroupDynamic tasksGroupDynamic = new TasksGroup.TasksGroupDynamic(filterNotExpired, dynamicFilter, groupComparator);

            // Tree layout: root holds not-archived (with-date, which holds the per-day groups and
            // then expired, followed by no-date) and then archived (waiting for CMR, not
            // synchronised, synchronised).
            groupWithDate.addGroup(tasksGroupDynamic);
            groupWithDate.addGroup(groupExpired);

            groupArchived.addGroup(groupWaitingForCMR);
            groupArchived.addGroup(groupNotSynchronized);
            groupArchived.addGroup(groupSychronized);

            groupNotArchived.addGroup(groupWithDate);
            groupNotArchived.addGroup(groupNoDate);

            root.addGroup(groupNotArchived);
            root.addGroup(groupArchived);

            for (Task task : tasks)
            {
                // Null entries in the input list are skipped.
                if(task!=null)
                {
                    // The group that received the last task is tried first: if its filter accepts
                    // the task, the task is added to it directly; otherwise it goes to root.add.
                    // With no last group, root.add always gets it.
                    TasksGroup lastGroup = root.getLastInserted();
                    if(lastGroup!=null)
                    {
                        TasksGroup.TasksFilter filter = lastGroup.getFilter();
                        if(filter.filter(task))
                            lastGroup.add(task);
                        else
                            root.add(task);
                    }
                    else
                        root.add(task);
                }
            }
            result = root.getGroups();
        }
        return result;
    }

    /**
     * Empties the list in place rather than just dropping the reference.
     */
    @Override protected void releaseResources(List<Pair<String, List<Task>>> data)
    {
        if(data!=null)
            data.clear();
    }

    /**
     * Lets callers patch tasks in the loader's current result without a reload; every setter
     * returns this for chaining and silently does nothing on a missing result or an out-of-range
     * index.
     */
    public static class CacheManage
    {
        /**
         * Package-visible back-reference, set only through setTask from the TasksLoader
         * constructor.
         */
        TasksLoader mTasksLoader;

        private CacheManage setTask(TasksLoader loader)
        {
            this.mTasksLoader = loader;
            return this;
        }

        /**
         * True only when a result exists and section indexes into it; e.g. with three sections
         * only 0, 1 and 2 pass.
         */
        private boolean isOnList(int section)
        {
            if(mTasksLoader.getResult()==null || section<0 || section>=mTasksLoader.getResult().size())
                return false;
            return true;
        }

        /**
         * Scans the whole section and updates every task with the matching id, not just the first
         * one found.
         */
        public CacheManage setUserReviewed(boolean isReviewed, int section, int idTask)
        {
            if(isOnList(section))
            {
                for(int i=0;i<mTasksLoader.getResult().get(section).second.size();i++)
                {
                    Task task = mTasksLoader.getResult().get(section).second.get(i);
                    if(task.getIdTask()==idTask)
                    {
                        task.setUserReviewed(isReviewed);
                    }
                }
            }

            return this;
        }

        /**
         * Unlike the loader's own archivedComparator, this one orders confirmed tasks latest
         * first. With task1 at 09:00 and task2 at 10:00 it returns a positive value, putting the
         * 10:00 task first; unconfirmed tasks still sort last.
         */
        public Comparator<Task> getArchivedComparator()
        {
            return new Comparator<Task>()
            {
                @Override public int compare(Task task1, Task task2)
                {
                    TaskEvent confirmEvent1 = task1.getLastTaskEventOfType("LbGeoStatTaskConfirmation");
                    TaskEvent confirmEvent2 = task2.getLastTaskEventOfType("LbGeoStatTaskConfirmation");
                    return (confirmEvent1==null && confirmEvent2==null? 0 : confirmEvent1==null? 1 : confirmEvent2==null? -1 : confirmEvent2.getUserEventTime().compareTo(confirmEvent1.getUserEventTime()));
                }
            };
        }

        /**
         * Addresses a task by section and position rather than by id, so the indexes must match
         * the current result; each of the three guards returns without change on a miss.
         */
        public CacheManage setIsSynch(boolean isSynch, int section, int position)
        {
            if(mTasksLoader.getResult()==null)
                return this;

            if(section<0 || section>=mTasksLoader.getResult().size())
                return this;

            if(position<0 || position>=mTasksLoader.getResult().get(section).second.size())
                return this;

            mTasksLoader.getResult().get(section).second.get(position).setIsSynch(isSynch);
            return this;
        }
    }

    /**
     * Supplier of raw tasks, called on each loadInBackground run; returning null yields an empty
     * result.
     */
    protected static interface ILoadData
    {
        List<Task> loadData();
    }

}
