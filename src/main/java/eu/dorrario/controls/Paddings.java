package eu.dorrario.controls;

/**
 * The four paddings of a view, kept so that they can be restored later.
 */
public class Paddings {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public Paddings(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
