/*
 * Checks the network layer against the local test backend. A signed-in token stored in SPUtils is
 * accepted, while a made-up one is refused with 401, raised as HttpCodeException.
 */
package com.lanmedex.common_base.net

import com.blankj.utilcode.util.SPUtils
import com.lanmedex.ce.BackendTest
import com.lanmedex.common_base.result
import com.lanmedex.common_data.HttpRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class NetworkTest : BackendTest() {

    @Test
    fun storedTokenReachesTheBackendAndAnUnknownOneIsRefusedWith401() = runBlocking {
        val phone = signIn()
        assertEquals(phone, result(HttpRequest.userService.userInfo()).mobile)

        SPUtils.getInstance().put("token", "not-a-token")
        try {
            HttpRequest.userService.userInfo().result()
            fail("an unknown token must be refused")
        } catch (e: HttpCodeException) {
            assertEquals(401, e.status)
        }
    }

    @Test
    fun backendSettingReplacesOnlyTheHost() {
        assertTrue(backend.startsWith("http://127.0.0.1:"))
        assertEquals("$backend/app-api/", com.lanmedex.common_base.backendUrl("https://service.example/app-api/"))
    }
}
