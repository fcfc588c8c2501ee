/*
 * Checks the top-up screen against the signed-in user's own data: the balance, the user number,
 * the tier rows, and the price split into a whole part and a fractional part. It then checks the
 * pay request the screen hands to WeChat and the balance reload that follows WeChat's answer. The
 * WeChat API object is replaced by a reflective proxy that records each request. A second test
 * repeats the price split under a German default locale.
 */
package com.lanmedex.ce.activity

import android.widget.TextView
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.R
import com.lanmedex.common_base.isWxPayFinish
import com.lanmedex.common_base.result
import com.lanmedex.common_data.HttpRequest
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.lang.reflect.Proxy
import java.util.Locale

class RechargeCenterActivityTest : BackendTest() {

    @Test
    fun topUpSendsTheChosenTierToWeChatAndReloadsTheBalanceOnceItIsPaid() {
        signIn()
        // Fetched straight from the user service so the number the screen shows can be compared
        // with it.
        val user = runBlocking { result(HttpRequest.userService.userInfo()) }
        val controller = open(RechargeCenterActivity::class.java)
        val screen = controller.get()
        // Tier rows and the user code load asynchronously. frames waits for at least two rows and
        // a non-empty code.
        frames { screen.rechargeRecycler.childCount >= 2 && screen.rechargeCode.text.isNotEmpty() }
        assertEquals("20.00", screen.rechargeBalance.text)
        assertEquals("编号:${user.userNo}", screen.rechargeCode.text)
        val tiers = screen.rechargeRecycler.rows()
        assertEquals(listOf("20.00", "50.00"), tiers.take(2).map { it.findViewById<TextView>(R.id.item_price).text.toString() })
        assertEquals("赠送5.00元", tiers[1].findViewById<TextView>(R.id.item_send).text)
        assertTrue(tiers[0].isSelected)
        // The first tier is selected by default, and its 20.00 is shown as "20" followed by ".00".
        assertEquals("20" to ".00", screen.rechargePrice.text to screen.rechargeSmallPrice.text)

        tiers[1].performClick()
        frames { screen.rechargeRecycler.rows()[1].isSelected }
        assertFalse(screen.rechargeRecycler.rows()[0].isSelected)
        assertEquals("50" to ".00", screen.rechargePrice.text to screen.rechargeSmallPrice.text)

        // WeChat is absent: a stand-in for its app takes the pay request the screen sends
        val sent = mutableListOf<BaseReq>()
        // The proxy answers true from every method with a primitive boolean result, so checks such
        // as isWXAppInstalled pass. It answers null from every other method and records the
        // argument of each sendReq call.
        screen.api = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
            if (method.name == "sendReq") sent += args[0] as BaseReq
            if (method.returnType == Boolean::class.javaPrimitiveType) true else null
        } as IWXAPI
        screen.rechargePay.performClick()
        frames { sent.isNotEmpty() }
        // single fails if the pay button sent more than one request.
        val pay = sent.single() as PayReq
        assertEquals("wx0000000000000000" to "Sign=WXPay", pay.appId to pay.packageValue)
        assertTrue(pay.prepayId.startsWith("wx"))

        // the balance changes meanwhile; WeChat's paid answer reloads it when the screen comes back
        val order = charge(paid = true)
        // The answer arrives while the screen is paused. The balance is read only after resume,
        // when it has gone from 20.00 to 19.00.
        controller.pause()
        deliverWeChatPayAnswer(0)
        controller.resume()
        frames { screen.rechargeBalance.text == "19.00" }
        // Once the reload is done, the pay-finished flag reads false again.
        assertFalse(isWxPayFinish)
        finish(order)
    }

    @Test
    fun thePriceSplitsAlsoWhereTheLocaleWritesADecimalComma() {
        signIn()
        val locale = Locale.getDefault()
        // The German locale writes 20,00, yet the split must still come out as "20" and ".00".
        Locale.setDefault(Locale.GERMANY)
        try {
            val screen = open(RechargeCenterActivity::class.java).get()
            frames { screen.rechargeRecycler.childCount >= 2 && screen.rechargeCode.text.isNotEmpty() }
            assertEquals("20" to ".00", screen.rechargePrice.text to screen.rechargeSmallPrice.text)
        } finally {
            // Restored in finally so the German locale does not leak into other tests.
            Locale.setDefault(locale)
        }
    }
}
