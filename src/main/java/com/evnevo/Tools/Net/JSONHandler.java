/*
 * Static helpers fetch a URL and turn the body into a string, a drawable, a JSON object or a JSON
 * array. The JSON get and post methods pass the request to NetUtil with a 30-second timeout and
 * parse its result. On any failure they print the error and return an empty JSONObject or
 * JSONArray, so these four never return null. geturldata and loadImageFromUrl read through the URL
 * connection directly, and the stream helpers at the end close the stream they are given.
 */
package com.evnevo.Tools.Net;

import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONHandler {

	/**
	 * Opens the connection and closes it without reading any of the body.
	 */
	public static void runurl(String path){
		InputStream is = null;
		try{
			URL url = new URL(path);
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(30 * 1000);
			is = conn.getInputStream();
			is.close();
		}catch (Exception e) {
			e.printStackTrace();			
		}
	}
	
	public static String geturldata(String path){
		InputStream is = null;
		// Stays null when opening or reading fails, so callers must check for null.
		String jdata = null;
		try{
			URL url = new URL(path);
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(30 * 1000);
			is = conn.getInputStream();
			// The body is rebuilt line by line, so each line, the last one included, ends with a
			// newline.
			jdata = getHttpInputString(is);
		}catch (Exception e) {
			e.printStackTrace();			
		}
		
		return jdata;
	}
	
	/**
	 * Decodes the body at urlPath with the platform drawable decoder and passes "src" as the
	 * source name.
	 */
	public static Drawable loadImageFromUrl(String urlPath) {  
	    InputStream is = null;  
	    URL url;  
	    try {  
	        url = new URL(urlPath);  
	        is = url.openStream();  
	    } catch (Exception e) {  
	    	e.printStackTrace();
	    } 
	    Drawable drawable = Drawable.createFromStream(is, "src"); 
	    try {
	        if (is != null) is.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	  
	    return drawable;
	} 
	
	public static JSONObject getjson(String path){
		return getjson(path, null);
	}
	public static JSONObject getjson(String path, Map<String, String> map){
		JSONObject jo = new JSONObject();
		try{
			// Receives the query map, which is null from the one-argument form, and a 30000 ms
			// timeout.
			String jdata = NetUtil.getResult(path, map, 30000);
			
			// Accepts either an object or an array; see parseJSON(String) below.
			jo =  parseJSON(jdata);
		}catch (Exception e) {
			e.printStackTrace();			
		}
		
		return jo;
	}
	
	public static JSONArray getJSONArray(String path){
		return getJSONArray(path, null);
	}
	public static JSONArray getJSONArray(String path, Map<String, String> map){
		JSONArray jo = new JSONArray();
		try{
			String jdata = NetUtil.getResult(path, map, 30000);
			
			jo =  new JSONArray(jdata);
		}catch (Exception e) {
			e.printStackTrace();			
		}
		
		return jo;
	}
	
	public static JSONObject postjson(String path){
		return postjson(path, null);
	}
	public static JSONObject postjson(String path, Map map){
		JSONObject jo = new JSONObject();
		try{
			// Same flow as getjson, except the map goes to NetUtil's post call.
			String jdata = NetUtil.getPostResult(path, map, 30000);
			
			jo =  parseJSON(jdata);
		}catch (Exception e) {
			e.printStackTrace();			
		}
		
		return jo;
	}
	
	public static JSONArray postJSONArray(String path){
		return postJSONArray(path, null);
	}
	public static JSONArray postJSONArray(String path, Map map){
		JSONArray jo = new JSONArray();
		try{
			String jdata = NetUtil.getPostResult(path, map, 30000);
			
			jo =  new JSONArray(jdata);
		}catch (Exception e) {
			e.printStackTrace();			
		}
		
		return jo;
	}

	/**
	 * Reads the whole stream and parses it as an array, keeping only the last element; an empty
	 * array leaves the empty object.
	 */
	private static JSONObject parseJSON(InputStream inputStream) {
		JSONObject jo = new JSONObject();
		// convert json string to byte
		try {
			byte[] data = readStream(inputStream);

			// Instantiate a JSON array from the request response
			String json = new String(data);
			JSONArray jsonArray = new JSONArray(json);
			// Extract the data
			for (int i = 0; i < jsonArray.length(); i++) {
				jo = jsonArray.getJSONObject(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jo;
	}
	
	/**
	 * Tries the text as an object first. If that fails, it parses the text as an array and returns
	 * the last element, so [{"a":1},{"b":2}] yields {"b":2}. Text that is neither, or an empty
	 * array, gives an empty object.
	 */
	private static JSONObject parseJSON(String string) {
		JSONObject jo = new JSONObject();
		try {

			// Instantiate a JSON object from the request response
			jo = new JSONObject(string);
		} catch (Exception e) {
			try{
				JSONArray jsonArray = new JSONArray(string);
				// Extract the data
				for (int i = 0; i < jsonArray.length(); i++) {
					jo = jsonArray.getJSONObject(i);
				}
			}catch(Exception e2){
				e2.printStackTrace();
			}
		}
		return jo;
	}

	/**
	 * Copies in 1 KB chunks until end of stream and closes the input it was handed once fully
	 * read. Read errors propagate to the caller.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inputStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inputStream.close();
		return outStream.toByteArray();
	}
	
	/**
	 * 将输入流转化成String
	 * 
	 * @param is
	 *            输入流
	 */
	public static String getHttpInputString(InputStream is) {
		// 10 KB buffer; the reader decodes bytes with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 10 * 1024);
		String line = null;
		StringBuilder sb = new StringBuilder();
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closed in finally so the stream is released even when a read fails midway; the
				// text read so far is still returned.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}
}
