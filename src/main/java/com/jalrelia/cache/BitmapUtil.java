/*
 * Decodes an image file at reduced size and writes a Bitmap back to disk. decodeSampledBitmap
 * first reads only the image bounds. It then asks calculateInSampleSize for a subsample factor
 * based on those bounds and the target size, and decodes the pixels with that factor. getTempDir
 * and saveBitmap stand alone and share no state.
 */
package com.jalrelia.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtil {
    /**
     * 计算缩放比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// The factor stays 1 unless a side exceeds its target, and the smaller rounded ratio wins.
		// Example: a 4000 wide by 3000 high image against a 1000 by 1000 target gives width ratio
		// 4 and height ratio 3, so the result is 3. A 3000 by 500 image gives 3 and round(0.5)=1,
		// so the result is 1.
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = Math.min(heightRatio, widthRatio);
		}
		return inSampleSize;
        }    

    /**
     * 通过传入的图片路径，按目标尺寸采样解码，得到符合标准的bitmap
     */
    public static Bitmap decodeSampledBitmap(String src,
		int dstWidth,
		int dstHeight) {
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // This bounds-only pass fills outWidth and outHeight without allocating pixels, so the
	    // factor is known before any pixel memory is spent.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(src, options);
	
	    //计算缩放比例
	    options.inSampleSize = calculateInSampleSize(options, dstWidth, dstHeight);
	    // The flag must be cleared here, or the second decode would again return only bounds and
	    // no bitmap.
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeFile(src, options);
        }

    /**
     * 获取图片保存位置
     */
    public static File getTempDir() {
        // The folder sits under the shared public Pictures directory and is created the first time
        // it is missing.
        File dir = new File(Environment.getExternalStoragePublicDirectory(
          Environment.DIRECTORY_PICTURES), "applong_temp");
        if (!dir.exists()) {
          dir.mkdirs();
        }
        return dir;
    }

    /**
     * 保存位图
     */
    public static boolean saveBitmap(String src, Bitmap bitmap) {
        if (src == null || src.lastIndexOf(".") < 0) {
            return false;
        }
        // The suffix is everything from the last dot and is matched by substring and case. "a.jpg"
        // and "a.pngx" pass, while "a.JPG" and "a.jpeg" do not.
        String suffix = src
                .substring(src.lastIndexOf("."), src.length());
          if (suffix.contains("jpg") || suffix.contains("png")
                  || suffix.contains("gif")) {
            File f = new File(src);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
              // Output is JPEG at quality 30 whatever the suffix says; saved is the result
              // compress itself reports.
              boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
              fos.flush();
              fos.flush();
              return saved;
            } catch (Exception e) {
              e.printStackTrace();
            } finally {
              // The stream is closed on both success and failure. The return takes effect
              // after this runs.
              if (fos != null) {
                try {
                  fos.close();
                } catch (IOException e) {
                  e.printStackTrace();
                }
              }
            }
        }
        // Returns false for a null path, a path without a suffix, any other suffix, or a failed write.
        return false;
    }
}
