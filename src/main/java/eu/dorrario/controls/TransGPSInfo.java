/*
 * A TransInfo that ignores show requests unless a location-manager flag is set and it is not
 * already visible. The flag starts false and changes only through the setter, so nothing is shown
 * until the caller reports that location updates are working.
 */
package eu.dorrario.controls;

import android.content.Context;
import android.util.AttributeSet;

public class TransGPSInfo extends TransInfo {

    public boolean isLocationManagerWorking() {
        return mLocationManagerWorking;
    }

    public void setLocationManagerWorking(boolean mLocationManagerWorking) {
        this.mLocationManagerWorking = mLocationManagerWorking;
    }

    private boolean mLocationManagerWorking=false;

    public TransGPSInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TransGPSInfo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransGPSInfo(Context context) {
        this(context, null);
    }

    @Override
    public void show() {
        // A call made while already visible does nothing, so the inherited show is not repeated.
        if(mLocationManagerWorking && !this.isVisible())
            super.show();
    }
}
