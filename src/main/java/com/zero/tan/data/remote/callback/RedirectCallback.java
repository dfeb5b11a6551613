package com.zero.tan.data.remote.callback;

public interface RedirectCallback {
    void onRedirect(String url);
}
