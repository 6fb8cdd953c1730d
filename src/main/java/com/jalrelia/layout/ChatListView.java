/*
 * A ListView with a fixed header row that starts loading more content when tapped. The header is
 * inflated and measured in the constructor and added as a non-selectable header. A tap switches
 * the header to its loading layout and calls the registered ChangeCallback. The owner then calls
 * showHint to put the hint text back. Without a listener, taps change nothing.
 */
package com.jalrelia.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltenor.bbs.R;

/**
 * 自定义ListView，顶部带点击加载的头部
 */

public class ChatListView extends ListView implements View.OnClickListener {

	private LayoutInflater inflater;

	private View headerView; // 顶部布局文件
	private LinearLayout loadingLayout; // 刷新布局
	private TextView hintText; // 提示内容
	private ChangeCallback listener;

	public ChatListView(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		initHeaderView();
	}

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		initHeaderView();
	}

	/**
	 * Called from both constructors, so the header exists before any adapter is set.
	 */
	private void initHeaderView() {
		// 初始化顶部布局headerView
		headerView = inflater.inflate(R.layout.cell_chat_header, null);
		loadingLayout = (LinearLayout) headerView
				.findViewById(R.id.layout_load);
		hintText = (TextView) headerView.findViewById(R.id.txt_load);

		// 设置监听器
		headerView.setOnClickListener(this);

		// 让头布局控件在Y方向上具有尺寸
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		// A freshly inflated view with a null parent has no layout params, so defaults of full
		// width and wrapped height are used.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Width is measured against a parent spec of 0 (unspecified mode, size 0), which lets the
		// header report its own width.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int height = lp.height;
		// A positive fixed height is measured exactly. FILL_PARENT or WRAP_CONTENT (negative
		// values) falls back to an unspecified spec, so the header takes its natural height.
		if (height > 0) {
			int childHeightSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY);
			headerView.measure(childWidthSpec, childHeightSpec);
		} else {
			int childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
			headerView.measure(childWidthSpec, childHeightSpec);
		}

		// 将顶部布局加入到ListView中
		addHeaderView(headerView, null, false);
	}

	public final View getHeaderView() {
		return headerView;
	}
	
	public final void setListener(ChangeCallback trigger) {
		listener = trigger;
	}

	/**
	 * Undoes the state set by onClick. The owner is expected to call it once loading ends.
	 */
	public final void showHint() {
		loadingLayout.setVisibility(View.GONE);
		hintText.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View view) {
		// The visibility swap happens only when a listener exists, so the header never shows a
		// spinner that no one will clear.
		if (listener != null) {
			loadingLayout.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.GONE);
			listener.onTriggered();
		}
	}
}
