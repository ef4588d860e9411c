package eu.dorrario.interfaces;

import android.util.TypedValue;
import android.widget.Checkable;

/**
 * A Checkable that also carries a group id stored as a TypedValue.
 */
public interface ICheckable extends Checkable {
    void setGroup(TypedValue id);
    TypedValue getGroup();
}
