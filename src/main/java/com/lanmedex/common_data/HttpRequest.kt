/*
 * Exposes one client per remote service interface, each built by HttpManager the first time its
 * property is read and then reused. Callers reach the endpoints through these properties instead
 * of building clients themselves.
 */
package com.lanmedex.common_data

import com.lanmedex.common_base.net.HttpManager
import com.lanmedex.common_data.service.BannerService
import com.lanmedex.common_data.service.ElectorService
import com.lanmedex.common_data.service.FileService
import com.lanmedex.common_data.service.LocateService
import com.lanmedex.common_data.service.LoginService
import com.lanmedex.common_data.service.MessageService
import com.lanmedex.common_data.service.OrderService
import com.lanmedex.common_data.service.OtherService
import com.lanmedex.common_data.service.PayService
import com.lanmedex.common_data.service.RechargeService
import com.lanmedex.common_data.service.RegisterService
import com.lanmedex.common_data.service.UserService

object HttpRequest {
    /**
     * Kotlin's lazy uses synchronized mode by default, so concurrent first reads still produce a
     * single instance.
     */
    val electorService: ElectorService by lazy { HttpManager.create(ElectorService::class.java) }

    val rechargeService: RechargeService by lazy { HttpManager.create(RechargeService::class.java) }

    /**
     * Shares the RechargeService interface with rechargeService but is built by createSseService.
     * The two properties hold separate instances, so a caller picks the factory by picking the
     * property.
     */
    val sseRechargeService: RechargeService by lazy { HttpManager.createSseService(RechargeService::class.java) }

    val loginService: LoginService by lazy { HttpManager.create(LoginService::class.java) }

    val orderService: OrderService by lazy { HttpManager.create(OrderService::class.java) }

    val bannerService: BannerService by lazy { HttpManager.create(BannerService::class.java) }

    val otherService: OtherService by lazy { HttpManager.create(OtherService::class.java) }

    val messageService: MessageService by lazy { HttpManager.create(MessageService::class.java) }

    val userService: UserService by lazy { HttpManager.create(UserService::class.java) }

    val payService: PayService by lazy { HttpManager.create(PayService::class.java) }

    val registerService: RegisterService by lazy { HttpManager.create(RegisterService::class.java) }

    /**
     * This is the only service built with createAmap rather than create.
     */
    val locateService: LocateService by lazy { HttpManager.createAmap(LocateService::class.java) }

    val fileService: FileService by lazy { HttpManager.create(FileService::class.java) }
}
