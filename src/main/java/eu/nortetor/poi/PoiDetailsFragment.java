/*
 * Builds a three-tab details screen in a FragmentTabHost whose tabs hold
 * PoiDetailsDescriptionFragment, PoiDetailsPicturesFragment and PoiDetailsCommentsFragment as
 * child fragments. onCreateView inflates the tab host layout and sets it up with the child
 * fragment manager. It then adds each tab with a TextView label made by makeTabIndicator and
 * applies the tab selector background. Only the description tab receives this fragment's
 * arguments; the other two get null.
 */
package eu.nortetor.poi;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import eu.nortetor.R;
import eu.nortetor.library.TransFragment;

public class PoiDetailsFragment extends TransFragment implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(
			LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
		
		//set title for this fragment
		super.setTitle(R.string.poiDetailsTitle);
		
		//parent layout container
		View view = inflator.inflate(R.layout.fragment_poi_details_tabhost, container, false);
		
		FragmentTabHost mTabHost;
	    TabSpec spcDescription;
	    
	    TabSpec spcImages;
	    TabSpec spcComments;
	    
	    mTabHost = (FragmentTabHost) view.findViewById(R.id.poi_details_tabhost);
	    // setup must run before any addTab call; it binds the host to the child fragment manager,
	    // so tab fragments are nested in this fragment and placed in android.R.id.tabcontent.
	    mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
	    
	    //description tab
	    spcDescription = mTabHost.newTabSpec("Description").setIndicator(makeTabIndicator("Szczegoly"));
	    inflator.inflate(R.layout.fragment_poi_details_tab_description, mTabHost.getTabContentView(), true);
	    spcDescription.setContent(R.layout.fragment_poi_details_tab_description);
	    mTabHost.addTab(spcDescription, PoiDetailsDescriptionFragment.class, getArguments());
	    
	    //pictures tab
	    spcImages = mTabHost.newTabSpec("Pictures").setIndicator(makeTabIndicator("Zdjecia"));
	    inflator.inflate(R.layout.fragment_poi_details_tab_pictures, mTabHost.getTabContentView(), true);
	    spcImages.setContent(R.id.fragment_poi_details_tab_pictures_layout);
	    mTabHost.addTab(spcImages, PoiDetailsPicturesFragment.class, null);	    
	    
	    //comments tab
	    spcComments = mTabHost.newTabSpec("Comments").setIndicator(makeTabIndicator("Komentarze"));
	    inflator.inflate(R.layout.fragment_poi_details_tab_comments, mTabHost.getTabContentView(), true);
	    spcComments.setContent(R.id.fragment_poi_details_tab_comments_layout);
	    mTabHost.addTab(spcComments, PoiDetailsCommentsFragment.class, null);
	    
	    // Sets the selector drawable on tab widget children for each index below the tab host's
	    // own child count.
	    for(int i = 0; i < mTabHost.getChildCount(); i++) {
	    	mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.poi_details_tab_selector);
	    }
	    
	    mTabHost.setHorizontalScrollBarEnabled(true);
	    
	    return view;
	}
	
	/**
	 * Builds one tab label with weight 1.0 in a LinearLayout, 1-pixel side margins, a fixed height
	 * of 40 pixels and 13-pixel horizontal padding. The text is black and centered over the tab
	 * selector drawable.
	 */
	private TextView makeTabIndicator(String text){
		TextView tv = new TextView(getActivity());
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		lp3.setMargins(1, 0, 1, 0);
		tv.setLayoutParams(lp3);
		tv.setText(text);
		tv.setHeight(40);
		tv.setTextColor(Color.BLACK);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.poi_details_tab_selector));
		tv.setPadding(13, 0, 13, 0);
		return tv;
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
