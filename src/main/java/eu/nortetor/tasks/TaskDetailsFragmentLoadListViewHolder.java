/*
 * Plain holder of three TextView references, with no behavior of its own.
 */
package eu.nortetor.tasks;

import android.widget.TextView;

public class TaskDetailsFragmentLoadListViewHolder
{
  TextView tvLoadName;
  TextView tvLoadProperties;
  TextView tvLoadDescription;
}
