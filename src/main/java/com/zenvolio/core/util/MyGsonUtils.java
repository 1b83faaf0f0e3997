/*
 * Holds one shared Gson instance, which MessageHandler and FeedUtil use to parse stored JSON.
 */
package com.zenvolio.core.util;

import com.google.gson.Gson;

public class MyGsonUtils {
    public static final Gson gson = new Gson();
}
