/*
 * Downloads one online skin archive in the background and unpacks it. doInBackground saves the
 * file under the skins directory using the last URL segment as its name, then unzips it into a
 * folder named after that file without its extension. Progress is published as a percentage, which
 * onProgressUpdate stores in the item's position for SkinListAdapter's progress bar. onPostExecute
 * records a finished download in the static map, clears the item's selected flag so the bar hides,
 * and removes the task from the activity's running-task map.
 */
package com.zaltenor.bbs;

import android.os.AsyncTask;

import com.jalrelia.cache.CacheManager;
import com.jalrelia.cache.ZipExtractor;
import com.jalrelia.model.ForumItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadSkinTask extends AsyncTask {
	ForumItem info;
	String url;
	final BbsSkins skins;

	public DownloadSkinTask(BbsSkins bbsSkins, String url, ForumItem forumItem) {
		this.skins = bbsSkins;
		this.url = url;
		this.info = forumItem;
	}

	/**
	 * Returns 1 after copying the whole body and -1 when the server reports no positive length or
	 * any step throws.
	 */
	private int downloadFile(String url, String outputPath) {
		try {
			URL fileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) fileUrl
					.openConnection();
			int downloaded = 0;
			int contentLength = conn.getContentLength();
			// The reported length is the divisor of the percentage below, so responses without a
			// positive length are not read at all.
			if (contentLength > 0) {
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(outputPath);
				byte[] buffer = new byte[4096];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					downloaded += len;
					fos.write(buffer, 0, len);
					// report progress in steps of 20 percent
					if (((downloaded * 100) / contentLength) % 20 == 0) {
		                // With contentLength 10000, reads ending at 2000 or 2050 bytes both give
		                // 20 and each publishes, while 2500 gives 25 and publishes nothing.
		                this.publishProgress(new Integer[] { (downloaded * 100) / contentLength });
					}
		          }
		        fos.close();
		        is.close();
		        return 1;
			}
		} catch (Exception e) {
		  e.printStackTrace();
		}
		return -1;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		String fileName = url.substring(url.lastIndexOf("/") + 1,
				url.length());
		CacheManager.getInstance();
        File skinFile = CacheManager.getSkinFile(fileName);
        String skinPath = skinFile.getPath();
        int result = downloadFile(url, skinPath);
        if (result == 1){
        	ZipExtractor extractor = new ZipExtractor(2048);
            String dir = fileName.substring(0, fileName.lastIndexOf("."));
            CacheManager.getInstance();
            skinFile = CacheManager.getSkinFile(null);
            String skinsDir = skinFile.getPath();
            String unzipPath = skinsDir + "/" + dir;
            int unzipResult = extractor.unzip(skinPath, unzipPath);
            // When unpacking fails, the target folder is still created, but empty.
            if (unzipResult == -1){
            	skinFile = new File(unzipPath);
            	skinFile.mkdirs();
            }
        }
        // Only the download result is returned; the unzip outcome does not change it.
        return result;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Integer value = (Integer) result;
		// Only a successful download is marked as done; setSelected(false) hides the progress bar
		// in SkinListAdapter.
		if (value.intValue() == 1) {
			BbsSkins.sDownloadTasks.put(info.getName(), Boolean.TRUE);
			info.setSelected(false);
			skins.onlineAdapter.notifyDataSetChanged();
		}
		
		// The running-task entry is removed on failure as well, so the skin can be requested
		// again.
		if (skins.downloadTasks.containsKey(info.getName())){
			skins.downloadTasks.remove(info.getName());
		}
		
		super.onPostExecute(value);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected final void onProgressUpdate(Object[] values) {
		Integer value[] = (Integer[])values;
		// The value is a 0 to 100 percentage that SkinListAdapter passes to the ProgressBar.
		this.info.setPosition(value[0].intValue());
		skins.onlineAdapter.notifyDataSetChanged();
		super.onProgressUpdate(value);
	}
}
