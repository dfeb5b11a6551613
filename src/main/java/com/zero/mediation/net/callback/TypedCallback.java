/*
 * Turns a response body into an E and delivers it to onDataReceived, on the handler's Looper when
 * there is one. E is read at runtime from the subclass's generic superclass. A String type gets
 * the raw text, and any other class is parsed from JSON with JsonUtil.
 */
package com.zero.mediation.net.callback;

import com.transsion.json.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 网络请求端回调接口
 */
public abstract class TypedCallback<E> extends ServerCallback {
    protected TypedCallback() {
        super();
    }

    protected TypedCallback(boolean sync) {
        super(sync);
    }

    @Override
    public void onServerRequestSuccess(int statusCode, String response) {
        dispatchResult(statusCode, response);
    }

    @Override
    public void onServerRequestSuccess(final int statusCode, byte[] body) {
        // If decoding fails, str stays null and null is dispatched.
        String str = null;
        try {
            str = decodeBody(body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        dispatchResult(statusCode, str);
    }

    public void dispatchResult(final int statusCode, String jsonString) {
        try {
            // This works only when the concrete class directly extends TypedCallback with a type
            // argument, as the anonymous TypedCallback<MediaConfig.ConfigData> in MediaSync does.
            // Otherwise the exception below is caught and onDataReceived is never called.
            final Type superType = this.getClass().getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                final Type type = ((ParameterizedType) superType).getActualTypeArguments()[0];
                Object data = null;
                if ("class java.lang.String".equals(type.toString())) {
                    data = jsonString;
                } else {
                    // A type argument that is not a class, such as List<String>, leaves data null,
                    // and null is still delivered.
                    if (type instanceof Class) {
                        data = JsonUtil.fromJson(jsonString, (Class) type);
                    } else {
                        jsonString = null;
                    }
                }
                final Object finalRetObject = data;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDataReceived(statusCode, (E) finalRetObject);
                        }
                    });
                } else {
                    onDataReceived(statusCode, (E) data);
                }
            } else {
                throw new RuntimeException("Missing type parameter.");
            }
        } catch (Exception e) {
            // Any exception here is printed and swallowed, so the caller gets neither data nor an
            // error.
            e.printStackTrace();
        }
    }

    private String decodeBody(byte[] body, String encoding) throws UnsupportedEncodingException {
        String str = body == null ? null : new String(body, encoding);
        return (str == null || !str.startsWith("\uFEFF")) ? str : str.substring(1);
    }

    protected abstract void onDataReceived(int statusCode, E entity);
}
