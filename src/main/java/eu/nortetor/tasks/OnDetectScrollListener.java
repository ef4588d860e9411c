/*
 * Callbacks for upward and downward scrolling, each taking an action and a delay.
 */
package eu.nortetor.tasks;

public interface OnDetectScrollListener {
    void onUpScrolling(int action, int delay);
    void onDownScrolling(int action, int delay);
}
