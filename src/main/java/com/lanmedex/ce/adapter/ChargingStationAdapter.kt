/*
 * Shows charging stations in one of two modes. Recommendation rows show an arrow and report any
 * tapped station, while selection rows highlight one chosen station and report a tap after moving
 * the highlight. The data, the mode and the selection live in the adapter and are read by the
 * inner ViewHolder during binding and click handling. submitList replaces the data and addItems
 * appends to it. setDisplayMode checks its default position against the current list, so it should
 * be called after the data it refers to is loaded.
 */
package com.lanmedex.ce.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmedex.ce.R
import com.lanmedex.common_data.bean.locate.Stations

class ChargingStationAdapter : RecyclerView.Adapter<ChargingStationAdapter.ViewHolder>() {

    /**
     * The adapter owns this list; incoming lists have their elements copied in, so later changes
     * to a caller's list do not show here.
     */
    private val stations = mutableListOf<Stations>()
    private var selectedPosition = RecyclerView.NO_POSITION // 初始化选中的position为无效值
    private var displayMode = DisplayMode.RECOMMENDATION // 默认为推荐列表模式
    var onStationSelected: ((Stations) -> Unit)? = null // 用于回调选中的站点信息

    // 提供方法来更新适配器的数据
    fun submitList(newStations: List<Stations>) {
        stations.clear()
        stations.addAll(newStations)
        notifyDataSetChanged()
    }

    // 添加方法来支持添加新数据到现有列表
    fun addItems(newStations: List<Stations>) {
        // Insertion starts at the old size; for example, 10 existing and 5 new stations notify
        // positions 10 to 14, and an empty list notifies a zero-length range.
        val startPosition = stations.size
        stations.addAll(newStations)
        notifyItemRangeInserted(startPosition, newStations.size)
    }

    // 设置显示模式和默认选中状态
    fun setDisplayMode(mode: DisplayMode, defaultSelectedPosition: Int = RecyclerView.NO_POSITION) {
        displayMode = mode
        // A default outside the current indices, or any mode other than SELECTION, clears the
        // selection, so calling this before submitList drops the default.
        selectedPosition = if (mode == DisplayMode.SELECTION && defaultSelectedPosition in stations.indices) {
            defaultSelectedPosition
        } else {
            RecyclerView.NO_POSITION
        }
        notifyDataSetChanged() // 刷新列表以反映模式变更和选中状态
    }

    enum class DisplayMode {
        RECOMMENDATION,
        SELECTION
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_station, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(stations[position])
    }

    override fun getItemCount() = stations.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvStationName: TextView = itemView.findViewById(R.id.tv_StationName)
        private val tvStationAddress: TextView = itemView.findViewById(R.id.tv_StationAddress)
        private val tvDistance: TextView = itemView.findViewById(R.id.tv_Distance)
        private val ivArrowRight: ImageView = itemView.findViewById(R.id.iv_arrow_right)
        private val tvCurrentSelected: TextView = itemView.findViewById(R.id.tv_CurrentSelected)

        fun bind(station: Stations) {
            tvStationName.text = station.name
            tvStationAddress.text = station.address
            tvDistance.text = station.distance

            // The click listener is reassigned on every bind, so the handler always matches the
            // current mode.
            when (displayMode) {
                DisplayMode.RECOMMENDATION -> {
                    itemView.isSelected = false // 确保在推荐列表模式下，所有条目都不会显示为选中状态
                    tvCurrentSelected.visibility = View.GONE
                    ivArrowRight.visibility = View.VISIBLE
                    itemView.setOnClickListener {
                        // As in SELECTION mode, a tap while a list update is pending is ignored.
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            onStationSelected?.invoke(stations[adapterPosition])
                        }
                    }
                }
                DisplayMode.SELECTION -> {
                    ivArrowRight.visibility = View.GONE
                    // Compares the holder's current adapter position with the selection rather
                    // than using the bind argument.
                    val isSelected = adapterPosition == selectedPosition
                    itemView.isSelected = isSelected
                    tvCurrentSelected.visibility = if (isSelected) View.VISIBLE else View.GONE
                    itemView.setOnClickListener {
                        val currentPosition = adapterPosition
                        if (currentPosition != RecyclerView.NO_POSITION) {
                            selectStation(currentPosition)
                            onStationSelected?.invoke(stations[currentPosition])
                        }
                    }
                }
            }
        }

        private fun selectStation(position: Int) {
            val previousSelected = selectedPosition
            selectedPosition = position
            // The old row is refreshed first so that its highlight clears; tapping the row that is
            // already selected notifies the same position twice.
            if (previousSelected != RecyclerView.NO_POSITION) { // 避免不必要的刷新
                notifyItemChanged(previousSelected)
            }
            notifyItemChanged(selectedPosition)
        }
    }
}
