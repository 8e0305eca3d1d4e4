package cn.ralrinor.analytics.prefs;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class JsonFileStore {
	private Context context;
	private String cacheFileName = null;
	private String arrayKey = null;

	/**
	 * One store per cache file. arrayName is the key of the JSON array that append() adds to.
	 */
	protected JsonFileStore(Context context, String fileName, String arrayName) {
		this.context = context;
		cacheFileName = fileName;
		arrayKey = arrayName;
		Logger.info("JsonManager", fileName);
	}

	/**
	 * Returns null when the file is missing, empty or not valid JSON.
	 */
	public synchronized JSONObject load() {
		JSONObject jsonObject = null;
		String content = FileUtils.readFileText(context, cacheFileName);
		try {
			jsonObject = new JSONObject(content);
		} catch (JSONException e) {
		}
		return jsonObject;
	}

	/**
	 * A null root, or one whose arrayKey is absent or JSON null, is replaced by a fresh object,
	 * dropping its other fields. Each call rewrites the whole file. Callers should keep the
	 * returned root for the next append.
	 */
	public synchronized JSONObject append(JSONObject root, JSONObject element) {
		if (root == null || root.isNull(arrayKey)) {
			root = new JSONObject();
		}
		JSONArray array = null;
		try {
			array = root.getJSONArray(arrayKey);
		} catch (JSONException e1) {
		}
		if (array == null) {
			array = new JSONArray();
			try {
				root.put(arrayKey, array);
			} catch (JSONException e) {
			}
		}
		array.put(element);
		FileUtils.writeTextToFile(context, cacheFileName, root.toString(), false);
		return root;
	}

	public synchronized void clear() {
		FileUtils.deleteCacheFile(context, cacheFileName);
	}

}
