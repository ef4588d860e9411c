package eu.nortetor.tasks;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TaskListItemViewHolder {
    View vStatusBar;
    ImageView itemIcon;
    TextView tvCity;
    TextView tvFirmName;
    TextView tvAddress;
    TextView tvTimeIntervalInfo;
    TextView tvTimeIntervalLabel;
    TextView tvLoadInfo;
    TextView tvLoadLabel;
    LinearLayout synchLinearLayout;

    public void setTaskReviewStatus(boolean reviewed) {

        if (reviewed == true) {
            tvAddress.setTypeface(Typeface.DEFAULT);
            tvCity.setTypeface(Typeface.DEFAULT);
            tvFirmName.setTypeface(Typeface.DEFAULT);
            tvLoadInfo.setTypeface(Typeface.DEFAULT);
            tvLoadLabel.setTypeface(Typeface.DEFAULT);
            tvTimeIntervalInfo.setTypeface(Typeface.DEFAULT);
            tvTimeIntervalLabel.setTypeface(Typeface.DEFAULT);
        } else {
            tvAddress.setTypeface(Typeface.DEFAULT_BOLD);
            tvCity.setTypeface(Typeface.DEFAULT_BOLD);
            tvFirmName.setTypeface(Typeface.DEFAULT_BOLD);
            tvLoadInfo.setTypeface(Typeface.DEFAULT_BOLD);
            tvLoadLabel.setTypeface(Typeface.DEFAULT_BOLD);
            tvTimeIntervalInfo.setTypeface(Typeface.DEFAULT_BOLD);
            tvTimeIntervalLabel.setTypeface(Typeface.DEFAULT_BOLD);
        }

    }
}
