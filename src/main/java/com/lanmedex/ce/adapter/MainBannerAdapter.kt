/*
 * Feeds BannerPic items into a banner carousel. Each page inflates banner_home stretched to fill
 * the banner and shows the picture at imgPath. A tap opens WebSpecialActivity with the item's name
 * as title and its url, with the __token__ placeholder replaced by the current token. A tap on a
 * page whose url lacks "http" does nothing.
 */
package com.lanmedex.ce.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lanmedex.ce.R
import com.lanmedex.ce.web.WebSpecialActivity
import com.lanmedex.common_base.loadImage
import com.lanmedex.common_base.token
import com.lanmedex.common_data.bean.home.BannerPic
import com.youth.banner.adapter.BannerAdapter

class MainBannerAdapter(datas: List<BannerPic>?) :
    BannerAdapter<BannerPic, MainBannerAdapter.HomeViewHolder>(datas) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): HomeViewHolder {
        val view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.banner_home, null)
        // Inflating with a null parent leaves the view without layout params, so match-parent
        // params are set here to make each page fill the banner.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return HomeViewHolder(view)
    }

    override fun onBindView(holder: HomeViewHolder?, data: BannerPic, position: Int, size: Int) {
        holder?.itemView?.findViewById<ImageView>(R.id.item_img)?.let {
            loadImage(it, data.imgPath)
        }
        holder?.itemView?.findViewById<ImageView>(R.id.item_img)?.setOnClickListener {
            var url = data.url
            // Only urls containing "http" open the web page, and a url such as "x?t=__token__"
            // gets token() substituted when the tap happens, not when the page is bound.
            if (url.contains("http") || url.contains("https")) {
                if (url.isNotEmpty()) {
                    //替换token
                    url = url.replace("__token__", token())
                    val intent = Intent(holder.itemView?.context, WebSpecialActivity::class.java)
                    intent.putExtra("title", data.name)
                    intent.putExtra("url", url)
                    holder.itemView?.context?.startActivity(intent)
                }
            }
        }
    }

    class HomeViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
