package eu.nortetor.menu;

/**
 * One row of the main menu: its action id, label, icon, and the badge count shown beside it.
 */
public class MainMenuItem {
    private int mId;
    private String mName;
    private int mIcon;
    private boolean mActive;
    private boolean mShifted;
    private MainMenuFragment.IOnSelectItem mOnSelectItem;
    /**
     * "0" hides the badge in MainMenuAdapter.
     */
    private String mCount = "0";

    public MainMenuItem(int id, String name, int icon, boolean active, boolean shifted, MainMenuFragment.IOnSelectItem onSelectItem) {
        mId = id;
        mName = name;
        mIcon = icon;
        mActive = active;
        mShifted = shifted;
        mOnSelectItem = onSelectItem;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getIcon() {
        return mIcon;
    }

    public boolean isActive() {
        return mActive;
    }

    public boolean isShifted() {
        return mShifted;
    }

    public MainMenuFragment.IOnSelectItem getOnSelectItem() {
        return mOnSelectItem;
    }

    public String getCount() {
        return mCount;
    }

    public void setCount(String count) {
        mCount = count;
    }
}
