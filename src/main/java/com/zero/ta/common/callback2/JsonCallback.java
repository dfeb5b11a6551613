/*
 * Converts a successful response string into an object of the subclass's type argument and
 * delivers it to onDataLoaded on the thread chosen by BaseCallback. The target type is read by
 * reflection from the generic superclass of the runtime class. It must therefore be a direct
 * subclass that fixes E, for example an anonymous new JsonCallback<Foo>() {}.
 */
package com.zero.ta.common.callback2;

import com.transsion.json.JsonUtil;
import com.zero.ta.common.error.AdError;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * @ClassName: JsonCallback
 * @Description: JSON 请求的回调.
 */

public abstract class JsonCallback<E> extends BaseCallback {
    protected JsonCallback() {
        super();
    }

    @Override
    public void onServerRequestSuccess(final int code, final String responseString) {
        parseAndDeliver(code, responseString);
    }

    public void parseAndDeliver(int code, String responseString) {
        E entity = null;
        try {
            Type superClass = this.getClass().getGenericSuperclass();

            if (superClass instanceof ParameterizedType) {
                Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
                // A String type argument receives the raw body unparsed. A parameterized argument
                // such as List<Foo> is not a Class, so entity stays null and null is delivered.
                if (!"class java.lang.String".equals(type.toString())) {
                    if (type instanceof Class) {
                        entity = (E) JsonUtil.fromJson(responseString, (Class) type);
                    }
                } else {
                    entity = (E) responseString;
                }
            } else {
                // Reached when the runtime class does not directly extend JsonCallback with a type
                // argument; the catch below turns this into error 1013.
                throw new RuntimeException("Missing type parameter.");
            }

            if (handler != null) {
                final E result = entity;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDataLoaded(code, result);
                    }
                });
            } else {
                onDataLoaded(code, entity);
            }
        } catch (Exception e) {
            // Parse failures, and exceptions thrown by a synchronous onDataLoaded, land here and
            // call onError directly on the current thread.
            onError(new AdError(1013, e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }


    /**
     * 网络结果返回（成功）
     *
     * @param statusCode statusCode
     * @param result     解析返回的结果
     */
    protected abstract void onDataLoaded(int statusCode, E result);
}
