/*
 * Sends the app's network requests: GETs over HttpURLConnection that decode an image into a
 * Bitmap, and form POSTs through one pooled DefaultHttpClient held in a static field. getInstance
 * must run before any POST, since it is the only place that client is built. Each POST returns the
 * response text on status 200 and an NWE code string otherwise, or null for a null map in the two
 * form methods. The cookie methods share state through BbsApplication.cookie:
 * postFormAndStoreCookies fills it, and the other two POSTs send it back as a cookie header.
 */
package com.jalrelia.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaltenor.bbs.BbsApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class BbsHttpClient {
	
	/**
	 * Singleton handed out by getInstance; it holds no state, as the client lives in the static
	 * httpClient.
	 */
	private static final BbsHttpClient instance = new BbsHttpClient(); 
	//初始化http连接池参数
	private  static DefaultHttpClient httpClient = null;
	private BbsHttpClient(){
		
	}
	
	// 从网络上获取图片
		public static Bitmap downloadBitmap(String urlStr) {
			// Null is returned for a malformed URL, any connect or read failure including the 10 s
			// timeouts, or bytes BitmapFactory cannot decode; errors are only printed.
			Bitmap bitmap = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024 * 4];
			int count = -1;
			try {
				URL httpUrl = new URL(urlStr);
				conn = (HttpURLConnection) httpUrl.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				is = conn.getInputStream();
				// The whole body is buffered in memory in 4096-byte reads before one decode call.
				while ((count = is.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				byte[] picByte = out.toByteArray();
				bitmap = BitmapFactory.decodeByteArray(picByte, 0,
						picByte.length);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}  finally {
				try {
					if (is != null) {
						is.close();
					}
					out.close();
					if (conn != null) {
						conn.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		}
	 // 从网络上获取图片--带判断是否需要更新
		public static Bitmap downloadBitmapCached(String urlStr, Context context) {
			Bitmap bitmap = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024 * 4];
			int count = -1;
			try {
				URL httpUrl = new URL(urlStr);
				conn = (HttpURLConnection) httpUrl.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				//地址和大小都没变则不用下载
				int length = conn.getContentLength();
				// Skips the download when urlStr equals AppHelper.getSplashUrl ignoring case and
				// the Content-Length matches AppHelper.getSplashSize. With a saved size of 20480
				// and a header of 20480 for that URL, null comes back without the body being read,
				// so null means either unchanged or failed.
				if (AppHelper.getSplashUrl(context).equalsIgnoreCase(urlStr) && length == AppHelper.getSplashSize(context))
					return null;
				is = conn.getInputStream();
				while ((count = is.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				byte[] picByte = out.toByteArray();
				// Only the size is saved after a download; the URL checked above is not written
				// here.
				bitmap = BitmapFactory.decodeByteArray(picByte, 0,
						picByte.length);
				//存储
				AppHelper.setSplashSize(context, length);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}  finally {
				// Also runs after the early return above, where is is still null and only the
				// connection is closed.
				try {
					if (is != null) {
						is.close();
					}
					out.close();
					if (conn != null) {
						conn.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		}
	/**
	 * 只一个实例
	 * */
	public static synchronized BbsHttpClient getInstance(){
		// Builds the pooled client on the first call only; synchronized so two first calls cannot
		// both build it.
		if(httpClient == null){
			HttpParams params = new BasicHttpParams();
			/*设置一些参数*/
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpProtocolParams.setUserAgent(params,"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
			//设置连接超时和Socket超时
			HttpConnectionParams.setConnectionTimeout(params, 10*1000);
			// Connect and socket-read timeouts are 10 000 ms; the POST methods leave NWE101 as the
			// result when either fires.
			HttpConnectionParams.setSoTimeout(params, 10*1000);
			//创建一个 scheme 以便注册HTTP 和 HTTPS 通用的接口
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Port 80 uses plain sockets and port 443 the default SSL factory, so the pool serves
			// both http and https URLs.
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));  
	        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));  
	        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry); 
	        httpClient = new DefaultHttpClient(manager, params);
		}
		return instance;
	}
	//InputStream转String文本
	private static String readText(InputStream in){
		// Decodes with the platform default charset and appends lines with no separator, so "a\nb"
		// comes back as "ab"; the stream is closed whatever happens.
		BufferedReader bfr = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while((line = bfr.readLine())!=null)
				sb.append(line);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		line = sb.toString();
		//去掉开头的BOM
		return line==null || !line.startsWith("\uFEFF") ? line : line.substring(1);
	}
	//获取皮肤列表
	public static String requestSkinList(){
		HttpPost request = new HttpPost("http://skin.forum-app.example/android/skins.php");
		// Result codes: NWE101 stays when a connect or socket timeout is caught, NWE100 means
		// unknown host, NWE102 means any other exception, and a non-200 reply gives NWE plus the
		// status, e.g. NWE404. The other POST methods use the same scheme.
		String content = "NWE101";
		try {
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			int code = response.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK)
				content = readText(entity.getContent());
			else {
				content = "NWE"+code;
				// Consuming the unread body lets the pooled connection be reused.
				EntityUtils.consume(entity);
			}
		} catch(ConnectTimeoutException e){  
	    }catch(UnknownHostException e){  
	    	content =  "NWE100";
	    }catch(SocketTimeoutException e){  
        } catch (Exception e) {
			content = "NWE102";
		}
		return content;
	}
	/**
	 * 登录或退出post数据--并把cookie存储起来
	 * */
	public static String postFormAndStoreCookies(HashMap params){
		//检测
		if(params==null)
			return null;
		HttpPost request = new HttpPost("https://bbs.forum-site.example/mobile_discuz/android.php");
		
		List <NameValuePair> pairs = new ArrayList <NameValuePair>();
		Set<Entry<String, String>> entries = params.entrySet();
		Iterator<Entry<String, String>> it = entries.iterator();
		while(it.hasNext()){
			Entry<String,String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			pairs.add(new BasicNameValuePair(key, value));
		}
		String content = "NWE101";
		try {
			// Fields are URL-encoded as UTF-8; their order follows HashMap iteration, not
			// insertion.
			request.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));	
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			int code = response.getStatusLine().getStatusCode();
			if(code == HttpStatus.SC_OK){
				//获取cookie更新
				List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		    	// On 200, every cookie in the client's store, which may include ones from earlier
		    	// responses, is joined as name=value; into BbsApplication.cookie, e.g. a=1 and b=2
		    	// give "a=1;b=2;". Domain and path are dropped, and an empty store leaves the
		    	// saved string as it was.
		    	if (!cookies.isEmpty()) {
		    		StringBuffer buffer = new StringBuffer();
		    		for(int i=0;i<cookies.size();i++){
		    			Cookie cookie = cookies.get(i);
		    			buffer.append(cookie.getName()+"="+cookie.getValue()+";");
		    		}
		    		BbsApplication.cookie = buffer.toString();
		    	}
				content = readText(entity.getContent());
			}else{
				content = "NWE"+code;
				EntityUtils.consume(entity);
			}
		} catch(ConnectTimeoutException e){  
	    }catch(UnknownHostException e){  
	    	content = "NWE100";
	    }catch(SocketTimeoutException e){  
        } catch (Exception e) {
			content = "NWE102";
		}
		return content;
	}
	
	//post提交数据--增加cookie
	public final String postFormWithCookies(HashMap params){
		//检测
		if(params==null)
			return null;
		HttpPost request = new HttpPost("https://bbs.forum-site.example/mobile_discuz/android.php");
		
		List <NameValuePair> pairs = new ArrayList <NameValuePair>();
		Set<Entry<String, String>> entries = params.entrySet();
		Iterator<Entry<String, String>> it = entries.iterator();
		while(it.hasNext()){
			Entry<String,String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			pairs.add(new BasicNameValuePair(key, value));
		}
		String content = "NWE101";
		try {
			
			//增加cookie进行post
			httpClient.setCookieStore(new BasicCookieStore());
			// The line above replaces the store with an empty one on each call, so a later
			// postFormAndStoreCookies reads only cookies received after this point.
			httpClient.getCookieSpecs().register("easy", new EasyCookieSpecFactory(this));
			// The "easy" spec skips cookie validation and stays the shared client's policy for all
			// later requests. postMultipartForm registers the same name with its own factory, so
			// the last one registered serves it. The string saved by postFormAndStoreCookies is
			// then sent as a raw cookie header unless it is empty.
			httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, "easy");
			//带上已保存的cookie
			if(!BbsApplication.cookie.equals(""))
				request.addHeader("cookie", BbsApplication.cookie);
			request.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			int code = response.getStatusLine().getStatusCode();
			if(code == HttpStatus.SC_OK)
				content = readText(entity.getContent());
			else {
				content = "NWE"+code;
				EntityUtils.consume(entity);
			}
		} catch(ConnectTimeoutException e){  
	    }catch(UnknownHostException e){  
	    	content = "NWE100";
	    }catch(SocketTimeoutException e){  
        } catch (Exception e) {
			content = "NWE102";
		}
		return content;
	}
	
	public final String postMultipartForm(HashMap params){
		// Keys containing "img_" are treated as local file paths and sent as file parts, and all
		// others as UTF-8 text parts. A postThreadParams map with two images thus yields file
		// parts img_0 and img_1.
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		HttpPost request = new HttpPost("https://bbs.forum-site.example/mobile_discuz/android.php");
		Set<Entry<String, String>> entries = params.entrySet();
		Iterator<Entry<String, String>> it = entries.iterator();
		while(it.hasNext()){
			Entry<String,String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			// A part that cannot be built is left out, and the rest of the form is still sent.
			try {
				if(key.contains("img_")){
					entity.addPart(key, new FileBody(new File(value)));
				}else
					entity.addPart(key, new StringBody(value, Charset.forName(HTTP.UTF_8)));
			} catch (Exception e) {
			}
		}
		String content = "NWE101";
		try {
			//增加cookie进行post
			httpClient.setCookieStore(new BasicCookieStore());
			httpClient.getCookieSpecs().register("easy", new MultipartCookieSpecFactory(this));
			httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, "easy");
			//带上已保存的cookie
			if(!BbsApplication.cookie.equals(""))
				request.addHeader("cookie", BbsApplication.cookie);
			//-----------开始加载文件
			request.setEntity(entity);
			HttpResponse response = httpClient.execute(request);
			HttpEntity responseEntity = response.getEntity();
			int code = response.getStatusLine().getStatusCode();
			if(code == HttpStatus.SC_OK){
				content = readText(responseEntity.getContent());
			}
			else {
				content = "NWE"+code;
				EntityUtils.consume(responseEntity);
			}
		} catch(ConnectTimeoutException e){  
	    }catch(UnknownHostException e){  
	    	content = "NWE100";
	    }catch(SocketTimeoutException e){  
        } catch (Exception e) {
			content = "NWE102";
		}
		return content;
	}
	
}
