/*
 * Emoji keyboard panel that inflates a layout holding a three-page ViewPager, page indicator dots
 * and a send button, and reports taps through IFaceInputCallback. Each page is a GridView of up to
 * 20 faces from FaceMapValues.expressionImgs, followed by a backspace cell. A page's grid adapter
 * is built the first time that page is selected. A page change moves the focused dot and updates
 * curFacePageIndex. The grid click handler reads that index to turn a cell position into a global
 * face index.
 */
package com.daldania.xunle.view.chatedit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldania.xunle.R;
import com.daldania.xunle.view.chatedit.face.FaceMapValues;

import java.util.ArrayList;

/**
 * Emoji表情控件
 */
public class FaceInputViewer extends LinearLayout{
	
	
	public interface IFaceInputCallback {
		
		public void onSendButtonClick();
		
		public void onFaceSelected(SpannableString faceString);
		
		public void onBackSpaceClick();
		
	}
	
	private Context context;
	
	/**
	 * May be null; the click handlers check it before use, and addFaceToEditText is only reached
	 * after that check.
	 */
	private IFaceInputCallback faceInputCallback;
	
	
	public void setFaceInputCallback(IFaceInputCallback faceInputCallback) {
		this.faceInputCallback = faceInputCallback;
	}

	
	public FaceInputViewer(Context context) {
		super(context);
		initFaceInputViewer(context);
	}

	public FaceInputViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFaceInputViewer(context);
	}
	

	/**
	 * The layout must be inflated into this view first, because initView finds its children by id.
	 * initView must run before initFaceViewPage, which uses the pager and the indicator dots it
	 * looks up.
	 */
	private void initFaceInputViewer(Context context) {
		this.context = context;
		
		LayoutInflater lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lInflater.inflate(R.layout.chat_face_input_view, this);
		
		initView();
		initFaceViewPage();
	}
	
	
	// UI部分 
	
	private ViewPager faceViewPager;	
	
	private ImageButton sendButton;
	
	private ArrayList<GridView> faceGridViews;
	
	
	private void initView() {
		
		faceViewPager = (ViewPager)findViewById(R.id.faceViewPager);
		sendButton = (ImageButton)findViewById(R.id.sendButton);
		
		// The three dots match the three grids and are indexed by page number.
		focusedImageViews = new ArrayList<ImageView>();
		focusedImageViews.add((ImageView)findViewById(R.id.page0FocusedImageView));
		focusedImageViews.add((ImageView)findViewById(R.id.page1FocusedImageView));
		focusedImageViews.add((ImageView)findViewById(R.id.page2FocusedImageView));
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (faceInputCallback != null) { faceInputCallback.onSendButtonClick(); }
			}
			
		});
		
		// Asks the input method to hide the soft keyboard when the panel is built.
		showKeyBoard(false);
	}
	
	
	/**
	 * Also the position of the backspace cell on a full page, because that cell is appended after
	 * 20 faces.
	 */
	private static int FACECOUNTPERPAGE = 20;
	
	/**
	 * Page currently shown, starting at 0; switchFaceFocuseImage keeps it in step with the pager.
	 */
	private int curFacePageIndex;
	
	private void initFaceViewPage() {
		
		faceGridViews = new ArrayList<GridView>();
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent; the pager attaches each grid in instantiateItem and detaches it
		// in destroyItem.
		GridView tempGridView1 = (GridView)inflater.inflate(R.layout.chat_face_gridview, null);		
		// A transparent selector stops a tapped cell from being highlighted.
		tempGridView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		faceGridViews.add(tempGridView1);
		

		GridView tempGridView2 = (GridView)inflater.inflate(R.layout.chat_face_gridview, null);		
		tempGridView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		faceGridViews.add(tempGridView2);
		
		
		GridView tempGridView3 = (GridView)inflater.inflate(R.layout.chat_face_gridview, null);		
		tempGridView3.setSelector(new ColorDrawable(Color.TRANSPARENT));
		faceGridViews.add(tempGridView3);
		
		curFacePageIndex = 0;
		
		// Only page 0 gets its data now; other pages are filled when onPageSelected first reaches
		// them.
		initFaceGridView(curFacePageIndex);
		
		PagerAdapter pagerAdapter = new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// An identity check is enough because instantiateItem returns the same GridView it
				// added.
				return arg0 == arg1;
			}
			
			@Override
			public int getCount() {
				return faceGridViews.size();
			}
			
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager)container).removeView(faceGridViews.get(position));
			}
			
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager)container).addView(faceGridViews.get(position));
				return faceGridViews.get(position);
			}
			
		};
		
		faceViewPager.setAdapter(pagerAdapter);
		
		faceViewPager.setOnPageChangeListener(new  ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				System.out.println("\u04b3\ufffd\ufffd\ufffd\ufffd\ufffd" + arg0);
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				System.out.println("\ufffd\ufffd\u04b3\ufffd\ufffd" + arg0);
				
			}

			@Override
			public void onPageSelected(int arg0) {
				// Runs before initFaceGridView so curFacePageIndex already names the new page when
				// its cells are tapped.
				switchFaceFocuseImage(arg0);
				initFaceGridView(arg0);
			}
		});
	}
	
	private void initFaceGridView(int index){
		// A null adapter marks a page not yet built, so each grid is filled at most once.
		if(faceGridViews.get(index).getAdapter() == null){
			
			ArrayList<Integer> faceDataList = new ArrayList<Integer>();
			// For index 1 this gives faces 20 to 39. The end is clamped to the array length, so
			// the last page may hold fewer than 20 faces.
			int endIndex = FACECOUNTPERPAGE * (index + 1);
			if (endIndex > FaceMapValues.expressionImgs.length) {
				endIndex = FaceMapValues.expressionImgs.length;
			}
			for (int i = FACECOUNTPERPAGE * index; i < endIndex; i++) {
				faceDataList.add(FaceMapValues.expressionImgs[i]);
			}
			// Backspace is always the last cell, right after that page's faces.
			faceDataList.add(R.drawable.chat_backspace_btn);
			faceGridViews.get(index).setAdapter(new FaceGridAdapter(context, faceDataList));
			faceGridViews.get(index).setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if (faceInputCallback != null) {
					    // On a full page, position 20 is backspace. On a shorter last page the
					    // backspace cell falls through to addFaceToEditText. For example, with 45
					    // faces, page 2 shows faces 40 to 44 and backspace at position 5. The
					    // index is 2*20+5=45, which is not below 45, so onBackSpaceClick fires.
					    if (arg2 != FACECOUNTPERPAGE) {
					    	// The index comes from curFacePageIndex, not the grid's own page
					    	// number. This inner index shadows the method parameter.
					    	int index = curFacePageIndex * FACECOUNTPERPAGE + arg2;
					        addFaceToEditText(index);
					    } else {
					    	faceInputCallback.onBackSpaceClick();
					    }
					}
				}
			});
		}
	}
	
	private void addFaceToEditText(int index){
		if(index < FaceMapValues.expressionImgs.length){
			ImageSpan spanImg = new ImageSpan(context, FaceMapValues.expressionImgs[index]);
			String faceName = FaceMapValues.expressionImgNames[index];
	        SpannableString spannableString = new SpannableString(faceName);
	        // The span covers the whole name, so the text shows as the image while the underlying
	        // characters remain the face name.
	        spannableString.setSpan(spanImg, 0, faceName.length(),
	                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        
	        faceInputCallback.onFaceSelected(spannableString);
		}else{
			faceInputCallback.onBackSpaceClick();
		}
	}
	
	//底部焦点的处理
	private ArrayList<ImageView> focusedImageViews;
	
	private void switchFaceFocuseImage(int fromIndex){

		// Clears the old page's dot before curFacePageIndex is overwritten.
		focusedImageViews.get(curFacePageIndex).setImageResource(R.drawable.chat_page_unfocused);

		curFacePageIndex = fromIndex;
		focusedImageViews.get(curFacePageIndex).setImageResource(R.drawable.chat_page_focused);
	}
	
	
	/**
	 * SHOW_FORCED is used when showing, HIDE_NOT_ALWAYS when hiding; this class only calls it with
	 * false.
	 */
	private void showKeyBoard(boolean isShow) {
		InputMethodManager inputMethodManager =(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isShow) {
			
			inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_FORCED);
		}
		else {
			inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
}
