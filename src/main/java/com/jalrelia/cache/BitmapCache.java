/*
 * Keeps decoded Bitmaps in a WeakHashMap keyed by URL string and mirrors them to disk through
 * CacheManager. The put override and putBitmap with cache true write to disk as well as memory.
 * putBitmap with cache false and loadFromDisk touch memory only, so an image read from disk is not
 * written back.
 */
package com.jalrelia.cache;

import android.graphics.Bitmap;

import java.io.File;
import java.util.WeakHashMap;

public final class BitmapCache extends WeakHashMap{

	/**
	 * 采用单例模式
	 * */
	public static BitmapCache instance = null;
	//存储到磁盘并放入内存
	private Bitmap saveAndPut(String url,Bitmap bitmap){
		CacheManager.getInstance().cacheImage(url, bitmap);
		// Calls super.put directly so the overridden put is not re-entered.
		return (Bitmap)super.put(url, bitmap);
	}
	
	public static BitmapCache getInstance(){
		if(instance == null)
			instance = new BitmapCache();
		return instance;
	}
	//---------选择是否缓存
	public final Bitmap putBitmap(String key,Bitmap bitmap,boolean cache){
		return cache ? saveAndPut(key, bitmap) : (Bitmap) super.put(key, bitmap);
	}
	//是否有图片
	public final boolean hasBitmap(String key){
		if(this.containsKey(key))
			return true;
		return false;
	}
	//从磁盘缓存加载到内存
	public final boolean loadFromDisk(String key){
		File file = CacheManager.getInstance().getCacheFile(key);
		if(file.exists()){
			Bitmap bitmap = CacheManager.getInstance().loadBitmap(file);
			if(null!=bitmap){
				putBitmap(key, bitmap, false);//此处如果再存储就重复了
				return true;
			}
			else
				return false;
		}
		return false;
	}
	
	//存储到磁盘并放入内存
	@Override
	public final Object put(Object key,Object bitmap){
		return saveAndPut((String) key, (Bitmap) bitmap);
	}
}
