/*
 * Wraps a server response that lists albums. parse reads the envelope fields (ret, msg, count,
 * stime, ttl, reset, upack) and turns each element of the data array into an OAlbum via
 * OAlbum.parse. Absent envelope keys become 0 or empty strings. The result is null when the input
 * is empty or not valid JSON.
 */
package com.cmcm.osvideo.loader.bean;

import android.text.TextUtils;

import com.cmcm.osvideo.utilities.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OAlbumData implements Serializable {

    /**
     * 最终结果
     */
    private int ret;

    /**
     * 列表数据
     */
    private List<Serializable> data;

    /**
     * 个数
     */
    private int count;

    /**
     * 是否重置
     */
    private int reset;

    /**
     * 错误消息
     */
    private String msg;

    private long stime;

    private String uPack;

    private int ttl;

    private static final long serialVersionUID = -4310369553190161455L;

    public OAlbumData() {

    }

    /**
     * Returns null for a null or empty string, and for a JSONException, which is logged. A missing
     * data array yields an empty list, never a null one. Example: {"ret":0,"data":[{},{}]} gives
     * ret 0 and two albums with empty fields; count stays 0 because it is taken as sent and not
     * adjusted to the list size.
     */
    public static OAlbumData parse(String jsonData) {
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);

                OAlbumData data = new OAlbumData();
                data.setRet(jsonObject.optInt("ret"));
                data.setMsg(jsonObject.optString("msg"));
                data.setCount(jsonObject.optInt("count"));
                data.setSTime(jsonObject.optLong("stime"));
                data.setTtl(jsonObject.optInt("ttl"));
                data.setReset(jsonObject.optInt("reset"));
                data.setUPack(jsonObject.optString("upack"));

                JSONArray array = jsonObject.optJSONArray("data");
                int length = array != null ? array.length() : 0;
                // Typed as Serializable so the list can be stored with the object. Each element
                // added here is whatever OAlbum.parse returned for that entry.
                List<Serializable> albums = new ArrayList<Serializable>(length);
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.getJSONObject(i);
                    OAlbum album = OAlbum.parse(object);
                    albums.add(album);
                }
                data.setData(albums);

                return data;

            } catch (JSONException e) {
                Logger.error(OAlbumData.class.getSimpleName(), "Parse Exception", e);
            }
        }
        return null;
    }


    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getSTime() {
        return stime;
    }

    public void setSTime(long sTime) {
        this.stime = sTime;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public int getReset() {
        return reset;
    }

    public void setReset(int reset) {
        this.reset = reset;
    }

    public String getUPack() {
        return uPack;
    }

    public void setUPack(String uPack) {
        this.uPack = uPack;
    }

    public List<Serializable> getData() {
        return data;
    }

    public void setData(List<Serializable> data) {
        this.data = data;
    }


}
