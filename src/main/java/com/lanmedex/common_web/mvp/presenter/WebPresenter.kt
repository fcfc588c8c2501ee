/*
 * Presenter for the web contract: loadContent and loadNews each start a coroutine through the
 * inherited launch and run a block on Dispatchers.IO.
 */
package com.lanmedex.common_web.mvp.presenter

import com.lanmedex.common_base.base.mvp.BasePresenter
import com.lanmedex.common_web.mvp.contract.WebContract
import com.lanmedex.common_web.mvp.model.WebModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WebPresenter : BasePresenter<WebContract.WeView>(), WebContract.Presenter {

    private var model = WebModel()

    override fun loadContent(id: String) {
        launch {
            // withContext suspends the launched coroutine until the IO block returns, so any code
            // after it resumes on the launching context.
            withContext(Dispatchers.IO) {

            }
        }
    }

    override fun loadNews(id: String) {
        launch {
            withContext(Dispatchers.IO) {

            }
        }
    }

}
