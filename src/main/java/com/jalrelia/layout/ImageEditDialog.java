/*
 * Shows a bitmap in a dialog where the user can turn it by quarter turns, then save it or discard
 * it. The constructor only stores the bitmap, the path and the context. onCreate inflates the
 * layout, sends all four buttons to onClick and applies a first 90° turn. Each turn replaces the
 * held bitmap with a rotated copy and recycles the bitmap it replaced, including the one passed
 * in. Confirm writes the current bitmap to filePath; on success it calls addImageView on the
 * context, which must be a BbsReplyPlate. Confirm closes the dialog whether or not the save
 * succeeds.
 */
package com.jalrelia.layout;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltenor.bbs.BbsReplyPlate;
import com.zaltenor.bbs.R;
import com.jalrelia.cache.BitmapUtil;

public final class ImageEditDialog extends Dialog implements
		View.OnClickListener {
	private Bitmap bitmap;
	private String filePath;
	private Context context;

	private Button cancelButton;
	private Button confirmButton;
	private ImageView imageView;
	private Button rotateLeftButton;
	private Button rotateRightButton;
	
	public ImageEditDialog(Context context, Bitmap bitmap, String filePath) {
		super(context, R.style.ImageEditDialog);
		this.context = context;
		this.bitmap = bitmap;
		this.filePath = filePath;
	}

	/**
	 * Rotates about the bitmap's centre into a new filtered bitmap. If createBitmap throws, the
	 * old bitmap stays held and shown. A null bitmap makes every turn a no-op.
	 */
	private void rotate(float angle) {
		if (bitmap == null)
			return;
		Matrix matrix = new Matrix();
		try {
			matrix.setRotate(angle, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			bitmap = rotated;
			imageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			;
		}
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_cancel_button:
			cancel();
			break;
		case R.id.dialog_confirm_button:
			// The cast means the dialog must be created from a BbsReplyPlate. When the save fails,
			// a toast reports the error instead.
			if (BitmapUtil.saveBitmap(filePath, bitmap)){
				((BbsReplyPlate) this.context).addImageView();
			}else{
				Toast.makeText(context, R.string.image_add_error, Toast.LENGTH_SHORT).show();
			}
			cancel();
			break;
		case R.id.rotate_left_button:
			rotate(-90f);
			break;
		case R.id.rotate_right_button:
			rotate(90f);
			break;
		default:
			break;
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_image_edit);
		// A touch outside the dialog does not close it.
		setCanceledOnTouchOutside(false);
		imageView = (ImageView) findViewById(R.id.dialog_imagebutton);
		rotateLeftButton = (Button) findViewById(R.id.rotate_left_button);
		rotateRightButton = (Button) findViewById(R.id.rotate_right_button);
		cancelButton = (Button) findViewById(R.id.dialog_cancel_button);
		confirmButton = (Button) findViewById(R.id.dialog_confirm_button);
		rotateLeftButton.setOnClickListener(this);
		rotateRightButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// This first turn has to come after imageView is looked up, because rotate sets the image
		// on it.
		rotate(90);
	}
}
