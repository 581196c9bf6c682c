package cn.com.peltetix.htapad.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the speech recognizer's dictation results.
 */
public class JsonParser {

    /**
     * The text of one dictation result: {"sn":1,"ls":true,"ws":[{"cw":[{"w":"..."}]},...]} gives
     * the first candidate word of each ws entry, joined; "" when json is not of that form.
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                text.append(items.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
