/*
 * Adapter that renders a list of MainMenuItem rows and reuses row views through a ViewHolder
 * stored in each view's tag. Each getView call sets the background, the name with an active or
 * inactive colour, the icon with an optional left indent, and a counter badge that is shown only
 * when the count text is not "0". A null list yields zero rows and null items.
 */
package eu.nortetor.menu;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.nortetor.R;

import java.util.List;

public class MainMenuAdapter extends BaseAdapter {
	Context mContext;
    /**
     * Overwritten on every getView call, so it only holds meaning during that call.
     */
    MainMenuItem mCurrentItem;
    List<MainMenuItem> mMenuItems;

	public MainMenuAdapter(Context context , List<MainMenuItem> listItems) {
		mContext = context;
        mMenuItems = listItems;
	}

	@Override
	public int getCount() {
		return mMenuItems != null ? mMenuItems.size() : 0; 
	}

	@Override
	public Object getItem(int position) {
		// A null list returns null here; an out-of-range position on a non-null list throws from
		// the list.
		return mMenuItems != null ? mMenuItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates and looks up child views only when there is no recycled view; otherwise the
		// holder is read back from the tag set below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.main_menu_item, null);
			viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tvMainMenuItemName);
			viewHolder.itemIcon = (ImageView) convertView.findViewById(R.id.imgMainMenuItemIcon);
            viewHolder.textViewCounter = (TextView) convertView.findViewById(R.id.tvMainMenuCounterValue);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
        
        mCurrentItem = mMenuItems.get(position);
        
        // setBackground exists only from API 16, so older versions use the deprecated
        // setBackgroundDrawable; this is why the method suppresses deprecation warnings.
        if(Build.VERSION.SDK_INT<16) convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mainmenu_sectionitem_background));
        else convertView.setBackground(mContext.getResources().getDrawable(R.drawable.mainmenu_sectionitem_background));
        viewHolder.textView.setText(mCurrentItem.getName());
        // Recycled rows keep their previous state, so the colour, the padding and the counter are
        // set explicitly in both branches.
        if(!mCurrentItem.isActive()){
            viewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.MainMenuNotActiveItemTextColor));
        } else {
            viewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.MainMenuTextColor));
        }
        viewHolder.itemIcon.setImageResource(mCurrentItem.getIcon());
        if(mCurrentItem.isShifted()){
            viewHolder.itemIcon.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.main_menu_shifted_item_offset), 0, 0, 0);
        } else {
        	viewHolder.itemIcon.setPadding(0, 0, 0, 0);
        }
        // getCount returns text: "3" shows the badge with "3", and "0" hides it. A null count
        // would throw here.
        if(!mCurrentItem.getCount().equals("0")){
            viewHolder.showTextViewCounter(mCurrentItem.getCount());
        }
        else{
            viewHolder.hideTextViewCounter();
        }
		return convertView;
	}

	private static class ViewHolder {
		public ImageView itemIcon;
		public TextView textView;
        public TextView textViewCounter;

        public void showTextViewCounter(String counterValue){
            textViewCounter.setVisibility(View.VISIBLE);
            textViewCounter.setText(counterValue);
        }
        public void hideTextViewCounter(){
            // GONE, unlike INVISIBLE, removes the badge from the layout so it takes no space.
            textViewCounter.setVisibility(View.GONE);
        }
	}
}
