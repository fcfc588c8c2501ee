/*
 * Supplies the banner's pages. Each one is inflated from banner_item_pic, sized to fill the
 * banner, and has its item_img image loaded from the page's string through the loadImage
 * extension.
 */
package com.lanmedex.common_view.pic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.lanmedex.common_base.loadImage
import com.lanmedex.common_view.R
import com.youth.banner.adapter.BannerAdapter

class PicBannerAdapter(datas: List<String>?) :
    BannerAdapter<String, PicBannerAdapter.HomeViewHolder>(datas) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): HomeViewHolder {
        val itemView: View =
            LayoutInflater.from(parent?.context).inflate(R.layout.banner_item_pic, null);
        // Layout params are set by hand because inflating with a null parent leaves the root
        // without layout params of its own.
        itemView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return HomeViewHolder(itemView)
    }

    override fun onBindView(holder: HomeViewHolder?, data: String?, position: Int, size: Int) {
        // data!! throws if the list holds a null entry.
        holder?.itemView?.findViewById<ImageView>(R.id.item_img)?.loadImage(data!!)

    }

    class HomeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }
}
