/*
 * Info strip built from the trans_bottom_info_with_button layout, holding a text, its container
 * and a button. The constructors that take attributes set the text, the colours and the button
 * label from XML. The single-argument constructor inflates nothing, so its views stay null and
 * setText has no effect.
 */
package eu.dorrario.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.dorrario.R;

public class TransInfoWithButton extends LinearLayout {

    private TextView    mTextView;
    private LinearLayout mLinearLayout;
    private Button      mButton;

    public TransInfoWithButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransInfoWithButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Any exception while inflating or reading attributes is ignored, and the layout's
        // defaults remain.
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.trans_bottom_info_with_button, this, true);
            mTextView = (TextView)this.findViewById(R.id.tvTransBottomInfoWithButton);
            mLinearLayout = (LinearLayout)this.findViewById(R.id.llTransBottomInfoWithButton);
            mButton = (Button)this.findViewById(R.id.btTransBottomInfoWithButton);

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TransInfoWithButtonLayout, defStyle, 0);
            try {

            // Attributes are applied only when all three views were found in the layout.
            if (mTextView != null && mLinearLayout != null && mButton != null) {
                String includeItemText = a.getString(R.styleable.TransInfoWithButtonLayout_transInfoWithButtonLayoutText);

                if (includeItemText != null) {
                    mTextView.setText(includeItemText);
                }

                // -1 is the value returned when the attribute is absent, so each colour is applied
                // only when it was given.
                int textColor = a.getColor(R.styleable.TransInfoWithButtonLayout_transInfoWithButtonLayoutTextColor, -1);

                if (textColor != -1) {
                    mTextView.setTextColor(textColor);
                }

                int textBackgroundColor = a.getColor(R.styleable.TransInfoWithButtonLayout_transInfoWithButtonLayoutBackgroundColor, -1);

                // The background colour goes to both the container and the text view.
                if (textBackgroundColor != -1) {
                    mLinearLayout.setBackgroundColor(textBackgroundColor);
                    mTextView.setBackgroundColor(textBackgroundColor);
                }

                includeItemText = a.getString(R.styleable.TransInfoWithButtonLayout_transInfoWithButtonLayoutButtonText);

                if (includeItemText != null) {
                    mButton.setText(includeItemText);
                }

                textColor = a.getColor(R.styleable.TransInfoWithButtonLayout_transInfoWithButtonLayoutButtonTextColor, -1);

                if (textColor != -1) {
                    mButton.setTextColor(textColor);
                }

                textBackgroundColor = a.getColor(R.styleable.TransInfoWithButtonLayout_transInfoWithButtonLayoutButtonBackgroundColor, -1);

                if (textBackgroundColor != -1) {
                    mButton.setBackgroundColor(textBackgroundColor);
                }
            }
            } finally {
                // Recycled even if applying an attribute throws.
                a.recycle();
            }

        } catch(Exception ex) {
        }
    }

    public TransInfoWithButton(Context context) {
        super(context);
    }

    public void setText(String text) {
        // Null or empty text is ignored and the current text kept.
        if (text != null && !text.isEmpty() && mTextView != null) {
            mTextView.setText(text);
        }
    }
}
