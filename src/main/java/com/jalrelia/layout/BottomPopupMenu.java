/*
 * Builds and holds one bottom popup menu for the app, with its state kept in static fields shared
 * by every caller. getInstance and setActivity record the current activity. getPopupWindow
 * inflates a grid of menu items with that activity on its first call and reuses the window
 * afterwards. release drops the window so the next getPopupWindow call builds it again, using
 * whichever activity is current then. showTip does not use this class's window; it shows the
 * activity's own mPopupWindow.
 */
package com.jalrelia.layout;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.zaltenor.bbs.R;
import com.zaltenor.bbs.SuperActivity;

// 自定义弹出窗口
public class BottomPopupMenu {

	private static BottomPopupMenu instance = null; // 弹出窗口实例

	static SuperActivity activity = null; // 当前Activity
	static PopupWindow popupWindow = null;
	private static View popupView;
	private static GridView gridView;
	static MenuAdapter adapter;

	private static View.OnTouchListener touchListener = new PopupTouchListener();
	private static View.OnKeyListener keyListener = new PopupKeyListener();


	/**
	 * 获取实例
	 * 
	 * @param activity 当前Activity
	 * @return BottomPopupMenu实例
	 */	
	public static BottomPopupMenu getInstance(SuperActivity activity) {
		// The activity is replaced on every call, even when the singleton already exists. A window
		// that is already built keeps the activity it was inflated with.
		BottomPopupMenu.activity=activity;
		
		if (instance == null) {
			instance = new BottomPopupMenu();
		}
		return instance;
	}

	/**
	 * 释放弹出窗口
	 */ 
	public static void release() {
		// Only the window reference is cleared; the popup view, grid and adapter stay until the
		// next build replaces them.
		if (popupWindow != null) {
			popupWindow = null;
		}
	}	
	public static void setActivity (SuperActivity activity){
		BottomPopupMenu.activity=activity;
		}

	/**
	 * Opens the menu as a tip: a thread starred for the first time is found again under its
	 * favourites item.
	 */
	public static void showTip(SuperActivity activity) {
		setActivity(activity);
		// The popup is anchored to the first child of the activity's content root, at the bottom
		// edge with no offset. This needs the content view to be set and to have at least one
		// child.
		activity.mPopupWindow.showAtLocation(((ViewGroup) activity.findViewById(android.R.id.content))
				.getChildAt(0), Gravity.BOTTOM, 0, 0);
	}

	public final PopupWindow getPopupWindow() {
		// Lazy build: the window is created only when none exists, so touch and key listeners are
		// attached once per build.
		if (popupWindow == null) {
			popupView = LayoutInflater.from(activity)
					.inflate(R.layout.cell_bottom_pop_menu, null);
			gridView = (GridView) popupView.findViewById(R.id.bottom_popupmenu_gridview);
			adapter = new MenuAdapter(activity);
			gridView.setAdapter(adapter);

			// The window fills the parent's width, and its height wraps the grid's content.
			popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
			popupWindow.setAnimationStyle(R.style.PopupBottomAnimation);
			
			// 设置PopupWindow的背景
			popupWindow.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.bg_btm_menu));
			// Focusable window plus a focusable view in touch mode lets the key listener on
			// popupView receive key events while the menu is open.
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			// make it outside touchable to dismiss the popup window
			popupWindow.setOutsideTouchable(true);// 设置点击屏幕其它地方弹出框消失
			popupView.setFocusableInTouchMode(true); // 设置视图在触摸模式下可获取焦点
			popupWindow.setTouchInterceptor(touchListener); // 设置Touch监听器
			popupView.setOnKeyListener(keyListener); // 设置Key监听器
		}
		// Done on every call, outside the build block, so each call attaches a fresh click
		// listener bound to this instance.
		gridView.setOnItemClickListener(new MenuItemClickListener(this)); 
		return popupWindow;
	}

}
