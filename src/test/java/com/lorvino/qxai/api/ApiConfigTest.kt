/*
 * Sets AppPrefs values in sequence and reads ApiConfig after each one, so the order of steps
 * encodes precedence. A remote H5 URL applies in the default environment. The uat environment
 * replaces it with fixed uat URLs for both H5 and the API. A custom domain then overrides the H5
 * URL again.
 */
package com.lorvino.qxai.api

import com.lorvino.qxai.util.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ApiConfig's rules: the API and H5 base URLs by environment, remote values and custom domain. */
@RunWith(RobolectricTestRunner::class)
class ApiConfigTest {
    @Test
    fun baseUrlsFollowTheEnvironment() {
        AppPrefs.putString("remote_h5_url", "https://remote.h5.example")
        assertEquals("https://remote.h5.example", ApiConfig.prodBaseUrl)
        AppPrefs.setEnvironment("uat")
        assertEquals("https://uat-m.h5.example", ApiConfig.prodBaseUrl)
        // The API base URL ends with a slash, while the H5 base URLs do not.
        assertEquals("https://uat-api.example.com/", ApiConfig.baseUrl)
        AppPrefs.setTestChangedDomain("https://custom.h5.example")
        assertEquals("https://custom.h5.example", ApiConfig.prodBaseUrl)
    }
}
