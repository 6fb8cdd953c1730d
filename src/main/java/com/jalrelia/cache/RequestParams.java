/*
 * Builds the form-field maps that BbsHttpClient's POST methods send. Each static builder returns a
 * new raw HashMap whose "mod" value names the kind of request and whose "ver" field is
 * BbsApplication.cacheLimit turned into a string; the other keys depend on the request. Several
 * keys are put with a null value, so they are present in the map without a value.
 */
package com.jalrelia.cache;

import com.zaltenor.bbs.BbsApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 传入的参数--通用--必须一直
 * */
public final class RequestParams {
	/**
	 * 单例模式
	 * */
	private static RequestParams instance = null;
	//参数
	private final String modKey = "mod";
	private final String actionKey = "action";
	
	private final String pageKey="pg";
	
	private final String forumIdKey = "fid";
	private final String topicIdKey="tid";
	private final String postIdKey="pid";
	
	private final String userNameKey = "un";
	private final String passwordKey = "psw";
	
	private final String longitudeKey = "j";
	private final String latitudeKey = "w";
	
	private final String formHashKey = "formhash";
	
	//发表
	private final String subjectKey = "subject";
	private final String messageKey = "message";
	private final String typeIdKey = "typeid";
	
	//pm
	private final String plidKey = "plid";
	private final String touNameKey = "toun";
	private final String touIdKey = "touid";
	
	private final String obKey = "ob";
	
	private final String stKey = "st";
	
	private final String szKey = "sz";
	
	private final String titleKey = "title";
	private final String nameKey = "name";
	
	private final String hashTimeKey = "hashtime";
	private final String needTypeIdKey = "needTypeId";
	
	private final String digestKey = "digest";
	/**
	 * 采用单例模式
	 * */
	private RequestParams(){
		
	}
	/**
	 * Created on the first call and reused afterwards; the private constructor leaves this as the
	 * only way to obtain one.
	 */
	public static RequestParams getInstance(){
		if(null==instance )
			instance = new RequestParams();
		return instance;
	}
	//登录
	public static HashMap loginParams(String action,String userName,String password){
		// Action, name and password pass through unchanged; URL-encoding happens only when
		// BbsHttpClient builds a URL-encoded form.
		HashMap params = new HashMap<String, String>();
		params.put("action", action);
		params.put("mod", "login");
		params.put("un", userName);
		params.put("psw", password);
		params.put("ver", "" + BbsApplication.cacheLimit);
		return params;
	}
	//帖子列表--带有digest字段
	public static HashMap threadListParams(String action,String page,String fid,String order){
		// Delegates with digest 0, so the map carries digest "0" and equals
		// threadListFilteredParams(action, page, fid, order, 0).
		return threadListFilteredParams(action, page, fid, order,0);
	}
	//过滤
	public static HashMap threadListFilteredParams(String action,String page,String fid,String order,int digest){
		// The int digest is sent as text, e.g. 1 becomes "1", and sz is always present with a null
		// value.
		HashMap params = new HashMap<String, String>();
		params.put("mod", "list");
		params.put("action", action);
		params.put("pg", page);
		params.put("fid", fid);
		params.put("ob", order);
		params.put("sz", null);
		//过滤
		params.put("digest", ""+digest);
		params.put("ver", "" + BbsApplication.cacheLimit);
		return params;
	}
	//消息页面
	public static HashMap privateMessageParams(String action,String page,String plid,String message,String touId){
		HashMap params = new HashMap<String, String>();
		params.put("mod", "pm");
		params.put("action", action);
		params.put("pg", page);
		params.put("plid", plid);
		// toun and st are added with null values; the recipient comes only from touId.
		params.put("toun", null);
		params.put("touid", touId);
		params.put("message", message);
		params.put("st", null);
		params.put("ver", "" + BbsApplication.cacheLimit);
		return params;
	}
	//发表（回复）
	public static HashMap postThreadParams(String action,String fid,String tid,String typeId,String formHash,String subject,String message,String needTypeId,String hashTime,ArrayList<String> imgPath){
		HashMap params = new HashMap<String, String>();
		params.put("mod", "post");
		params.put("action", action);
		params.put("fid", fid);
		params.put("tid", tid);
		params.put("pid", null);
		params.put("typeid", typeId);
		params.put("formhash", formHash);
		params.put("subject", subject);
		params.put("message", message);
		params.put("needTypeId", needTypeId);
		params.put("hashtime", hashTime);
		params.put("ver", "" + BbsApplication.cacheLimit);
		//图片操作
		if(imgPath!=null && imgPath.size()>0){
			// Each path is keyed img_ plus its list index, e.g. two paths give img_0 and img_1.
			// postMultipartForm sends any key containing img_ as a file part, so these must be
			// local file paths. A null or empty list adds no such key.
			for(int i=0;i<imgPath.size();i++)
				params.put("img_" + i, imgPath.get(i));
		}
		return params;
	}
	//首页
	public static HashMap homeParams(){
		// Only mod and ver are sent, as in configParams.
		HashMap params = new HashMap<String, String>();
		params.put("mod", "home");
		params.put("ver", "" + BbsApplication.cacheLimit);
		return params;
	}
	//回复
	public static HashMap replyPageParams(String action,String fid,String tid){
		HashMap params = new HashMap<String, String>();
		params.put("mod", "post");
		params.put("action", action);
		params.put("fid", fid);
		params.put("tid", tid);
		// pid is always present with a null value.
		params.put("pid", null);
		params.put("ver", "" + BbsApplication.cacheLimit);
		return params;
	}
	//帖子内容
	public static HashMap threadViewParams(String fid,String tid,String action,String page){
		// Parameters come in the order fid, tid, action, page, unlike the builders that take
		// action first.
		HashMap params = new HashMap<String, String>();
		params.put("mod", "view");
		params.put("fid", fid);
		params.put("action", action);
		params.put("tid", tid);
		params.put("pg", page);
		
		params.put("ver", "" + BbsApplication.cacheLimit);
		return params;
	}
	//配置
	public static HashMap configParams(){
		HashMap params = new HashMap<String, String>();
		params.put("mod", "cfg");
		params.put("ver", "" + BbsApplication.cacheLimit);
		return params;
	}
	//位置
	public static HashMap positionParams(String jLongitude,String wLatitude,String page){
		HashMap params = new HashMap<String, String>();
		params.put("mod", "pos");
		// The action is fixed here rather than passed in; j and w take the jLongitude and
		// wLatitude arguments.
		params.put("action", "10");
		params.put("j", jLongitude);
		params.put("w", wLatitude);
		params.put("pg", page);
		params.put("ver", "" + BbsApplication.cacheLimit);
		return params;
	}
	//好友
	public static HashMap friendParams(String action,String page,String order){
		HashMap params = new HashMap<String, String>();
		params.put("mod", "friend");
		params.put("action", action);
		params.put("ob", order);
		params.put("pg", page);
		params.put("ver", "" + BbsApplication.cacheLimit);
		return params;
	}
	//收藏
	public static HashMap favoriteParams(String action,String page,String order){
		HashMap params = new HashMap<String, String>();
		params.put("mod", "fav");
		params.put("action", action);
		params.put("ob", order);
		params.put("pg", page);
		// tid, title, fid and name are always present with null values, whatever action is passed.
		params.put("tid", null);
		params.put("title", null);
		params.put("fid", null);
		params.put("name", null);
		params.put("ver", "" + BbsApplication.cacheLimit);
		return params;
	}
}
