package com.zenvolio.core.database.handler;

import com.zenvolio.core.database.DatabaseHelper;

public class CommonHandler {
    /** The local path of the file uploaded to serverUrl, "" when none is stored. */
    public static String getLocalPathByServerUrl(String serverUrl) {
        return DatabaseHelper.queryString("SELECT local_path FROM upload WHERE server_url = ?", serverUrl);
    }
}
