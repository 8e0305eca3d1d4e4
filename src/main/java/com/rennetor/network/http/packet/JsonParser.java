/*
 * Base for the response parsers: each subclass implements parser(JSONObject) to copy response
 * fields into its own public members. Callers normally pass the raw body text to parser(String),
 * which builds the JSONObject, delegates to the subclass and swallows any failure. The static
 * helpers read a named value with a fallback instead of throwing, so callers get "", 0 or null for
 * absent or unusable data.
 */
package com.rennetor.network.http.packet;

import android.text.Html;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser {  
	/**
	 * Subclasses fill their public result fields here; anything thrown ends the parse and, when
	 * called through parser(String), is only printed.
	 */
	public abstract void parser(JSONObject jsonObj) throws Exception;

    /**
     * A malformed body or a subclass failure is only printed, so a caller can tell it happened
     * only by finding result fields unset or partly filled.
     */
    public void parser(String jsonStr)
    {
        JSONObject jsonObj;
        try
        {
        	jsonObj = new JSONObject(jsonStr);
            parser(jsonObj);
        } catch (JSONException e)//JSON解析错误
        {
            e.printStackTrace();
        } catch (Exception e)//其它位置产生错误
        {
            e.printStackTrace();
        } 
    }
    /**
     * Returns null here; a subclass with a single result object may override it.
     */
    public Object getResult(){
    	return null;
    }
    /**
     * Gives "" when the key is missing, the value is empty, or it reads as the text null in any
     * case and with spaces around it, e.g. " NULL " -> "".
     */
    public static final String getString(JSONObject jsonObject, String name) throws JSONException
    {
    	 String strReturn = null;
        if (jsonObject.has(name))
        {

             strReturn = jsonObject.getString(name);
            if (TextUtils.isEmpty(strReturn)) 
            	strReturn ="";
            else if (strReturn.trim().toLowerCase().equals("null"))
            	strReturn ="";
        }
        else
        	strReturn = "";
        return strReturn;
    }
    
    public static final long getLong(JSONObject jsonObject, String name) throws JSONException
    {
        long lReturn = 0;

        if (jsonObject.has(name))
        {
            // optLong falls back to 0 when the value cannot be read as a number, e.g. "abc" -> 0.
            lReturn = jsonObject.optLong(name, 0);
        }

        return lReturn;
    }
    
    public static final int getInteger(JSONObject jsonObject, String name) throws JSONException
    {
        int nReturn = 0;

        if (jsonObject.has(name))
        {
            nReturn = jsonObject.optInt(name, 0);
        }

        return nReturn;
    }

    /**
     * Returns null when the key is missing, is JSON null, is not an array, or the array is empty.
     * Each element's text goes through Html.fromHtml, so entities are decoded, e.g. "a&amp;b" ->
     * "a&b". If an element throws, the array comes back with the later slots null.
     */
    public static final String[] getStringArray(JSONObject jsonObject, String name) throws JSONException
    {
    	String[] strReturns=null;
    	try{
	        if (jsonObject.has(name) && !jsonObject.isNull(name))
	        {
	            JSONArray array = jsonObject.optJSONArray(name);
	            if(array!=null&&array.length()>0){
	            	strReturns=new String[array.length()];
	            	for(int i=0;i<array.length();i++){
	            	String value=array.get(i).toString();
	            	strReturns[i]=String.valueOf(Html.fromHtml(value));
	            	}
	            }
	        }
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
        return strReturns;
    }
    
  

    public static final int[] getIntegerArray(JSONObject jsonObject, String name) throws JSONException
    {
    	int[] strReturns=null;
    	try{
	        if (jsonObject.has(name) && !jsonObject.isNull(name))
	        {
	            JSONArray array = jsonObject.optJSONArray(name);
	            if(array!=null&&array.length()>0){
	            	strReturns=new int[array.length()];
	            	for(int i=0;i<array.length();i++){
	            			String value=array.get(i).toString();
	            			// parseInt works on the element's text, so "3.5" or a value beyond int
	            			// range throws NumberFormatException; the catch then returns the array
	            			// with the later slots left at 0.
	            			strReturns[i] = Integer.parseInt(value);
	            	}
	            }
	        }
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
        return strReturns;
    }
    
    public static final long[] getLongArray(JSONObject jsonObject, String name) throws JSONException
    {
    	long[] strReturns=null;
    	try{
	        if (jsonObject.has(name) && !jsonObject.isNull(name))
	        {
	            JSONArray array = jsonObject.optJSONArray(name);
	            if(array!=null&&array.length()>0){
	            	strReturns=new long[array.length()];
	            	for(int i=0;i<array.length();i++){
	            			String value=array.get(i).toString();
	            			strReturns[i] = Long.parseLong(value);
	            	}
	            }
	        }
    	} catch (Exception ex) {
    		 
    		ex.printStackTrace();
    	}
        return strReturns;
    }

  

    
    /**
     * False only when the value is a JSON object whose text is neither empty nor "null"; a missing
     * key or a non-object value counts as blank, while {} does not, since its text is "{}".
     */
    public static final boolean isEmpty(JSONObject object, String name) {
    	boolean blank = true;
    	
    	try{
	    	JSONObject subObj = object.optJSONObject(name);
    		if (subObj != null) {
    			String ret = subObj.toString().trim();
    			blank = TextUtils.isEmpty(ret);
    			if (!blank)
    				blank = "null".equalsIgnoreCase(ret);
    		}
    	} catch (Exception ex) {
    		blank = true;
    		ex.printStackTrace();
    	}
		
		return blank;
    }

    /**
     * Tries the keys in the order given and returns the first one present; null when none match or
     * no keys are passed.
     */
    public static final String findKey(JSONObject object, String... keys) {
    	String key = null;
    	
    	for (String k : keys) {
    		if (object.has(k)) {
    			return k;
    		}
    	}
    	
    	return key;
    }
}
