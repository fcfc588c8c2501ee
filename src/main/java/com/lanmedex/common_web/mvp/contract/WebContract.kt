/*
 * Groups the model, view and presenter interfaces: a presenter bound to WeView loads items by
 * string id, and the view receives a name and content.
 */
package com.lanmedex.common_web.mvp.contract

import com.lanmedex.common_base.base.mvp.IModel
import com.lanmedex.common_base.base.mvp.IPresenter
import com.lanmedex.common_base.base.mvp.IView

class WebContract {

    interface Model : IModel

    interface WeView : IView {
        fun setContent(name:String,content:String)
    }

    interface Presenter : IPresenter<WeView> {
        fun loadContent(id: String)
        fun loadNews(id : String)
    }
}
