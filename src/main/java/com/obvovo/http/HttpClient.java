/*
 * Process-wide singleton around one OkHttpClient with 10-second timeouts and no automatic retry on
 * connection failure. doRequest turns an HttpRequest2.Builder into an OkHttp request in a fixed
 * order: tag, URL, body, headers, then asynchronous enqueue with a ResponseCallback. The body must
 * be built before the headers, because the signature covers the body string. The class also wraps
 * AESSecretUtil encryption and decryption and finds the callback's result class by reflection for
 * ResponseCallback.
 */
package com.obvovo.http;

import cn.emagsoftware.gamehall.util.AESSecretUtil;

import com.google.gson.Gson;
import com.obvovo.config.AppConfig;
import com.obvovo.util.Logger2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpClient {

    /**
     * The holder class is initialised on the first getInstance call, and the JVM's class
     * initialisation makes that creation thread-safe. The constructor it uses ignores its
     * argument.
     */
    private static class Holder {
        public static final HttpClient instance = new HttpClient(null);
        public static HttpClient getInstance(){
            return instance;
        }
    }

    public final static HttpClient getInstance(){
        return Holder.getInstance();
    }

    public OkHttpClient okHttpClient;

    /**
     * Applied to connect, read and write alike; no call-level timeout is set.
     */
    public final int timeoutSeconds = 10;

    /**
     * Compared against BaseRspBean.returnCode to decide between success and failure.
     */
    public final String successCode = "000000";

    /**
     * Used as the message for every non-transport failure: null body, empty result, non-success
     * parse or exception.
     */
    public final String failMessage = "请求失败";

    public String logTag = "OkHttpClientUtils";

    /**
     * 访问的根路径
     */
    public String baseUrl;

    public HttpClient() {
        baseUrl = AppConfig.baseUrl;

        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();

        // Up to 200 calls run at once, and 30 per host; further calls wait in the dispatcher
        // queue.
        okHttpClient.dispatcher().setMaxRequests(200);
        okHttpClient.dispatcher().setMaxRequestsPerHost(30);
    }

    public HttpClient(ResponseCallback callback) {
        this();
    }

    /**
     * Static pass-throughs that ResponseCallback uses to reach instance members.
     */
    public static Class resolveClassStatic(HttpClient client, Object obj, int index) {
        return client.resolveClass(obj, index);
    }

    public static String logTagStatic(HttpClient client) {
        return client.logTag;
    }

    public static String decryptStatic(HttpClient client, String content) {
        return client.decrypt(content);
    }

    /**
     * Only the direct generic superclass is examined. A callback two levels below the
     * parameterized class has a plain superclass and gets null. index must be within the argument
     * list, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public final Class<?> resolveClass(Object obj, int index) {
        Type type = obj.getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            Type argType = parameterizedType.getActualTypeArguments()[index];
            return resolveTypeClass(argType, index);
        }
        return null;
    }

    /**
     * Nested types are unwrapped at the same index. For example, List<Foo> with index 0 resolves
     * to Foo, so a list-typed callback parses the body as a single Foo. Wildcards and type
     * variables give null.
     */
    public final Class<?> resolveTypeClass(Type type, int index) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }

        if (type instanceof ParameterizedType) {
            return resolveTypeClass(((ParameterizedType) type).getActualTypeArguments()[index], index);
        }

        return null;
    }

    /**
     * A null object becomes "{}", and a serialization error becomes "". The plain JSON is logged
     * before any encryption.
     */
    public final String toJson(Object obj) {
        if (obj == null)
            return "{}";
        String json = "";
        try {
            json = new Gson().toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.logDebug(logTag, "request-param:" + json);
        return json;
    }

    public final String encrypt(String content) {
        return AESSecretUtil.encryption(content);
    }

    public final String decrypt(String content) {
        return AESSecretUtil.decryption(content);
    }

    public void execute(HttpRequest2.Builder builder) {
        if(builder == null){
            return;
        }
        doRequest(builder);
    }

    /**
     * The order matters: buildBody returns the exact text that addHeaders signs, and enqueue
     * builds the Request only after all parts are set.
     */
    public final void doRequest(HttpRequest2.Builder builder) {
        Request.Builder okHttpBuilder = new Request.Builder();
        attachTag(builder, okHttpBuilder);
        setUrl(builder, okHttpBuilder);
        String params = buildBody(builder, okHttpBuilder);
        addHeaders(builder, okHttpBuilder, params);
        enqueue(builder, okHttpBuilder);
    }

    public final void setUrl(HttpRequest2.Builder builder, Request.Builder okHttpBuilder) {
        String url;
        // Any URL starting with "http" is used as it is; anything else is appended to baseUrl.
        // Since AppConfig.baseUrl ends with a slash, relative paths should not start with one. A
        // null url throws here.
        if (!builder.url.startsWith("http")) {
            url = baseUrl + builder.url;
            okHttpBuilder.url(url);
            Logger2.logDebug(logTag,"url:" + baseUrl + builder.url);
        } else {
            url = builder.url;
            okHttpBuilder.url(url);
            Logger2.logDebug(logTag,"url:" + builder.url);
        }
    }

    /**
     * A null tag is replaced by a fresh RequestTag. Any other non-RequestTag tag throws
     * IllegalArgumentException synchronously from send. retryCount is copied only when positive,
     * so a tag's existing count is kept otherwise.
     */
    public final void attachTag(HttpRequest2.Builder builder, Request.Builder okHttpBuilder) {
        Object tag = builder.tag;
        if (tag == null) {
            RequestTag requestTag = new RequestTag();
            if (builder.retryCount > 0) {
                requestTag.retryCount = builder.retryCount;
            }
            requestTag.url = builder.url;
            okHttpBuilder.tag(requestTag);
        } else {
            if (!(tag instanceof RequestTag)) {
                throw new IllegalArgumentException("tag must extends BaseRequestTag");
            }
            RequestTag requestTag = (RequestTag) tag;
            if (builder.retryCount > 0) {
                requestTag.retryCount = builder.retryCount;
            }
            requestTag.url = builder.url;
            okHttpBuilder.tag(builder.tag);
        }
    }

    /**
     * Returns the string that gets signed. For a JSON POST, that is the serialized and optionally
     * encrypted params. A JSON GET ignores params and sends no body, so "" is signed. IMAGE posts
     * the file as image/png and also returns "".
     */
    public final String buildBody(HttpRequest2.Builder builder, Request.Builder okHttpBuilder) {
        String params = "";
        if (builder.bodyType == BodyType.JSON) {
            if (builder.method == HttpMethod.POST) {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                params = toJson(builder.params);
                if (builder.encrypt) {
                    params = encrypt(params);
                }
                RequestBody body = RequestBody.create(mediaType, params);
                okHttpBuilder.post(body);
            } else if (builder.method == HttpMethod.GET) {
                okHttpBuilder.get();
            }
        } else if (builder.bodyType == BodyType.IMAGE) {
            RequestBody body = RequestBody.create(MediaType.parse("image/png"), builder.file);
            okHttpBuilder.post(body);
        } else if (builder.bodyType == BodyType.FILE) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data;charset=utf-8"), builder.file);
            MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
            requestBodyBuilder.setType(MultipartBody.FORM);
            // Form fields and the file part are only added when params is a Map, and its values
            // are cast unchecked to String. Otherwise no part is added, and OkHttp's
            // MultipartBody.Builder.build throws for a body with no parts.
            if (builder.params instanceof Map) {
                Map<String, String> map = (Map<String, String>) builder.params;
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    requestBodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }
                requestBodyBuilder.addFormDataPart("file", builder.file.getName(), fileBody);
            }
            MultipartBody body = requestBodyBuilder.build();
            okHttpBuilder.post(body);
        }
        return params;
    }

    /**
     * When skipHeaders is set, no header is added at all, including the signature.
     */
    public final void addHeaders(HttpRequest2.Builder builder, Request.Builder okHttpBuilder, String params) {
        if(!builder.skipHeaders){
            RequestHeaders.addHeaders(okHttpBuilder, params);
        }
    }

    /**
     * With debugMode on, every header name and value, including the signature, is written to the
     * debug log. The callback may be null; ResponseCallback checks for that before each delivery.
     */
    public final void enqueue(HttpRequest2.Builder builder,Request.Builder okHttpBuilder) {
        Request okHttpRequest = okHttpBuilder.build();
        if (AppConfig.debugMode) {
            Headers headers = okHttpRequest.headers();
            if (headers != null) {
                StringBuilder headerText = new StringBuilder();
                for (int i = 0; i < headers.size(); i++) {
                    String pairStr = headers.name(i) + ":" + headers.value(i) + "\n";
                    headerText.append(pairStr);
                }
                Logger2.logDebug("request-header", headerText.toString());
            }
        }
        Call call = okHttpClient.newCall(okHttpRequest);
        ResultCallback callback = builder.callback;
        call.enqueue(new ResponseCallback(this,callback,builder));
    }
}
