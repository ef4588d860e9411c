/*
 * Sorts tasks into a tree of filtered groups and flattens that tree into titled sections of tasks
 * for display. Adding a task to a group first checks the group's own filter, then hands the task
 * to the first subgroup whose filter accepts it, recursing down the tree; tasks that no subgroup
 * takes stay in the group itself. getGroups walks the tree the other way, returning one section
 * per group that holds tasks directly. The dynamic variant creates subgroups on demand and sorts
 * them before flattening.
 */
package eu.nortetor.tasks;

import android.util.Pair;

import eu.nortetor.db.model.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TasksGroup extends ArrayList<Task> 
{
	/**
	 * Decides membership. The same test gates entry into a group and picks which subgroup receives
	 * a routed task.
	 */
	public static interface TasksFilter
	{
		public boolean filter(Task task);
	}
	
	/**
	 * Builds a new subgroup for a task that none of the existing subgroups accepts.
	 */
	public static interface TasksDynamicFilter
	{
		public TasksGroup createGroup(Task task);
	}
	
	protected TasksFilter mFilter;
	protected List<TasksGroup> mGroups = new ArrayList<TasksGroup>();
	protected Comparator<? super Task> mComparator;
	protected String mGroupTitle;
	/**
	 * Only the direct subgroup that took the latest routed task. It is left unchanged when a task
	 * stays in this group or is rejected, so it can still point at an earlier subgroup.
	 */
	protected TasksGroup mLastInserted;
	
	private Object mCompareObject;
		
	public Object getCompareObject()
	{
		return mCompareObject;
	}
	
	public void setCompareObject(Object obj)
	{
		mCompareObject = obj;
	}
	
	public TasksGroup(TasksFilter filter, String title)
	{
		mFilter = filter;
		mGroupTitle = title;
	}

    public TasksGroup(final Comparator<? super Task> comparator, 
    		final TasksFilter filter, String title) 
    {
    	this(filter, title);
    	mComparator = comparator;
    }
    
    public TasksGroup setComparator(final Comparator<? super Task> comparator) 
    {
    	mComparator = comparator;
    	return this;
    }
    
    public String getGroupTitle() {
		return mGroupTitle;
	}
    
    public void setGroupTitle(String pGroupTitle) {
		mGroupTitle = pGroupTitle;
	}
    
    /**
     * Subgroups are tried in the order they were added, and the first one that accepts a task
     * wins.
     */
    public void addGroup(TasksGroup group)
    {
    	mGroups.add(group);
    }
    
    public List<Pair<String, List<Task>>> getGroups()
    {
    	List<Pair<String, List<Task>>> groups = new ArrayList<Pair<String, List<Task>>>();
    	
    	// Subgroups are consulted only when this group holds no tasks of its own. A group with
    	// direct tasks returns just its own section.
    	if (this.size() == 0)
    	{
    		// untitled sections of all subgroups are merged into one section under this group's title
    		List<Task> tasksInGroups = new ArrayList<Task>();
	    	for (TasksGroup group : mGroups)
	    	{
	    		List<Pair<String, List<Task>>> sections = group.getGroups();
	    		if (sections.size() > 0)
	    		{
	    	    	for(Pair<String, List<Task>> sec : sections)
	    	    	{
	    	    		if (sec.first == null)
	    	    		{
	    	    			tasksInGroups.addAll(sec.second);
	    	    		}
	    	    		else
	    	    		{
	    	    			groups.add(sec);
	    	    		}
	    	    	}
	    		}
	    	}
	    	if (tasksInGroups.size() > 0)
	    		groups.add(new Pair<String, List<Task>>(mGroupTitle, tasksInGroups));
    	}
    	else
    	{
    		// Sorts this list in place. The returned pair holds this list itself, so later changes
    		// to the group show through the pair.
    		if (mComparator != null)
    			Collections.sort(this, mComparator);
    		Pair<String, List<Task>> group = new Pair<String, List<Task>>(mGroupTitle, this);
    		groups.add(group);
    	}
    	
    	return groups;
    }
    
    public TasksFilter getFilter() {
		return mFilter;
	}
    
    @Override
    public boolean add(Task object) 
    {
    	// A rejected task returns false and never reaches the subgroups.
    	if (mFilter.filter(object))
    	{
    		for (TasksGroup group : mGroups)
    		{
    			if (group.getFilter().filter(object))
    			{
    				mLastInserted = group;
    				return group.add(object);
    			}
    		}
    		return super.add(object);
    	}
    	return false;    	
    }
    
    public TasksGroup getLastInserted()
    {
    	return mLastInserted;
    }
    
    public static class TasksGroupDynamic extends TasksGroup
    {
    	private TasksDynamicFilter mDynamicFilter;
    	private Comparator<TasksGroup> mGroupComparator;
    	
		public TasksGroupDynamic(TasksFilter filter, 
				TasksDynamicFilter dynamicFilter,
    			Comparator<TasksGroup> groupComparator) 
		{
			// A null title keeps the merged untitled sections untitled, so a parent group merges
			// them again under its own title.
			super(filter, null);
			
			mDynamicFilter = dynamicFilter;
			mGroupComparator = groupComparator;
		}
		
		@Override
		public boolean add(Task object) 
		{
			// Unlike the base class, this method skips this group's own filter, so every task is
			// placed somewhere.
			for (TasksGroup group : mGroups)
    		{
    			if (group.getFilter().filter(object))
    			{
    				mLastInserted = group;
    				return group.add(object);
    			}
    		}	
			// The new group is kept even if its filter rejects the task; in that case the call
			// returns false.
			TasksGroup group = mDynamicFilter.createGroup(object);
			boolean result = group.add(object);
			mGroups.add(group);
			mLastInserted = group;
			return result;
		}   
		
		@Override
		public List<Pair<String, List<Task>>> getGroups() 
		{
			// Sorts mGroups in place, so the section order follows the comparator.
			if (mGroupComparator != null)
				Collections.sort(mGroups, mGroupComparator);
			return super.getGroups();
		}
    }
}
