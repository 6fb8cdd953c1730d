/*
 * List view with a pull-down refresh header and a tap-to-load footer. The header is measured once
 * and hidden by a negative top padding equal to its height. onTouchEvent tracks raw finger Y while
 * onScroll reports the list at its top, moving the header through NONE, PULLING and
 * RELEASE_TO_REFRESH. A release in RELEASE_TO_REFRESH switches to REFRESHING and calls the
 * listener's onPositive; the caller then calls resetHeader. A footer tap calls onNegative only
 * from FOOTER_LOADED, and hideFooter makes it tappable again.
 */
package com.jalrelia.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltenor.bbs.BbsApplication;
import com.zaltenor.bbs.R;

/**
 * Description:refresh command will be triggered by detecting scrolling action on screen, 
 * change list contents, additional footer component for paginating
 **/
public class RefreshListView extends ListView implements View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Header states, changed only through setHeaderState, which ignores any other value.
	 */
	private static final int NONE = 0;
	private static final int REFRESHING = 1;
	private static final int PULLING = 3;
	private static final int RELEASE_TO_REFRESH = 4;
	/**
	 * Milliseconds for each half-turn of the arrow.
	 */
	private static final int FLIP_ANIMATION_DURATION = 250;
	/**
	 * FOOTER_NONE shows the same views as FOOTER_LOADED, but onClick starts a load only from
	 * FOOTER_LOADED.
	 */
	private static final int FOOTER_LOADED = 0;
	private static final int FOOTER_LOADING = 1;
	private static final int FOOTER_NONE = 2;
	/**
	 * Drags move the header only after enableOverScroll has set this to true.
	 */
	private boolean overScrollEnabled = false;
	private LayoutInflater inflater;
	private View headerView;
	private ImageView headerArrow;
	private ProgressBar headerProgress;
	private TextView headerText;
	private TextView headerTimeText;
	private View footerView;
	private View footerProgress;
	private TextView footerText;
	private Context context;

	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;
	/**
	 * firstVisibleItem starts at -1, so no drag can begin until onScroll has reported position 0.
	 */
	private int headerState, footerState, headerHeight, startY, currentY, firstVisibleItem = -1;
	/**
	 * When passTouchEvents is false, onTouchEvent stops forwarding to ListView, so the list does
	 * not scroll while the header collapses. It is reset on finger up or cancel.
	 */
	private boolean dragging = false, flipped = false, passTouchEvents = true;
	
	private boolean pullEnabled = true;
	private int sdkVersion = 0;
	private DialogActionListener refreshListener;
	
	public RefreshListView(Context context) {
		super(context);
		this.context = context;
		initViews(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews(context);
	}

	private void initViews(Context context) {
		// Compared with 8 below because setOverScrollMode exists only from API level 9.
		sdkVersion = ((BbsApplication)context.getApplicationContext()).getSettingsStore().getSdkVersion();
		inflater = LayoutInflater.from(getContext());
		// Both flips rotate about the arrow's center. fillAfter keeps the arrow at its end angle
		// until clearAnimation runs.
		flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(FLIP_ANIMATION_DURATION);
		flipUpAnimation.setFillAfter(true);

		flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(FLIP_ANIMATION_DURATION);
		flipDownAnimation.setFillAfter(true);

		headerView = inflater.inflate(R.layout.refresh_header, null);
		headerArrow = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		headerArrow.setMinimumWidth(60);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		headerTimeText = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
		headerTimeText.setText(R.string.header_first);

		// The header is measured by hand before any layout pass, because its height is needed
		// right away to hide it.
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int height = lp.height;
		int childHeightSpec;
		// A positive layout height is measured exactly. Otherwise the height is unconstrained, so
		// the header takes its natural height.
		if (height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		headerView.measure(childWidthSpec, childHeightSpec);
		this.headerHeight = headerView.getMeasuredHeight();
		// The header is added as not selectable, so list selection skips it.
		addHeaderView(headerView, null, false);
		// With a 120px header, a top padding of -120 pushes all of its content above the list's
		// top edge.
		headerView.setPadding(0, -this.headerHeight, 0, 0);
		
		if(overScrollEnabled && sdkVersion>8){
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
		footerView = inflater.inflate(R.layout.refresh_footer, null);
		footerText = (TextView) footerView.findViewById(R.id.load_more_text);
		footerProgress = footerView.findViewById(R.id.load_more_progress);
		// Footer taps go to onClick, which gates loading on the footer state.
		footerView.setOnClickListener(this);
		addFooterView(footerView);
		// Registering itself keeps firstVisibleItem current. Another setOnScrollListener call
		// would replace this listener, and drags could then no longer start.
		setOnScrollListener(this);
	}
	
	public final void enableOverScroll(){
		if(sdkVersion>8){
			setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
		}
		overScrollEnabled = true;
	}

	public final void setRefreshListener(DialogActionListener listener) {		
		refreshListener = listener;
	}
	
	public final void setUpdateTime(String time)
	{
		// The time is appended directly after the header_first string.
		headerTimeText.setText(context.getResources().getString(R.string.header_first) + time);
	}
	
	public final void resetHeader()
	{
		// Same hiding padding as set in initViews.
		headerView.setPadding(0, headerHeight * -1, 0, 0);
		setHeaderState(NONE);
	}
	
	public final void hideFooter(){
		setFooterState(FOOTER_LOADED);
	}
	
	public final View getFooterView()
	{
		return footerView;
	}
	
	public final void disablePull()
	{
		pullEnabled = false;
	}
	
	/**
	 * Shows the refreshing header for a refresh started in code. Unlike a pull release, this does
	 * not call the listener.
	 */
	public final void setHeaderRefreshing(){
		headerView.setPadding(0,0,0,0);
		setHeaderState(REFRESHING);
	}
	
	@Override
	public void onClick(View v) {
		if (refreshListener != null) {                  
			// The guard stops repeated taps from calling onNegative again while loading. The
			// caller must call hideFooter to allow the next load.
			if(footerState == FOOTER_LOADED){
				setFooterState(FOOTER_LOADING);
				refreshListener.onNegative();
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		{
			// A drag starts only when the list is at its top. startY is a raw screen coordinate,
			// so it is not affected by the list's own position.
			if (!dragging && firstVisibleItem == 0) {
				startY = (int) event.getRawY(); 
				dragging = true;
			}
			
			//not catch click event when user click right part of screen
			if(!pullEnabled && event.getRawX() > (getWidth()*0.8F))
				return false;                              
			
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		{
			// Drag bookkeeping is reset on every release, so the next gesture starts fresh.
			dragging = false;
			passTouchEvents = true;
			flipped = false;
			// Releasing past the threshold starts a refresh. Releasing while still PULLING slides
			// the header back out of view.
			switch (headerState) {
				case RELEASE_TO_REFRESH:
					headerView.setPadding(0, 0, 0, 0);
					setHeaderState(REFRESHING);
					if(refreshListener != null)
						refreshListener.onPositive();
					break;
				case PULLING:
					headerView.setPadding(0, headerHeight * -1, 0, 0);
					setHeaderState(NONE);
				default:break;
			}
			
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			currentY = (int) event.getRawY();
			if (!dragging && firstVisibleItem == 0) {
				startY = (int) event.getRawY();
				dragging = true;
			}
			if (dragging && headerState != REFRESHING && overScrollEnabled) {
				// Finger travel is halved. With a 120px header, a 300px pull gives distance 150
				// and top padding 30, and since 150 > 120 the state becomes RELEASE_TO_REFRESH.
				int distance = (currentY - startY) / 2;
				switch (headerState) {
				case PULLING:
					// Keeps the list pinned at its first row while the header grows.
					setSelection(0);
					headerView.setPadding(0, distance - headerHeight, 0, 0);
					if (distance < 0) {
						// Once the finger moves above the start point, forwarding stops until the
						// finger lifts.
						passTouchEvents = false;
						setHeaderState(NONE);
					} else if (distance > headerHeight) {
						setHeaderState(RELEASE_TO_REFRESH);
					}
					break;
				case RELEASE_TO_REFRESH:
					setSelection(0);
					headerView.setPadding(0, distance - headerHeight, 0, 0);
					// Moving back into the range 0 to headerHeight sets flipped, so PULLING plays
					// the arrow's flip-down animation.
					if (distance >= 0 && distance <= headerHeight) {
						flipped = true;
						setHeaderState(PULLING); 
					} else if (distance < 0) {
						setHeaderState(NONE);
					}
					break;
				case NONE:
					if (distance > 0) {
						headerView.setPadding(0, distance - headerHeight, 0, 0);
						setHeaderState(PULLING);
					}
					break;
				default:break;
				}
			}
			break;
		}
		default:break;
		}
		
		// Unless suppressed, the event still reaches ListView for normal scrolling and clicks, and
		// its result is returned.
		if(passTouchEvents)
			handled = super.onTouchEvent(event);
		
		return handled;
	}
	
	/**
	 * NONE only restores the arrow image. Progress visibility and text are set on the next PULLING
	 * or RELEASE_TO_REFRESH.
	 */
	private void setHeaderState(int state) {
		switch (state) {
		case NONE:
			headerArrow.clearAnimation();
			headerArrow.setImageResource(R.drawable.ui_refresh_arrow);
			break;
		case REFRESHING:
			headerProgress.setVisibility(View.VISIBLE);
			headerArrow.clearAnimation();
			headerArrow.setVisibility(View.GONE);
			headerText.setText(R.string.refreshing);
			break;
		case PULLING:
			headerProgress.setVisibility(View.GONE);
			headerArrow.setVisibility(View.VISIBLE);
			headerText.setText(R.string.pull_to_refresh);
			headerArrow.clearAnimation();
			// flipped is cleared here so the flip-down plays only once per return from
			// RELEASE_TO_REFRESH.
			if(flipped){
				flipped = false;
				headerArrow.clearAnimation();
				headerArrow.startAnimation(flipDownAnimation);
			}
			break;
		case RELEASE_TO_REFRESH:
			headerProgress.setVisibility(View.GONE);
			headerArrow.setVisibility(View.VISIBLE);
			headerText.setText(R.string.release_to_refresh);
			headerArrow.clearAnimation();
			headerArrow.startAnimation(flipUpAnimation);
			break;
		default:
			return;
		}

		headerState = state;
	}
	
	/**
	 * Unlike setHeaderState, any value is stored, including ones with no matching case.
	 */
	private void setFooterState(int state){
		switch(state){
		case FOOTER_LOADED:
			footerProgress.setVisibility(View.GONE);
			footerText.setVisibility(View.VISIBLE);
			footerText.setText(R.string.more_to_refresh);
			break;
		case FOOTER_LOADING:
			footerProgress.setVisibility(View.VISIBLE);
			footerText.setVisibility(View.GONE);
			break;
		case FOOTER_NONE:
			footerProgress.setVisibility(View.GONE);
			footerText.setVisibility(View.VISIBLE);
			footerText.setText(R.string.more_to_refresh);
			break;
		default:
			break;
		}
		
		footerState = state;
	}

}
