/*
 * Runs a product photo slideshow for a fragment: a ViewPager of the listing's images that advances
 * itself every five seconds, plus a drop-down that groups images by type and shows an "n of m"
 * position label. The owning fragment calls onCreateView, then setupViews with the inflated view;
 * setupViews needs uiListing, which onCreateView loads from the fragment arguments. Page changes,
 * spinner selections and the timer all act on the same pager, spinner, label and uiListing. They
 * coordinate through photoViewerDropDownSpinnerSelectionChanged, so a page swipe can move the
 * spinner without the spinner moving the pager back. A touch on the pager or spinner, or
 * cancelSlideshow, sets photoViewerTimerCancelled, which stops the timer from being scheduled
 * again.
 */
package com.common.delegate;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.common.R;
import com.common.activity.PhotoViewerActivity;
import com.common.adapter.PDPDropDownSpinnerAdapter;
import com.common.adapter.PhotoViewerAdapter;
import com.common.fragment.BaseFragment;
import com.common.model.ui.UIListing;
import com.common.model.ui.UIPhoto;
import com.common.util.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also serves as the pager adapter's item click listener, so tapping a page opens the full-screen
 * viewer.
 */
public class PDPSlideShowFragmentDelegate implements PhotoViewerAdapter.OnItemClickListener{


	private ViewPager photoViewer;
    private Timer photoViewerTimer;
    private boolean photoViewerTimerCancelled;
    private LinearLayout photoViewerDropDownContainer;
    private TextView photoViewerDropDownTV;
    private Spinner photoViewerDropDownSpinner;
    /**
     * Set true by updateDropDownOption just before it moves the spinner to a different option; the
     * next selection callback then skips its pager jump and sets the flag back to false.
     */
    protected boolean photoViewerDropDownSpinnerSelectionChanged;
    private PDPDropDownSpinnerAdapter photoViewerDropDownSpinnerAdapter;
    private UIListing uiListing;
    private BaseFragment fragment;
    // constructor
    public PDPSlideShowFragmentDelegate(BaseFragment fragment){
        this.fragment = fragment;
    }
	public void onCreate(Bundle savedInstanceState) {		
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run before setupViews, because every count and the pager adapter read uiListing.
		uiListing = (com.common.model.ui.UIListing) fragment.getArguments().getParcelable("selectedUIListing");
		
		View view = inflater.inflate(R.layout.fragment_pdp_slide_show, container, false);
		
		return view;
	}	
	public void setupViews(View view){		
		photoViewerTimerCancelled = false;
        RelativeLayout pdpImageViewLayout = (RelativeLayout)view.findViewById(R.id.pdp_image_view);
        DisplayMetrics metrics = new DisplayMetrics();
        fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // Portrait uses a 4:3 box, for example a width of 1080 gives 810; landscape instead takes
        // half the screen height, for example 720 gives 360.
        int imgHeight = screenWidth * 3 /4 ;
        if(getFragment().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            int screenHeight = metrics.heightPixels;
            imgHeight = screenHeight * 1 /2 ;
        }
        pdpImageViewLayout.getLayoutParams().height = imgHeight;        

		photoViewer = (ViewPager) view.findViewById(R.id.pdp_image_view_pager);
		// Each page change re-syncs the spinner option and the label through updateDropDownOption.
		photoViewer.setOnPageChangeListener(mOnPhotoViewerPageChangeListener);
		// The same touch listener is set on the spinner below, so touching either one ends the
		// slideshow.
		photoViewer.setOnTouchListener(mPhotoViewerOnTouchListener);
		
		photoViewerDropDownTV = (TextView) view.findViewById(R.id.pdp_dropdown_label);
		photoViewerDropDownSpinner = (Spinner) view.findViewById(R.id.pdp_dropdown_spinner);
		photoViewerDropDownSpinner.setOnItemSelectedListener(getDropDownItemSelectedListener());		
		photoViewerDropDownSpinner.setOnTouchListener(mPhotoViewerOnTouchListener);
		photoViewerDropDownContainer = (LinearLayout) view.findViewById(R.id.pdp_dropdown_container);
    	
		// The spinner is built before the pager adapter, so the adapter lookups in
		// updateDropDownOption have something to read once pages start changing.
		setupDropDownSpinner();    	
		setPhotoViewerAdapterAndTimer();
	}

	/**
	 * Cancels the timer but leaves photoViewerTimerCancelled unchanged, so a later
	 * scheduleScrollTimer call can still start a new one.
	 */
	public void onPause() {
    	if(photoViewerTimer != null)
    		photoViewerTimer.cancel();
	}

	public void onResume() {		
	}
	
	/**
	 * Swaps in a new listing and rebuilds the spinner and pager without scheduling the timer.
	 */
	public void forceLoadWithUIListing(final com.common.model.ui.UIListing uiListing){		
		this.uiListing = uiListing;
		
		setupDropDownSpinner();	
		setPhotoViewerAdapter();
	}

	public void setPhotoViewerAdapter(){
		PhotoViewerAdapter photoViewerAdapter = new PhotoViewerAdapter(uiListing);
		photoViewerAdapter.setOnItemClickListener(this);
		photoViewer.setAdapter(photoViewerAdapter);
	}
	
	public void setPhotoViewerAdapterAndTimer(){
		
		setPhotoViewerAdapter();
		scheduleScrollTimer();
	}

    /**
     * Does nothing once the slideshow is cancelled. A cancelled java.util.Timer cannot take new
     * tasks, so the old one is cancelled and a fresh Timer is made on each call; the first advance
     * comes 5000 ms after scheduling and then every 5000 ms.
     */
    public void scheduleScrollTimer(){
    	if(!photoViewerTimerCancelled){

			if(photoViewerTimer != null)
				photoViewerTimer.cancel();

			photoViewerTimer = new Timer();
			photoViewerTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// The task runs on the Timer's background thread, so the page change is posted
					// to the UI thread; it is skipped while the fragment has no activity.
					if(fragment.getActivity() != null && scrollPhotoGalleryRunnable != null)
						fragment.getActivity().runOnUiThread(scrollPhotoGalleryRunnable);
				}
			}, 5000L, 5000L);
		}
    }
    
    Runnable scrollPhotoGalleryRunnable = new Runnable() {
		@Override
		public void run() {
        						
			// Wraps at the end: with 3 pages, current item 2 goes to 0, and any other item goes up
			// by one.
			if(photoViewer.getCurrentItem() < photoViewer.getAdapter().getCount() - 1){
				photoViewer.setCurrentItem(photoViewer.getCurrentItem() +1);
			} else {
				photoViewer.setCurrentItem(0);
			}			
		}
	};
    /**
     * Does the same work as the spinner's onItemSelected below, for an item click on the
     * drop-down.
     */
    public AdapterView.OnItemClickListener DropDownItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
    		// Stops the timer while the pager is repositioned; scheduleScrollTimer at the end
    		// restarts it unless the slideshow was cancelled.
    		photoViewerTimer.cancel();
    		String selectedItem = "";
    		if(!photoViewerDropDownSpinnerSelectionChanged){
    			selectedItem = photoViewerDropDownSpinnerAdapter.getItemAtPosition(position);
    			    			    			
    			int mediaType = 1;
    			if(selectedItem.equals("Floor Plans"))
    				mediaType = 2;
    			else if(selectedItem.equals("My Photos"))
    				mediaType = 3;
    			    			    			   			    			
    			int count = 0;
        		for(int i = 0; i < uiListing.getImageUrls().size(); i++){
        			UIPhoto photo = uiListing.getImageUrls().get(i);
        			if(mediaType == photo.getType()){
        				count++;
        			}
        		}
        		for(int i = 0; i < uiListing.getImageUrls().size(); i++){
        			UIPhoto photo = uiListing.getImageUrls().get(i);
        			if(mediaType == photo.getType()){
        				photoViewer.setCurrentItem(i);
        				break;
        			} 
        		}
    			updateDropDownSubItemText("1", String.valueOf(count));
    		}
    		    		
    		photoViewerDropDownSpinnerSelectionChanged = false;
    		scheduleScrollTimer();
        }
    };
    
    
    public AdapterView.OnItemSelectedListener DropDownItemSelectedListener = new AdapterView.OnItemSelectedListener() {
    	
		@Override
		public void onItemSelected(final AdapterView<?> adapterView, View view,
				final int position, long id) {
    		// Pauses the auto-advance while this selection is handled; scheduleScrollTimer at the
    		// end resumes it unless the slideshow is cancelled.
    		photoViewerTimer.cancel();
    		String selectedItem = "";
    		// Skipped when updateDropDownOption caused this selection, since the pager is already
    		// on the right page and jumping to the group's first item would undo the swipe.
    		if(!photoViewerDropDownSpinnerSelectionChanged){
    			selectedItem = photoViewerDropDownSpinnerAdapter.getItemAtPosition(position);
    			    			    			
    			// Maps the option label to an image type, with type 1 as the default. For example,
    			// "Floor Plans" gives 2, and the pager then jumps to the first image of type 2.
    			int mediaType = 1;
    			if(selectedItem.equals("Floor Plans"))
    				mediaType = 2;
    			else if(selectedItem.equals("My Photos"))
    				mediaType = 3;
    			    			    			   			    			
    			int count = 0;
        		for(int i = 0; i < uiListing.getImageUrls().size(); i++){
        			UIPhoto photo = uiListing.getImageUrls().get(i);
        			if(mediaType == photo.getType()){
        				count++;
        			}
        		}
        		for(int i = 0; i < uiListing.getImageUrls().size(); i++){
        			UIPhoto photo = uiListing.getImageUrls().get(i);
        			if(mediaType == photo.getType()){
        				photoViewer.setCurrentItem(i);
        				break;
        			} 
        		}
    			// When no image has the chosen type, the pager stays where it is and the label
    			// reads "1 of 0".
    			updateDropDownSubItemText("1", String.valueOf(count));
    		}
    		    		
    		photoViewerDropDownSpinnerSelectionChanged = false;
    		scheduleScrollTimer();
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
			photoViewerDropDownSpinner.setSelection(0);
		}

    };        
    /**
     * Builds the label as "position of count", for example "3 of 7"; both values arrive already
     * converted to strings.
     */
    public void updateDropDownSubItemText(String position, String count){
    	String totalPhotoSubTotalText = position + " of " + count;
    	photoViewerDropDownTV.setText(totalPhotoSubTotalText);
    }  	
    
	/**
	 * Counts each image type and adds an option for each non-empty group, in the order Photos,
	 * Floor Plans, My Photos. The label starts at "1 of n" for the first non-empty group. A null
	 * image list yields no options and hides the container.
	 */
	public void setupDropDownSpinner(){
    	
    	ArrayList<String> optionNames = new ArrayList<String>();
    	ArrayList<String> optionSubItems = new ArrayList<String>();
    	// Photos
    	int photoCount = 0;
    	if(uiListing.getImageUrls() != null){
			for(UIPhoto photo : uiListing.getImageUrls()){
				if(photo.getType() == 1){
					photoCount++;
				}
			}
			
	    	if(photoCount > 0){
	    		optionNames.add("Photos");
	    		
	    		updateDropDownSubItemText("1", String.valueOf(photoCount));
	    		optionSubItems.add(String.valueOf(photoCount));
	    	}
    	}
		
    	// Floor Plans
		int floorPlanCount = 0;
    	if(uiListing.getImageUrls() != null){
			for(UIPhoto photo : uiListing.getImageUrls()){
				if(photo.getType() == 2){
					floorPlanCount++;
				}
			}
					
			if(floorPlanCount > 0){
				optionNames.add("Floor Plans");	    		
				optionSubItems.add(String.valueOf(floorPlanCount));
				
				if(photoCount == 0)
					updateDropDownSubItemText("1", String.valueOf(floorPlanCount));	    		
	    	}
    	}
		
    	// Custom Photos
    	int customPhotoCount = 0;
    	if(uiListing.getImageUrls() != null){
			for(UIPhoto photo : uiListing.getImageUrls()){
				if(photo.getType() == 3){
					customPhotoCount++;
				}
			}
					
			if(customPhotoCount > 0){
				optionNames.add("My Photos");	    		
				optionSubItems.add(String.valueOf(customPhotoCount));
				
				if(photoCount == 0 && floorPlanCount == 0)
					updateDropDownSubItemText("1", String.valueOf(customPhotoCount));	    		
	    	}
    	}

    	// Hide dropdown button, if only one option and show label instead
    	if(optionNames.size() > 1){
            showOrHidePhotoMenu();
    	}
    	else if(optionNames.size() == 1){
            // With one option the spinner is made INVISIBLE, not GONE, so it keeps its space in
            // the layout and only the label shows.
            showOrHidePhotoMenu();
    		photoViewerDropDownSpinner.setVisibility(View.INVISIBLE);
    	}
    	else{
    		photoViewerDropDownContainer.setVisibility(View.GONE);
    	}
    	
    	setPhotoViewerDropDownSpinner(optionNames, optionSubItems);
    }

    /**
     * Always shows the container. When showPhotoMenu returns false, as a subclass override can
     * make it, the container also gets a transparent background, white text and a hidden spinner.
     */
    private void showOrHidePhotoMenu(){
        if(!showPhotoMenu()){
            photoViewerDropDownContainer.setBackgroundColor(Color.TRANSPARENT);
            photoViewerDropDownTV.setTextColor(Color.WHITE);
            photoViewerDropDownSpinner.setVisibility(View.INVISIBLE);
        }
        photoViewerDropDownContainer.setVisibility(View.VISIBLE);
    }
    public void setPhotoViewerDropDownSpinner(ArrayList<String> items, ArrayList<String> subItems){

		// The option names and their counts are parallel lists: index i of subItems holds the
		// count for index i of items.
		photoViewerDropDownSpinnerAdapter = new PDPDropDownSpinnerAdapter(fragment.getActivity().getBaseContext(), uiListing, items, subItems);
		photoViewerDropDownSpinner.setAdapter(photoViewerDropDownSpinnerAdapter);
	}		
    /**
     * Maps a pager position to its group and to an index within that group. The arithmetic assumes
     * the list holds all type 1 images, then all type 2, then all type 3. For example, with 4
     * photos and 2 floor plans, position 5 is a floor plan and gives 5-4+1, shown as "2 of 2".
     */
    public void updateDropDownOption(int position){
    	if (uiListing.getImageUrls() != null && uiListing.getImageUrls().size() != 0) {
    		UIPhoto photo = uiListing.getImageUrls().get(position);
    		
    		if(photo.getType() == 1){
    			int photoCount = 0;
    			for(UIPhoto p : uiListing.getImageUrls()){
    				if(p.getType() == 1)
    					photoCount++;
    			}
    			        						
    			// Marks the coming setSelection as page-driven only when it really changes the
    			// option; setting the current position again fires no selection callback that
    			// could clear the flag.
    			if(photoViewerDropDownSpinner.getSelectedItemPosition() == photoViewerDropDownSpinnerAdapter.getPositionFromType("Photos"))
    				photoViewerDropDownSpinnerSelectionChanged = false;
    			else
    				photoViewerDropDownSpinnerSelectionChanged = true;        						
    			                                
                photoViewerDropDownSpinner.setSelection(photoViewerDropDownSpinnerAdapter.getPositionFromType("Photos"));
        		updateDropDownSubItemText(String.valueOf(position+1), String.valueOf(photoCount));
    		}
    		else if(photo.getType() == 2){
    			int photoCount = 0;
    			for(UIPhoto p : uiListing.getImageUrls()){
    				if(p.getType() == 1)
    					photoCount++;
    			}
		        
    			int floorPlanCount = 0;
    			for(UIPhoto p : uiListing.getImageUrls()){
    				if(p.getType() == 2)
    					floorPlanCount++;
    			}
		        
    			if(photoViewerDropDownSpinner.getSelectedItemPosition() == photoViewerDropDownSpinnerAdapter.getPositionFromType("Floor Plans"))
    				photoViewerDropDownSpinnerSelectionChanged = false;
    			else
    				photoViewerDropDownSpinnerSelectionChanged = true;
		        
                photoViewerDropDownSpinner.setSelection(photoViewerDropDownSpinnerAdapter.getPositionFromType("Floor Plans"));
        		updateDropDownSubItemText(String.valueOf(position-photoCount+1), String.valueOf(floorPlanCount));
    		}
    		else if(photo.getType() == 3){
    			int photoCount = 0;
    			for(UIPhoto p : uiListing.getImageUrls()){
    				if(p.getType() == 1)
    					photoCount++;
    			}
		        
    			int floorPlanCount = 0;
    			for(UIPhoto p : uiListing.getImageUrls()){
    				if(p.getType() == 2)
    					floorPlanCount++;
    			}
		        
    			int customPhotoCount = 0;
    			for(UIPhoto p : uiListing.getImageUrls()){
    				if(p.getType() == 3)
    					customPhotoCount++;
    			}
		        
    			if(photoViewerDropDownSpinner.getSelectedItemPosition() == photoViewerDropDownSpinnerAdapter.getPositionFromType("My Photos"))
    				photoViewerDropDownSpinnerSelectionChanged = false;
    			else
    				photoViewerDropDownSpinnerSelectionChanged = true;
		        
                photoViewerDropDownSpinner.setSelection(photoViewerDropDownSpinnerAdapter.getPositionFromType("My Photos"));        			
                //adjust index by subtracting floor plan photos and photos
        		updateDropDownSubItemText(String.valueOf(position-floorPlanCount-photoCount+1), String.valueOf(customPhotoCount));
    		}
    	}
    }
    /**
     * Jumps to the last page and labels it "n of n" for the n type-3 images, which treats the last
     * page as the last custom photo. This matches the ordering updateDropDownOption relies on.
     */
    public void selectLastCustomPhoto(){

    	int customPhotoCount = 0;
		for(int j = 0; j < uiListing.getImageUrls().size(); j++){
			UIPhoto photo = uiListing.getImageUrls().get(j);
			if(3 == photo.getType())
				customPhotoCount++;
		}
		if(customPhotoCount > 0){	    			
			photoViewer.setCurrentItem(photoViewer.getAdapter().getCount()-1);
			updateDropDownSubItemText(String.valueOf(customPhotoCount), String.valueOf(customPhotoCount));						    			
		}		
    }

    /**
     * Setting the flag stops any later scheduleScrollTimer call from restarting the slideshow; it
     * is left unchanged when no timer exists yet.
     */
    public void cancelSlideshow(){
		if(photoViewerTimer != null){
			photoViewerTimerCancelled = true;
			photoViewerTimer.cancel();
		}
    }

	public View.OnTouchListener mPhotoViewerOnTouchListener = new View.OnTouchListener(){
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {	   
	    	if(photoViewerTimer != null){
            	photoViewerTimerCancelled = true;
            	photoViewerTimer.cancel();
	    	}
	        // Returns false, so the touch still reaches the pager or spinner for normal swiping
	        // and opening.
	        return false;	        
	    }
	};

    public ViewPager.OnPageChangeListener mOnPhotoViewerPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			updateDropDownOption(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

	};
	@Override
	public void onItemClick(View v, int position){
		// Requests garbage collection before opening the viewer when Utils.hasHoneycomb() returns
		// false.
		if(!Utils.hasHoneycomb()){
			System.gc();
		    Runtime.getRuntime().gc();
		}
		Intent photoViewerIntent = new Intent(getFragment().getActivity(), PhotoViewerActivity.class);
		// The viewer gets the whole listing and the tapped page index under the "photoPosition"
		// key.
		photoViewerIntent.putExtra("selectedUIListing", uiListing);
		photoViewerIntent.putExtra("photoPosition", position);
		getFragment().getActivity().startActivity(photoViewerIntent);						    	   
	}
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Never consumes a key event.
        return false;
    }
	public ViewPager getPhotoViewer() {
		return photoViewer;
	}
	public Timer getPhotoViewerTimer() {
		return photoViewerTimer;
	}	
	public LinearLayout getPhotoViewerDropDownContainer() {
		return photoViewerDropDownContainer;
	}
	public TextView getPhotoViewerDropDownTV() {
		return photoViewerDropDownTV;
	}
	public Spinner getPhotoViewerDropDownSpinner() {
		return photoViewerDropDownSpinner;
	}
	public void setPhotoViewerDropDownSpinnerAdapter(
			PDPDropDownSpinnerAdapter photoViewerDropDownSpinnerAdapter) {
		this.photoViewerDropDownSpinnerAdapter = photoViewerDropDownSpinnerAdapter;
	}
	public PDPDropDownSpinnerAdapter getPhotoViewerDropDownSpinnerAdapter() {
		return photoViewerDropDownSpinnerAdapter;
	}
	public void setUiListing(UIListing uiListing) {
		this.uiListing = uiListing;
	}
	public UIListing getUiListing() {
		return uiListing;
	}
	public BaseFragment getFragment() {
		return fragment;
	}

	public boolean getPhotoViewerTimerCancelled(){
		return photoViewerTimerCancelled;
	}
	public void setPhotoViewerTimerCancelled(boolean photoViewerTimerCancelled){
		this.photoViewerTimerCancelled = photoViewerTimerCancelled;
	}

    /**
     * Returns true here, so showOrHidePhotoMenu keeps the spinner and the container's default
     * styling.
     */
    public boolean showPhotoMenu(){
        return true;
    }

    public AdapterView.OnItemSelectedListener getDropDownItemSelectedListener(){
        return DropDownItemSelectedListener;
    }
}
