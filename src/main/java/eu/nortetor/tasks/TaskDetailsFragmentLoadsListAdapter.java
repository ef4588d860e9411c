package eu.nortetor.tasks;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.nortetor.R;
import eu.nortetor.db.model.Cargo;

import java.util.ArrayList;

public class TaskDetailsFragmentLoadsListAdapter extends ArrayAdapter<Cargo> {

	private LayoutInflater mInflater;
	private ArrayList<Cargo> mCargoes;
	
	public TaskDetailsFragmentLoadsListAdapter(Context context, int textViewResourceId, ArrayList<Cargo> cargoes) {
		super(context, textViewResourceId, cargoes);
        
        mInflater = LayoutInflater.from(context);
        mCargoes = cargoes;
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskDetailsFragmentLoadListViewHolder holder;
		View workingView;
		if(null == convertView)
		{
			// Inflate new view
			workingView = mInflater.inflate(R.layout.order_details_popup_list_sectionitem, parent, false);
			holder = new TaskDetailsFragmentLoadListViewHolder();
			holder.tvLoadName = (TextView)workingView.findViewById(R.id.tvOrderDetailsPopupLoadName);
			holder.tvLoadDescription = (TextView)workingView.findViewById(R.id.tvOrderDetailsPopupLoadDescription);
			holder.tvLoadProperties = (TextView)workingView.findViewById(R.id.tvOrderDetailsPopupLoadProperties);
			
			workingView.setTag(holder);
		}
		else
		{
			// Use convertView (recycled)
			workingView = convertView;
			holder = (TaskDetailsFragmentLoadListViewHolder)convertView.getTag();
		}
		
		// Populating views -------------------------------------------------------------------------
		String htmlString = "";
		
		if(mCargoes.get(position) != null)
		{
			// Load name
			if(mCargoes.get(position).getName() != null && mCargoes.get(position).getName().length() > 0)
			{
				holder.tvLoadName.setText(mCargoes.get(position).getName());
				holder.tvLoadName.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.tvLoadName.setVisibility(View.GONE);
			}
			
			// Load description
			if(mCargoes.get(position).getDescription() != null && mCargoes.get(position).getDescription().length() > 0)
			{
				holder.tvLoadDescription.setText(mCargoes.get(position).getDescription());
				holder.tvLoadDescription.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.tvLoadDescription.setVisibility(View.GONE);
			}

			// Weight
			htmlString = "<font color=#000>" + getContext().getResources().getString(R.string.orderDetailsPopupWeight) + "</font>";
			if(mCargoes.get(position).getWeight() != null && mCargoes.get(position).getWeight() > 0.0f) {
				Float f1 = Float.valueOf((float) mCargoes.get(position).getWeight());
				Float f2 = Float.valueOf(String.valueOf(f1.intValue()));
				if (f1.floatValue() == f2.floatValue()) {
					htmlString = htmlString + " " + Float.valueOf((float) mCargoes.get(position).getWeight()).intValue() + "t";
				} else {
					htmlString = htmlString + " " + mCargoes.get(position).getWeight() + "t";
				}
			}
			else {
				htmlString = htmlString + " -";
			}
			
			// Volume
			htmlString = htmlString + "<br><font color=#000>" + getContext().getResources().getString(R.string.orderDetailsPopupVolume) + "</font>";
			if(mCargoes.get(position).getCapacity() != null && mCargoes.get(position).getCapacity() > 0.0f) {
				Float f1 = Float.valueOf((float) mCargoes.get(position).getCapacity());
				Float f2 = Float.valueOf(String.valueOf(f1.intValue()));
				if (f1.floatValue() == f2.floatValue()) {
					htmlString = htmlString + " " + Float.valueOf((float) mCargoes.get(position).getCapacity()).intValue() + "m<sup><small>3</small></sup>";
				} else {
					htmlString = htmlString + " " + mCargoes.get(position).getCapacity().toString() + "m<sup><small>3</small></sup>";
				}
			}
			else {
				htmlString = htmlString + " -";
			}
			
			// Height
			htmlString = htmlString + "<br><font color=#000>" + getContext().getResources().getString(R.string.orderDetailsPopupHeight) + "</font>";
			if(mCargoes.get(position).getHeight() != null && mCargoes.get(position).getHeight() > 0.0f) {
				Float f1 = Float.valueOf((float) mCargoes.get(position).getHeight());
				Float f2 = Float.valueOf(String.valueOf(f1.intValue()));
				if (f1.floatValue() == f2.floatValue()) {
					htmlString = htmlString + " " + Float.valueOf((float) mCargoes.get(position).getHeight()).intValue() + "m";
				} else {
					htmlString = htmlString + " " + mCargoes.get(position).getHeight().toString() + "m";
				}
			}
			else {
				htmlString = htmlString + " -";
			}
			
			// Width
			htmlString = htmlString + "<br><font color=#000>" + getContext().getResources().getString(R.string.orderDetailsPopupWidth) + "</font>";
			if(mCargoes.get(position).getWidth() != null && mCargoes.get(position).getWidth() > 0.0f) {
				Float f1 = Float.valueOf((float) mCargoes.get(position).getWidth());
				Float f2 = Float.valueOf(String.valueOf(f1.intValue()));
				if (f1.floatValue() == f2.floatValue()) {
					htmlString = htmlString + " " + Float.valueOf((float) mCargoes.get(position).getWidth()).intValue() + "m";
				} else {
					htmlString = htmlString + " " + mCargoes.get(position).getWidth().toString() + "m";
				}
			}
			else {
				htmlString = htmlString + " -";
			}

			// Length
			htmlString = htmlString + "<br><font color=#000>" + getContext().getResources().getString(R.string.orderDetailsPopupLength) + "</font>";
			if(mCargoes.get(position).getLength() != null && mCargoes.get(position).getLength() > 0.0f) {
				Float f1 = Float.valueOf((float) mCargoes.get(position).getLength());
				Float f2 = Float.valueOf(String.valueOf(f1.intValue()));
				if (f1.floatValue() == f2.floatValue()) {
					htmlString = htmlString + " " + Float.valueOf((float) mCargoes.get(position).getLength()).intValue() + "m";
				} else {
					htmlString = htmlString + " " + mCargoes.get(position).getLength().toString() + "m";
				}
			}
			else {
				htmlString = htmlString + " -";
			}

			// Number of pieces
			htmlString = htmlString + "<br><font color=#000>" + getContext().getResources().getString(R.string.orderDetailsPopupNumberOfPieces) + "</font>";
			if(mCargoes.get(position).getAmount() != null && mCargoes.get(position).getAmount() > 0.0f) {
				Float f1 = Float.valueOf((float) mCargoes.get(position).getAmount());
				Float f2 = Float.valueOf(String.valueOf(f1.intValue()));
				if (f1.floatValue() == f2.floatValue()) {
					htmlString = htmlString + " " + Float.valueOf((float) mCargoes.get(position).getAmount()).intValue() + getContext().getResources().getString(R.string.orderDetailsPopupItems);
				} else {
					htmlString = htmlString + " " + mCargoes.get(position).getAmount().toString() + getContext().getResources().getString(R.string.orderDetailsPopupItems);
				}
			} else {
				htmlString = htmlString + " -";
			}
		}
		else
		{
			htmlString = 	"<font color=#000>" + getContext().getResources().getString(R.string.orderDetailsPopupWeight) + "</font> -" + 
							", <font color=#000>" + getContext().getResources().getString(R.string.orderDetailsPopupVolume) + "</font> -" + 
							", <font color=#000>" + getContext().getResources().getString(R.string.orderDetailsPopupHeight) + "</font> -" + 
							", <font color=#000>" + getContext().getResources().getString(R.string.orderDetailsPopupWidth) + "</font> -" + 
							", <font color=#000>" + getContext().getResources().getString(R.string.orderDetailsPopupLength) + "</font> -" +
							", <font color=#000>" + getContext().getResources().getString(R.string.orderDetailsPopupNumberOfPieces) + "</font> -";
			holder.tvLoadName.setVisibility(View.GONE);
			holder.tvLoadDescription.setVisibility(View.GONE);
		}
		holder.tvLoadProperties.setText(Html.fromHtml(htmlString));
		
		
		View vItemDivider = workingView.findViewById(R.id.vOrderDetailsPopupLoadItemDivider);
		if(position < (mCargoes.size() - 1))
		{
			vItemDivider.setVisibility(View.VISIBLE);
		}
		else
		{
			vItemDivider.setVisibility(View.GONE);
		}
		
		return workingView;
	}
	
}
