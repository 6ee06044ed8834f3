package com.lorvino.qxai.api

import com.lorvino.qxai.ApiServerRule
import com.lorvino.qxai.util.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The API layer's rules: error envelopes from the stand-in server and the base URLs by environment. */
@RunWith(RobolectricTestRunner::class)
class ApiTest {
    @get:Rule val api = ApiServerRule()

    @Test
    fun wrongInputGetsTheErrorEnvelope() {
        val service = ApiManager.getService()
        val history = service.getHisSessions(ApiManager.buildEncryptedBody(mapOf("current" to 1, "size" to 20))).blockingFirst()
        assertEquals(401, history.status)
        assertFalse(history.isSuccess)
        val oneKey = service.oneKeyLogin(ApiManager.buildEncryptedBody(mapOf("token" to "forged"))).blockingFirst()
        assertEquals(401, oneKey.status)
        val sms = service.sendSms(ApiManager.buildEncryptedBody(mapOf("mobile" to "12345"))).blockingFirst()
        assertEquals("手机号格式错误", sms.message)
    }

    @Test
    fun baseUrlsFollowTheEnvironment() {
        AppPrefs.putString("remote_h5_url", "https://remote.h5.example")
        assertEquals("https://remote.h5.example", ApiConfig.getProdBaseUrl())
        AppPrefs.setEnvironment("uat")
        assertEquals("https://uat-m.h5.example", ApiConfig.PROD_BASE_H5_URL)
        assertEquals("https://uat-api.example.com/", ApiConfig.baseUrl)
        AppPrefs.setTestChangedDomain("https://custom.h5.example")
        assertEquals("https://custom.h5.example", ApiConfig.instance.prodBaseUrl)
    }
}
