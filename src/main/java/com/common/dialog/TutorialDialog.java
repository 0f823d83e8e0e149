/*
 * Shows a full-screen dialog that pages through images supplied by a caller's TutorialAdapter,
 * with an optional title. The public showTutorial overloads all funnel into the private
 * constructor, which inflates the layout, stretches the window, applies the background, and wires
 * the pager and both buttons to dismiss. The title and page indicator colour are applied to the
 * dialog after show() has been called. PhotoViewerAdapter reads the caller's drawables once,
 * inside the constructor, so the adapter field must already be assigned when setAdapter runs.
 */
package com.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.R;
import com.common.widget.photoviewer.PhotoViewer;

/**
 * This custom class makes it so that our tutorial can be called on from
 * various parts within the app.
 * 
 */
public class TutorialDialog extends Dialog {
	
	private FrameLayout tutorialLayout;
	private TextView tutorialTitle;
	private PhotoViewer photoViewer;
	private Button dismissButton;
	private Button closeButton;
	/**
	 * Read by PhotoViewerAdapter's constructor through getDrawables(), so it is assigned before
	 * the pager adapter is created.
	 */
	private TutorialAdapter adapter;

	public enum BackgroundOption {
		BLACK,
		TRANSPARENT_BLACK,
		WHITE,
		TRANSPARENT_WHITE,
	}
	
	/**
	 * In order to set up the tutorial adapter, someone else calling us from
	 * the outside must give us an adapter to use within the dialog.
	 * 
	 */
	public interface TutorialAdapter {
		/**
		 * Get drawables that will be used for tutorial images.
		 * @return Drawables that will be used for tutorial images.
		 */
		public Drawable[] getDrawables();
	}
		
	/**
	 * This is called so that our constructor knows about the background
	 * options available to us.
	 * 
	 */
	
	private TutorialDialog(Context context, BackgroundOption backgroundOption, TutorialAdapter adapter, Integer pageIndicatorColor) {
		super(context, R.style.TutorialDialogStyle);
		setContentView(R.layout.dialog_tutorial);
		this.adapter = adapter;
		Window window = getWindow();
		// A fully transparent window background means only tutorialLayout's colour shows behind
		// the pages.
		window.setBackgroundDrawable(new ColorDrawable(0));
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copying the current attributes first keeps every window setting except width and height,
		// which are then forced to fill the screen.
		lp.copyFrom(window.getAttributes());
	    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
	    window.setAttributes(lp);
	    tutorialLayout = (FrameLayout)findViewById(R.id.tutorial_layout);
	    // A null or unmatched option sets no colour, leaving whatever background the layout itself
	    // declares.
	    if (backgroundOption == BackgroundOption.BLACK) {
	    	tutorialLayout.setBackgroundColor(Color.BLACK);
	    } else if (backgroundOption == BackgroundOption.TRANSPARENT_BLACK) {
	    	// Alpha 200 of 255 gives black at about 78% opacity.
	    	tutorialLayout.setBackgroundColor(Color.argb(200, 0, 0, 0));
	    } else if (backgroundOption == BackgroundOption.WHITE) {
	    	tutorialLayout.setBackgroundColor(Color.WHITE);
	    } else if (backgroundOption == BackgroundOption.TRANSPARENT_WHITE) {
	    	// Alpha 175 of 255 gives white at about 69% opacity.
	    	tutorialLayout.setBackgroundColor(Color.argb(175, 255, 255, 255));
	    }
	    tutorialTitle = (TextView)findViewById(R.id.tutorial_title);
	    photoViewer = (PhotoViewer)findViewById(R.id.photo_viewer_pager);
		photoViewer.setPagerIndicatorVisibility(View.VISIBLE);
		// The public overloads always pass null here, so the viewer keeps its default fill until
		// the five-argument overload sets one.
		if (pageIndicatorColor != null) {
			photoViewer.setPageIndicatorFillColor(pageIndicatorColor);
		}
	    // Building the adapter here calls getDrawables() immediately; a null adapter or null array
	    // throws during construction.
	    photoViewer.setAdapter(new PhotoViewerAdapter());
	    dismissButton = (Button)findViewById(R.id.tutorial_dismiss);
	    dismissButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}});
	    closeButton = (Button)findViewById(R.id.tutorial_close);
	    closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}});
	}
	
	public static TutorialDialog showTutorial(Context context, BackgroundOption backgroundOption, TutorialAdapter adapter) {
		TutorialDialog tutorialDialog;
		tutorialDialog = new TutorialDialog(context, backgroundOption, adapter, null);
		tutorialDialog.show();
		return tutorialDialog;
	}
	
	/**
	 * The title text colour follows the background: white for BLACK and TRANSPARENT_BLACK, black
	 * for every other option, including null.
	 */
	public static TutorialDialog showTutorial(Context context, BackgroundOption backgroundOption, String tutorialTitle, Integer pageIndicatorFillColor, TutorialAdapter adapter) {
		TutorialDialog tutorialDialog;
		tutorialDialog = showTutorial(context, backgroundOption, adapter);
		// With a null title the title view keeps its layout visibility and text.
		if (tutorialTitle != null) {
			tutorialDialog.tutorialTitle.setVisibility(View.VISIBLE);
			if (backgroundOption == BackgroundOption.BLACK || backgroundOption == BackgroundOption.TRANSPARENT_BLACK) {
				tutorialDialog.tutorialTitle.setTextColor(Color.WHITE);
			} else {
				tutorialDialog.tutorialTitle.setTextColor(Color.BLACK);
			}
			tutorialDialog.tutorialTitle.setText(tutorialTitle);
		}
		if (pageIndicatorFillColor != null) {
			tutorialDialog.photoViewer.setPageIndicatorFillColor(pageIndicatorFillColor);
		}
		return tutorialDialog;
	}
	
	public static TutorialDialog showTutorial(Context context, BackgroundOption backgroundOption, String tutorialTitle, TutorialAdapter adapter) {
		return showTutorial(context, backgroundOption, tutorialTitle, null, adapter);
	}
	
	public static TutorialDialog showTutorial(Context context, BackgroundOption backgroundOption, Integer pageIndicatorFillColor, TutorialAdapter adapter) {
		return showTutorial(context, backgroundOption, null, pageIndicatorFillColor, adapter);
	}
	
	/**
	 * Inner class for managing custom adapter for dialog tutorial
	 * 
	 */
	private class PhotoViewerAdapter extends PagerAdapter {
		private Drawable[] drawables;
		private int count;
		
		public PhotoViewerAdapter() {
			this.drawables = adapter.getDrawables();
			// The page count is fixed from the array length when the adapter is built.
			this.count = drawables.length;
		}
		
		@Override
		public int getCount() {
			return count;
		}
		
		public Drawable getItem(int position) {
			return drawables[position];
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a fresh ImageView that serves as both the view and the page key;
			// isViewFromObject matches by identity and destroyItem removes that same view.
			ImageView iv = new ImageView(container.getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			// Adds 10 pixels of horizontal padding so neighbouring images do not touch while
			// swiping.
			iv.setPadding(10, 0, 10, 0);
			iv.setLayoutParams(lp);
			iv.setImageDrawable(getItem(position));
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View)view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View)object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so on restore the pages are rebuilt from the drawables
			// array.
			return null;
		}

		@Override
		public void startUpdate(ViewGroup container) {
			// Just delegates to PagerAdapter.
			super.startUpdate(container);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}
	}
	
}
