/*
 * An activity that writes either a new forum thread or a reply to an existing thread, depending on
 * the "type" intent extra. onCreate reads the forum, thread and form-hash values from the intent,
 * and for new threads it also reads category data from app.tempCache. It then binds the views and
 * wires the back and post buttons. submitThread or submitReply checks the text fields and hands a
 * parameter set to getListsData, and doComplete passes the outcome to the handler. Picked or
 * captured photos go through onActivityResult into an ImageEditDialog, and addImageView shows a
 * thumbnail and records the path in imagePaths, which is sent with each post.
 */
package com.zaltenor.bbs;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.BitmapUtil;
import com.jalrelia.cache.RequestParams;
import com.jalrelia.layout.EnhancedButton;
import com.jalrelia.layout.EnhancedEditText;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;
import com.jalrelia.layout.ImageEditDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BbsReplyPlate extends AbsNetworkActivity {
	/**
	 * Holds the path of the latest captured or picked image. createImageFile and onActivityResult
	 * overwrite it and addImageView reads it, so it must be set before addImageView runs.
	 */
	String imagePath;
	/**
	 * needTypeId starts as "0", but for new threads onCreate replaces it with the value from
	 * tempCache, which can be null when that key is absent.
	 */
	String forumId, formHash, threadId, needTypeId = "0";
	String cachedHashTime = "";
	private String title;
	private LinearLayout categoryLayout;
	private Spinner categorySpinner;
	private EnhancedRelativeLayout headerLayout;
	private EnhancedTextView titleText, postText;
	private EnhancedButton backButton;
	EnhancedEditText mSubject, mMessage;
	LinearLayout attachContainer;
	ArrayAdapter categoryAdapter;
	// 板块种类
	public final int TYPE_CATEGORY = 0, TYPE_REPLY = 1;
	/**
	 * Chooses the submit path and whether the category row is shown; a missing "type" extra means
	 * a new thread.
	 */
	int plateType = TYPE_CATEGORY;
	public final int NO_ID = -1;
	private final String NO_VALUE = "-1";
	/**
	 * "-1" marks the placeholder row, which means no category has been chosen; submitThread
	 * refuses to post with it while a category adapter exists.
	 */
	String selectedCategoryId = NO_VALUE;
	/**
	 * categoryIds and categoryNames are parallel arrays with the placeholder at index 0. Entries
	 * skipped for a null id or name leave trailing nulls: three categories, one of them unnamed,
	 * give length 4 with slot 3 null.
	 */
	String[] categoryIds;
	String[] categoryNames;
	private Handler handler = new ReplyResultHandler(this);
	private AdapterView.OnItemSelectedListener categorySelectedListener = new SpinnerSelectionListener(
			this);
	/**
	 * Attachment paths in the order they were added; both submit methods send the whole list.
	 */
	ArrayList imagePaths = new ArrayList<String>();

	/**
	 * 发表新主题
	 */
	static void submitThread(BbsReplyPlate plate) {
		// Checks run in order (subject, then message, then category), and the first failing check
		// shows its toast and sends nothing.
		String subject = plate.mSubject.getText().toString().trim();
		String message = plate.mMessage.getText().toString().trim();
		if (subject != null && !subject.equals("")) {
			if (message != null && !message.equals("")) {
				// A category is required only when an adapter was built, that is, when categories
				// came through tempCache; otherwise "-1" is sent unchanged.
				if ("-1".equals(plate.selectedCategoryId)
						&& plate.categoryAdapter != null) {
					Toast.makeText(plate, R.string.bbs_reply_category_empty,
							Toast.LENGTH_SHORT).show();
				} else {
					String content = message
							+ "\n\n "
							+ plate.getResources().getString(
									R.string.bbs_reply_signature);
					// Threads pass "11" and cachedHashTime (read from tempCache), while replies
					// pass "12" and hashtime from the intent; both use action 9.
					plate.getListsData(plate.ACTION_REPLY, 1, RequestParams.getInstance()
							.postThreadParams("11", plate.forumId, null,
									plate.selectedCategoryId, plate.formHash,
									subject, content, "" + plate.needTypeId,
									plate.cachedHashTime, plate.imagePaths));
				}
			} else {
				Toast.makeText(plate, R.string.bbs_reply_content_empty,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(plate, R.string.bbs_reply_title_empty,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 回复主题
	 */
	static void submitReply(BbsReplyPlate plate) {
		// A reply needs only a message; it sends an empty subject and no category or type id.
		String message = plate.mMessage.getText().toString().trim();
		if (message != null && !message.equals("")) {
			String content = message
					+ "\n\n\n\n"
					+ plate.getResources().getString(
							R.string.bbs_reply_signature);
			plate.getListsData(plate.ACTION_REPLY, 1, RequestParams.getInstance()
					.postThreadParams("12", plate.forumId, plate.threadId,
							null, plate.formHash, "", content, null,
							plate.hashtime, plate.imagePaths));
		} else {
			Toast.makeText(plate, R.string.bbs_reply_content_empty,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 创建拍照保存的图片文件
	 */
	static File createImageFile(BbsReplyPlate plate) throws IOException {
		// The name is built from the current time to the second, so two captures in the same
		// second get the same file name.
		String imageName = "applong_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
				+ ".jpg";
		File file = new File(BitmapUtil.getTempDir(), imageName);
		// The camera branch of onActivityResult reads this field instead of the result intent, so
		// the path must be stored before the camera starts.
		plate.imagePath = file.getAbsolutePath();
		return file;
	}

	@Override
	protected void changeNightMode(boolean isNightMode) {
		// Both branches below reassign the colour, so this initial value is never the one applied.
		int color = getResources().getColor(R.color.btn_text_day);
		if (isNightMode) {
			color = getResources().getColor(R.color.bg_listitem_center_night);
			getWindow().setBackgroundDrawableResource(R.drawable.bg);

		} else {
			color = getResources().getColor(R.color.btn_text_day);
			getWindow().setBackgroundDrawableResource(R.color.bg_listitem_center_day);

		}
		mSubject.setTextColor(color);
		mMessage.setTextColor(color);
		// 全局
		titleText.applyStyle(isNightMode, 2);
		headerLayout.applyTheme(isNightMode, 12);
		backButton.applyTheme(isNightMode, 16);
		// Makes the spinner rebuild its rows so they are drawn in the new mode.
		if (categoryAdapter != null)
			categoryAdapter.notifyDataSetChanged();
	}

	@Override
	protected void changeTypeface() {
		titleText.applyFont();
		postText.applyFont();
		mSubject.applyFont();
		mMessage.applyFont();
	}

	@Override
	protected void doComplete(int requestCode, String responseCode, Object result) {
		// A "0" result closes the editor; any other keeps it open with its text.
		if ("0".equals(responseCode)) {
			Message message = new Message();
			message.what = 0;
			handler.sendMessage(message);
		} else
			handler.sendEmptyMessage(-1);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		ContentResolver resolver = getContentResolver();
		// 照相
		int CAMERA_WITH_DATE = 1;
		// 得到图片的全路径
		if (requestCode == 0) {
			if (resultCode == RESULT_OK && intent != null) {
				try {
					Uri originalUri = intent.getData();
					// The whole image is copied into memory in 1 KB chunks before it is decoded.
					InputStream is = resolver.openInputStream(Uri
							.parse(originalUri.toString()));
					byte[] buff = new byte[1024];
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					int len = 0;
					while ((len = is.read(buff)) != -1)
						os.write(buff, 0, len);
					byte[] datas = os.toByteArray();
					os.close();
					is.close();
					if (datas == null) {
						Toast.makeText(this, R.string.edit_blog_file_wrong,
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Two-pass decode: the first pass reads only the dimensions, and the second
					// uses a sample size aimed at 480x800 so large photos don't exhaust memory.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(datas, 0, datas.length,
							options);
					options.inSampleSize = BitmapUtil.calculateInSampleSize(
							options, 480, 800);
					options.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeByteArray(datas,
							0, datas.length, options);
					String imageName = "applong_"
							+ new SimpleDateFormat("yyyyMMdd_HHmmss")
									.format(new Date()) + ".jpg";
					// Only the target path is named here; no file is written, and the dialog
					// receives the bitmap and this path.
					imagePath = BitmapUtil.getTempDir() + "/" + imageName;
					ImageEditDialog dialog = new ImageEditDialog(this,
							bitmap, imagePath);
					dialog.show();
				} catch (Exception e) {
					Toast.makeText(this, R.string.edit_blog_file_wrong,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == CAMERA_WITH_DATE) {
			if (resultCode == RESULT_OK) {
				// The result intent is not read here because the camera writes to the file whose
				// path createImageFile stored.
				String path = imagePath;
				Intent scanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// The scan broadcast adds the new photo to the device's media store.
				scanIntent.setData(Uri.fromFile(new File(path)));
				this.sendBroadcast(scanIntent);
				Bitmap bitmap = BitmapUtil
						.decodeSampledBitmap(path, 480, 800);
				ImageEditDialog dlg = new ImageEditDialog(
						BbsReplyPlate.this, bitmap, path);
				dlg.show();
			} else {
				// When the capture is cancelled, any pre-created file is removed so no empty
				// photos build up in the temp directory.
				File imageFile = new File(imagePath);
				if (imageFile.exists())
					imageFile.delete();
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attach_photo_btn:
			// The picker opens only while imagePaths holds at most four entries; with five it
			// shows the limit toast instead.
			if (imagePaths.size() > 4) {
				// 如果上传附件超过4个
				Toast.makeText(this, R.string.bbs_reply_postfix_photo_max,
						Toast.LENGTH_SHORT).show();
				return;
			}
			String[] options = this.getResources().getStringArray(
					R.array.pick_photos);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.bbs_modify_file__for_type);
			// The listener receives the index of the chosen option from the pick_photos array.
			builder.setItems(options, new ImagePickerDialogListener(this));
			builder.create().show();
			break;
		default:
			break;

		}

	}

	/**
	 * 添加上传的图片Icon
	 */
	public final void addImageView() {
		String path = this.imagePath;
		LinearLayout container = this.attachContainer;
		// The 150-pixel thumbnail sits inside a 160-pixel frame, and the delete icon overlaps its
		// top-right corner.
		Bitmap thumbnail = BitmapUtil.decodeSampledBitmap(
				path, 150, 150);
		FrameLayout frame = new FrameLayout(
				getApplicationContext());
		ViewGroup.LayoutParams frameParams = new ViewGroup.LayoutParams(160, 160);
		frame.setLayoutParams(frameParams);
		ImageView imageView = new ImageView(
				getApplicationContext());
		ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(150, 150);
		imageView.setLayoutParams(imageParams);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageView delete = new ImageView(
				getApplicationContext());
		FrameLayout.LayoutParams deleteParams = new FrameLayout.LayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		deleteParams.gravity = Gravity.RIGHT | Gravity.TOP;
		delete.setLayoutParams(deleteParams);
		delete.setClickable(true);
		delete.setImageResource(R.drawable.delete_x);
		// The listener gets both the frame and the path, so it can remove the view and its list
		// entry together.
		delete.setOnClickListener(new AttachmentRemoveListener(this,
				frame, path));
		imageView.setImageBitmap(thumbnail);
		frame.addView(imageView);
		frame.addView(delete);
		// The path is recorded at the same time as its thumbnail appears, so the list and the
		// visible attachments stay in step.
		imagePaths.add(path);
		container.addView(frame);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_reply);
		Intent intent = getIntent();
		forumId = intent.getStringExtra("fid");
		threadId = intent.getStringExtra("tid");
		formHash = intent.getStringExtra("formhash");
		plateType = intent.getIntExtra("type", TYPE_CATEGORY);
		hashtime = intent.getStringExtra("hashtime");
		title = intent.getStringExtra("title");
		if (plateType == TYPE_CATEGORY) {
			// Categories, needTypeId and hashtime come through app.tempCache rather than the
			// intent; the three keys are removed only when categories were present.
			ArrayList<String[]> categories = (ArrayList<String[]>) app.tempCache
					.get("categories");
			needTypeId = (String) app.tempCache.get("needTypeId");
			cachedHashTime = (String) app.tempCache.get("hashtime");
			if (categories != null) {
				int size = categories.size();
				// One extra slot is reserved for the placeholder row at index 0.
				categoryIds = new String[size + 1];
				categoryNames = new String[size + 1];
				categoryIds[0] = "-1";
				categoryNames[0] = getResources().getString(
						R.string.bbs_category_single);
				app.tempCache.remove("categories");
				app.tempCache.remove("needTypeId");
				app.tempCache.remove("hashtime");
				// j advances only for complete entries, so skipped categories leave no gaps
				// between the filled slots.
				int j = 1;
				String[] category;
				for (int i = 0; i < size; i++) {
					category = categories.get(i);
					if ((category[0] != null) && (category[1] != null)) {
						categoryIds[j] = category[0];
						categoryNames[j] = category[1];
						j++;
					}
				}
			}
		}
		// 以下对view赋值
		headerLayout = (EnhancedRelativeLayout) findViewById(R.id.topLayout);
		titleText = (EnhancedTextView) findViewById(R.id.titleText);
		backButton = (EnhancedButton) findViewById(R.id.bbs_reply_back);
		postText = (EnhancedTextView) findViewById(R.id.post_text);
		mSubject = (EnhancedEditText) findViewById(R.id.bbs_reply_message_title);
		mMessage = (EnhancedEditText) findViewById(R.id.bbs_reply_message_content);
		categorySpinner = (Spinner) findViewById(R.id.bbs_reply_category);
		attachContainer = (LinearLayout) findViewById(R.id.bbs_reply_postfix_message_photo_container);
		if (plateType == TYPE_CATEGORY) {
			// The listener is attached even when no category names exist, in which case the
			// spinner has no adapter.
			categorySpinner.setOnItemSelectedListener(categorySelectedListener);
			if (categoryNames != null) {
				categoryAdapter = new ReplyTypeAdapter(this,
						this, categoryNames);
				categoryAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				categorySpinner.setAdapter(categoryAdapter);
			}
		} else if (plateType == TYPE_REPLY) {
			// Titles longer than eight characters become their first seven plus "...", so "Weekend
			// plans" (13 chars) becomes "Weekend..."; a title of exactly eight stays whole.
			if (title != null && title.length() > 8)
				title = title.substring(0, 7) + "...";
			else if (title == null)
				title = "";
			titleText.setText(getResources()
					.getString(R.string.bbs_reply_message_title) + title);
			categoryLayout = (LinearLayout) findViewById(R.id.category_ly);
			categoryLayout.setVisibility(View.GONE);
		}
		// The back button finishes the screen, and the post text starts the submit that fits
		// plateType.
		backButton.setOnClickListener(new FinishClickListener(this));
		postText.setOnClickListener(new ReplyActionClickListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Theme and font are applied again on every resume, so settings changed on another screen
		// show on return; this needs the views bound in onCreate.
		changeNightMode(AppHelper.isNightMode(this));
		changeTypeface();
		super.onResume();
	}
}
