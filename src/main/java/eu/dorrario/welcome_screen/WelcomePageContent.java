/*
 * Holds one welcome page's layout resource id and an optional font asset name, and turns them into
 * a Parcel and back. writeToParcel writes the font first and then the layout. The Parcel
 * constructor reads them in that same order, and CREATOR rebuilds each page through that
 * constructor.
 */
package eu.dorrario.welcome_screen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Page content data class (Parcelable is used for transport through intent). Content is uploaded inside fragment.
 */
public class WelcomePageContent implements Parcelable {
    /**
     * Zero means no layout, and the fragment then shows an empty holder.
     */
    private int mContentLayout = 0;
    /**
     * Null keeps the default fonts on the page.
     */
    private String mFontName = null;


    public int getContentLayout(){ return mContentLayout; }
    public String getFontName(){ return mFontName; }

    public WelcomePageContent(int contentLayout){
        mContentLayout = contentLayout;
    }

    public WelcomePageContent(int contentLayout, String fontName){
        this(contentLayout);
        mFontName = fontName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor, which reads the string before the int.
        dest.writeString(mFontName);
        dest.writeInt(mContentLayout);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public WelcomePageContent createFromParcel(Parcel in) {
            return new WelcomePageContent(in);
        }

        public WelcomePageContent[] newArray(int size) {
            return new WelcomePageContent[size];
        }
    };

    // "De-parcel" object
    public WelcomePageContent(Parcel in) {
        mFontName = in.readString();
        mContentLayout = in.readInt();
    }
}
