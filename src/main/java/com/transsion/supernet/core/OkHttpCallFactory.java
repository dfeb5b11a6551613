/*
 * Adapts this package's request and call types to OkHttp. The constructor builds one OkHttpClient
 * from ClientConfig (logging, timeouts in seconds, optional TLS settings and disk cache), and
 * every call shares that client. newCall runs BodyEncoder on the request, converts it with
 * buildRequest, and wraps the OkHttp call in a Call whose enqueue and execute both return an
 * OkHttpResponse. That response decrypts its body on read according to the itel-encode response
 * header.
 */
package com.transsion.supernet.core;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.itel.crypto.CrypterFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

final class OkHttpCallFactory implements CallFactory {

    private OkHttpClient client;
    private ClientConfig config;

    OkHttpCallFactory(ClientConfig config) {
        this.config = config;
        OkLogInterceptor logging = null;
        if (config.getLogger() == null) {
            logging = new OkLogInterceptor();
        } else {
            logging = new OkLogInterceptor(config.getLogger());
        }
        OkLogInterceptor.Level level = OkLogInterceptor.Level.BASIC;
        // Log levels 0, 1 and 2 map to NONE, BASIC and BODY, and any other value keeps BASIC.
        switch (config.getDebugConfig().getLogLevel()) {
            case 0:
                level = OkLogInterceptor.Level.NONE;
                break;
            case 1:
                level = OkLogInterceptor.Level.BASIC;
                break;
            case 2:
                level = OkLogInterceptor.Level.BODY;
                break;
        }
        logging.setLevel(level);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .connectTimeout(config.getConnectTimeout(), TimeUnit.SECONDS)
                .readTimeout(config.getReadTimeout(), TimeUnit.SECONDS)
                .writeTimeout(config.getWriteTimeout(), TimeUnit.SECONDS);

        if (config.getSslSocketFactory() != null) {
            builder.sslSocketFactory(config.getSslSocketFactory());
        }

        if (config.getHostnameVerifier() != null) {
            builder.hostnameVerifier(config.getHostnameVerifier());
        }

        // A disk cache is attached only when both a directory and a positive size are configured.
        if (config.getCacheDir() != null && config.getCacheBytes() > 0) {
            builder.cache(new Cache(config.getCacheDir(), config.getCacheBytes()));
        }

        client = builder.build();
    }

    @Override
    public Call newCall(final HttpRequest request) {

        // Runs before conversion, so any change it makes to the request is what buildRequest
        // reads.
        BodyEncoder.encode(request);

        Request okRequest = buildRequest(request);

        final okhttp3.Call okCall = client.newCall(okRequest);
        // Each returned Call wraps one OkHttp call, and OkHttp lets a call run only once, so only
        // one of enqueue or execute may be used, and only one time.
        return new Call() {
            @Override
            public void enqueue(Callback callback) {
                // OkHttp invokes these callbacks on its own background threads, so the callback
                // runs on one of those threads.
                okCall.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        callback.onFailure(e);
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, Response response) {
                        HttpResponse httpResponse = toResponse(request, response);
                        callback.onResponse(httpResponse);
                    }
                });
            }

            @Override
            public HttpResponse execute() throws IOException {
                // A blocking call on the main thread is refused up front with an IOException,
                // before any network work starts.
                if (Looper.getMainLooper().isCurrentThread()) {
                    throw new IOException("run on main thread!!");
                }
                return toResponse(request, okCall.execute());
            }
        };
    }

    private Request buildRequest(HttpRequest request) {
        Request.Builder requestBuilder = new Request.Builder();
        // Headers with a null key or a null value are skipped rather than passed to OkHttp.
        int size = request.getHeaders().size();
        for (int i = 0; i< size; i++){
            String key = request.headers.keyAt(i);
            String value = request.headers.valueAt(i);
            if(key != null && value != null){
                requestBuilder.addHeader(key, value);
            }
        }

        // A plain body exists only when both the bytes and the media type are present, and either
        // one alone is ignored.
        RequestBody requestBody = (request.getBody() != null
                && request.getMediaType() != null) ?
                RequestBody.create(MediaType.parse(request.getMediaType()), request.getBody())
                : null;

        FilePart[] files = request.getFiles();
        if (files != null && files.length > 0) {
            // With files present, the plain body becomes an unnamed first part, and each file
            // becomes a form-data part named by FilePart.name with the file's own name as the
            // filename.
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
            if (requestBody != null) {
                bodyBuilder.addPart(requestBody);
            }
            for (FilePart file : files) {
                RequestBody part = RequestBody.create(MediaType.parse(file.contentType), file.file);
                bodyBuilder.addFormDataPart(file.name, file.file.getName(), part);
                // The method is reset on every pass with a freshly built multipart body, and the
                // last call, which holds every part, is the one kept.
                requestBuilder.method(request.getMethod(), bodyBuilder.build());
            }
        } else {
            if (request.getBody() != null && request.getMediaType() != null) {
                RequestBody body = RequestBody.create(MediaType.parse(request.getMediaType()), request.getBody());
                requestBuilder.method(request.getMethod(), body);
            } else {
                // Without a usable body, the request goes out with only its method.
                requestBuilder.method(request.getMethod(), null);
            }
        }

        return requestBuilder.url(request.getUrl()).build();
    }

    private HttpResponse toResponse(HttpRequest request, Response response) {
        return new OkHttpResponse(response, request);
    }

    private static final class OkHttpResponse extends HttpResponse {

        private Response response;

        OkHttpResponse(Response response, HttpRequest originRequest) {
            this.response = response;
            this.headers = response.headers().toMultimap();
            this.originRequest = originRequest;

            ResponseBody responseBody = this.response.body();
            // Prefers the Content-Length header. Without it, the body's own length is used, which
            // OkHttp reports as -1 when unknown, and with no body the default of 1 remains.
            if (HttpHeaders.contentLength(this.response) != -1) {
                this.contentLength = HttpHeaders.contentLength(this.response);
            } else if (responseBody != null) {
                this.contentLength = responseBody.contentLength();
            }
            this.code = response.code();
        }


        @Override
        public String readBody() throws IOException {
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                throw new IOException("[supernet][error]: response body null");
            }
            // bytes() reads the whole body into memory and closes it, so the body can be read only
            // once per response.
            byte []body = responseBody.bytes();
            if(body == null || body.length == 0){
                return "";
            }
            // The itel-encode header picks the decoder: missing or empty means crypter type "1",
            // "0" means plain text, and any other value is passed to CrypterFactory as the type,
            // always with HttpClient.key.
            String encodeType = response.header("itel-encode");
            try {
                if(TextUtils.isEmpty(encodeType)){
                    return new String(CrypterFactory.create("1").decrypt(body, HttpClient.key));
                }else if(Objects.equals(encodeType, "0")){
                    return new String(body);
                }else{
                    return new String(CrypterFactory.create(encodeType).decrypt(body, HttpClient.key));
                }
            }catch (Exception e){
                // Any decode failure is logged, and the raw bytes are returned as text, so the
                // caller still gets a body.
                Log.e("[SUPER NET]", "response decode", e);
                return new String(body);
            }
        }

        @Override
        public InputStream openBody() throws IOException {
            // Returns the live stream without reading it, so the caller must finish with
            // closeBody.
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                throw new IOException("[supernet][error]: response body null");
            }
            return responseBody.byteStream();
        }

        @Override
        public void closeBody() {
            // Does nothing when the response has no body.
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                responseBody.close();
            }
        }

    }

}
