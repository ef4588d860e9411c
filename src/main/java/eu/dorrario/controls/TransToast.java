/*
 * Toast with a custom layout of an image and text, shown for a long duration and centred
 * vertically; setText writes into the layout's text view.
 */
package eu.dorrario.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import eu.dorrario.R;

/**
 * Silences the lint warning for inflating with a null root, which the constructor does because a
 * toast view has no parent.
 */
@SuppressLint("InflateParams") 
public class TransToast extends Toast {

	  private LinearLayout toastLayoutRoot = null;
	  private ImageView toastImage = null;
	  private TextView toastText = null;

	  public TransToast(Context context) {
	      super(context);

          LayoutInflater inflater = LayoutInflater.from(context);
	  	  // Inflated without a parent, so the layout parameters that the root declares in XML are
	  	  // not applied.
	  	  toastLayoutRoot = (LinearLayout)inflater.inflate(R.layout.layout_toast, null);
	  	  toastImage = (ImageView)toastLayoutRoot.findViewById(R.id.toastLayoutImage);
	      toastText = (TextView)toastLayoutRoot.findViewById(R.id.toastLayoutText);

	      this.setDuration(Toast.LENGTH_LONG);
	      this.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	      this.setView(toastLayoutRoot);
	  }

		public LinearLayout getToastLayoutRoot() {
			return toastLayoutRoot;
		}

		public ImageView getToastImage() {
			return toastImage;
		}

		public TextView getToastText() {
			return toastText;
		}

		/**
		 * Toast's own setText works only on toasts made by makeText; these overrides write into
		 * toastText instead, which is null if the layout lacks that id.
		 */
		@Override
		public void setText(int resId) {
			toastText.setText(resId);
		}

		@Override
		public void setText(CharSequence s) {
			toastText.setText(s);
		}
  
}
