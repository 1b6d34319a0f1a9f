/*
 * Base Volley request for the app's API. The constructor routes the URL through applyHostOverride
 * and sets an 8-second retry policy. Results and errors reach a ResponseListener as tasks posted
 * on ThreadUtils queue 0, and getUrl appends any extras added with addExtraParam. getCommonParams
 * builds the shared device and region query suffix once per process and adds the current network
 * type on each call.
 */
package com.cmcm.osvideo.loader;

import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cmcm.osvideo.OApplication;
import com.cmcm.osvideo.utilities.RegionUtil;
import com.cmcm.osvideo.utilities.ScreenUtils;
import com.cmcm.osvideo.utilities.NetworkUtils;
import com.cmcm.osvideo.utilities.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class ORequest<T> extends Request<T> {
    public final ResponseListener getListener() {
        return listener;
    }

    public final void setListener(ResponseListener<T> listener) {
        this.listener = listener;
    }

    public final RequestType getRequestType() {
        return requestType;
    }

    public final void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    /**
     * This also overrides Volley's cache key: requests that share it (the pages of one list, and
     * all requests without a disk cache key, whose key is null) wait for each other in Volley's
     * queue. The server sends no cache headers, so Volley never answers one from its cache.
     */
    public final String getCacheKey() {
        return cacheKey;
    }

    public ORequest(int method, String url, Response.ErrorListener listener) {
        super(method, applyHostOverride(url), listener);
        // DefaultRetryPolicy(8000, 1, 1f) allows two attempts; the second timeout becomes 8000 +
        // 8000 × 1 = 16000 ms.
        setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1f));
    }

    /**
     * When the system property {@link #HOST_PROPERTY} is set (for example
     * "http://127.0.0.1:8080"), the scheme and host of every request URL are replaced by it, so
     * that the app can run against a local content server. Unset, the code's own hosts are used.
     */
    static String applyHostOverride(String url) {
        String host = System.getProperty(HOST_PROPERTY);
        if (TextUtils.isEmpty(host)) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return host + (path < 0 ? "" : url.substring(path));
    }

    @Override
    protected final void deliverResponse(T response) {
        // Without a listener the parsed response is dropped.
        if (listener != null) {
            ThreadUtils.post(0, new DeliverResponseTask(this, response));
        }
    }

    @Override
    public void deliverError(VolleyError volleyError) {
        // Volley's deliverError calls the ErrorListener given to the constructor, if that is
        // non-null, so an error can reach both that listener and the ResponseListener.
        super.deliverError(volleyError);
        if (listener != null) {
            ThreadUtils.post(0, new DeliverErrorTask(this, volleyError));
        }
    }

    public static final String BASE_URL = "https://api.video.example/videoly/";

    /**
     * The JVM system property that points all request hosts elsewhere; see applyHostOverride.
     */
    public static final String HOST_PROPERTY = "osvideo.host";

    protected RequestType requestType = RequestType.TYPE_NO_CACHE;

    /**
     * 监听器
     * */
    protected ResponseListener listener = null;

    /**
     * 缓存key
     * */
    protected String cacheKey = null;

    /**
     * The common suffix, built on first use and reused for the life of the process.
     */
    private static String sCommonParams = null;
    private static boolean sInitialized = false;
    public static String getCommonParams() {
        OApplication oApplication = OApplication.getInstance();
        if (sCommonParams == null) {
            String mcc = RegionUtil.getMcc();
            boolean isEnglish = false;
            boolean isPortuguese = false;
            // A non-empty mcc decides the language; otherwise the device language is used.
            if (!TextUtils.isEmpty(mcc)) {
                isEnglish = RegionUtil.isEnglishRegion(mcc);
                if (!isEnglish) {
                    isPortuguese = RegionUtil.isPortugueseRegion(mcc);
                }
            } else {
                String language = RegionUtil.getLanguage();
                isEnglish = "en".equalsIgnoreCase(language);
                if (!isEnglish) {
                    isPortuguese = "pt".equalsIgnoreCase(language);
                }
            }
            // English is the default. Only a Portuguese match gives "pt_" and "pt_br"; a region
            // that is neither gets "en_" and "en_us".
            String lanParam = isEnglish ? "en_" : (isPortuguese ? "pt_" : "en_");
            String appLanParam = isEnglish ? "en_us" : (isPortuguese ? "pt_br" : "en_us");

            StringBuilder commonParamBuilder = new StringBuilder();
            // The suffix starts with "&" so it can follow an existing query. Values are appended
            // unencoded, and a null value such as an empty mcc appears as the text "null".
            commonParamBuilder.append("&pid=15")
                    .append("&ch=")
                    .append(RegionUtil.getChannel())
                    .append("&pf=android")
                    .append("&lan=")
                    .append(lanParam)
                    .append("&app_lan=")
                    .append(appLanParam)
                    .append("&aid=")
                    .append(RegionUtil.getAid())
                    .append("&brand=")
                    .append(RegionUtil.getBrand())
                    .append("&model=")
                    .append(RegionUtil.getModel())
                    .append("&osv=")
                    .append(Build.VERSION.RELEASE)
                    .append("&appv=")
                    .append(RegionUtil.getAppVersion())
                    .append("&v=5")
                    .append("&resolution=")
                    .append(ScreenUtils.getDisplayWidth() + "x" + ScreenUtils.getDisplayHeight())
                    .append("&mcc=")
                    .append(mcc)
                    .append("&mnc=")
                    .append(RegionUtil.getMnc())
                    .append("&nmcc=")
                    .append(RegionUtil.getNetworkMcc())
                    .append("&nmnc=")
                    .append(RegionUtil.getNetworkMnc());
            sCommonParams = commonParamBuilder.toString();
        }

        // Network type is added on every call because it can change. Any type other than 2G, 3G,
        // 4G or wifi is sent as "other".
        StringBuilder stringBuilder = new StringBuilder(sCommonParams);
        String netType = "other";
        switch (NetworkUtils.getNetworkType(oApplication)) {
            case NetworkUtils.TYPE_2G:
                netType = "2G";
                break;
            case NetworkUtils.TYPE_3G:
                netType = "3G";
                break;
            case NetworkUtils.TYPE_4G:
                netType = "4G";
                break;
            case NetworkUtils.TYPE_WIFI:
                netType = "wifi";
                break;
        }
        stringBuilder.append("&net=").append(netType);
        return stringBuilder.toString();
    }
    /**
     * 额外的参数
     * */
    private HashMap<String, String> extraParams = new HashMap<>();

    /**
     * A repeated key replaces the earlier value.
     */
    public final void addExtraParam(String key, String param) {
        extraParams.put(key, param);
    }

    @Override
    public final String getUrl() {
        // Extras are appended after super.getUrl() in HashMap order, each as "&key=value". With no
        // extras, super.getUrl() is returned unchanged.
        StringBuffer extraUrl = null;
        if (!extraParams.isEmpty()) {
            extraUrl = new StringBuffer();
            for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                extraUrl.append("&").append(entry.getKey()).append("=").append(entry.getValue());
            }
        }

        
        return new StringBuilder().append(super.getUrl()).append(extraUrl == null ? "" : extraUrl.toString()).toString();

    }

    public enum RequestType {
        /**
         * 首次请求
         */
        TYPE_INIT,
        /**
         * 预加载
         */
        TYPE_PRELOAD,
        /**
         * 下拉刷新
         */
        TYPE_PULL_NEW,
        /**
         * 上拉
         */
        TYPE_PULL_MORE,
        /**
         * 不用缓存
         */
        TYPE_NO_CACHE,
        TYPE_ALWAYS_REQUEST_NET_WORK
    }
}
