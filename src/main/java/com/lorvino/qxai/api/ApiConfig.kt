/*
 * Works out the API and H5 base URLs from AppPrefs on every read, so a new environment or newly
 * saved remote values apply at the next read. ApiManager keeps its Retrofit service until
 * clearService, though, so an API URL change reaches requests only after that call.
 */
package com.lorvino.qxai.api

import com.lorvino.qxai.util.AppPrefs

/**
 * API and H5 base URLs by environment. "uat" uses the test hosts; any other environment is
 * production, where the remote values saved by SplashPresenter ("remote_api_url",
 * "remote_h5_url") replace the defaults. A custom domain saved on the debug screen replaces the
 * H5 base in every environment.
 */
object ApiConfig {

    /**
     * The API hosts end in "/" because Retrofit rejects base URLs without it; a saved
     * remote_api_url has to end the same way.
     */
    private const val RELEASE_API_URL = "https://api.example.com/"
    private const val UAT_API_URL = "https://uat-api.example.com/"
    private const val RELEASE_H5_URL = "https://m.h5.example"
    private const val UAT_H5_URL = "https://uat-m.h5.example"

    /** Key and IV (16 bytes each) of the AES cipher behind ApiManager.buildEncryptedBody. */
    const val AES_KEY = "Qx9iR7fB9mR2uE7o"
    const val AES_IV = "b8N3xE6cJ0mS5uY2"

    /**
     * An empty environment (none chosen) or "release" both take the production branch.
     */
    private val isUat: Boolean get() = AppPrefs.getEnvironment() == "uat"

    /** API base URL, ending in "/". */
    val baseUrl: String
        get() = if (isUat) UAT_API_URL
        else AppPrefs.getString("remote_api_url", null).orEmpty().ifEmpty { RELEASE_API_URL }

    /** H5 base URL without a trailing "/": pages are appended as "/path". */
    val prodBaseUrl: String
        get() = AppPrefs.getTestChangedDomain().ifEmpty {
            // Example: no custom domain, environment "release" and an empty remote_h5_url give the
            // built-in production host; a non-empty custom domain wins before this branch runs.
            if (isUat) UAT_H5_URL else AppPrefs.getString("remote_h5_url", null).orEmpty().ifEmpty { RELEASE_H5_URL }
        }
}
