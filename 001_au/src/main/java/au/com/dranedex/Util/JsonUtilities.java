/*
 * Converts objects to and from JSON with Gson, building a fresh instance per call that
 * pretty-prints and formats dates with the pattern yyyy-MM-dd'T'HH:mm:ss.SSSX, which gives
 * milliseconds and a zone offset. listToJson wraps the list in a container, so the output is an
 * object with the list under the container's field. getJsonMember reads one top-level member as a
 * string, or returns null if it is absent; the root must be a JSON object or the cast fails.
 */
package au.com.dranedex.Util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtilities {
	private static Gson GsonBuilder() {
		return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").setPrettyPrinting().create();
	}
	
	public static String toJson(Object obj) {
		return GsonBuilder().toJson(obj);
	}

	public static <T> String listToJson(List<T> list) {
		listContainer<T> container = new listContainer<T>();
		container.list = list;
		return GsonBuilder().toJson(container);
	}
	
	public static <T> T fromJson(String json, Class<T> cls) {
		return GsonBuilder().fromJson(json, cls);
	}
	
	public static <T> T fromJson(String json, Type type) {
		return GsonBuilder().fromJson(json, type);
	}
	
	public static String getJsonMember(String sJson, String sMember) {
		String sResult = null;
		JsonObject jo = (JsonObject) new JsonParser().parse(sJson);
		JsonElement jl = jo.get(sMember);
		if (jl != null) {
			sResult = jl.getAsString();
		}
		return sResult;
	}	
}
