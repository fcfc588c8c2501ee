/*
 * Gathers an appointment form and posts it through HttpRequest.userService.install. onViewCreate
 * binds the views, fills the two option grids, wires the click handlers and starts loading the
 * brand list. The address picker writes the three region codes, and initVillage then uses those
 * codes to fetch the list that showVillage offers. Each picker writes its choice into a field of
 * the activity. apply reads those fields, stops at the first missing or sentinel value with a
 * toast, and only then builds and sends the request body.
 */
package com.lanmedex.ce.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.blankj.utilcode.util.RegexUtils
import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.BatteryTypeAdapter
import com.lanmedex.ce.adapter.BatteryVoltsAdapter
import com.lanmedex.ce.kt.userPhone
import com.lanmedex.ce.kt.province
import com.lanmedex.ce.kt.city
import com.lanmedex.ce.kt.provinceCode
import com.lanmedex.ce.kt.cityCode
import com.lanmedex.ce.kt.districts
import com.lanmedex.ce.kt.districtsCode
import com.lanmedex.ce.kt.loadCityInfo
import com.lanmedex.ce.wxapi.Constants
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.result
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.locate.Stations
import com.lanmedex.common_data.bean.other.CodeInfo

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ApplyActivity : BaseActivity() {

    lateinit var phone: EditText
    lateinit var typeRecycler: RecyclerView
    lateinit var recycler: RecyclerView
    lateinit var address: TextView
    lateinit var time: TextView
    lateinit var village: TextView
    lateinit var typeAdapter: BatteryTypeAdapter
    lateinit var voltsAdapter: BatteryVoltsAdapter
    lateinit var commit: TextView
    lateinit var addressDetail: EditText
    lateinit var brand: TextView

    /**
     * "-1" means nothing has been chosen yet, and apply() refuses to submit while it stays.
     * Choosing the appended 1001 entry sets an empty string instead, which passes that check, so
     * the request goes out with an empty value.
     */
    var type = "-1"
    var volt = "-1"
    /**
     * Stays empty until a date is picked in showDate, and apply() rejects the form while it is
     * empty.
     */
    var timeDate = ""

    /**
     * Set by the address picker. apply() sends these codes and initVillage uses them as its query.
     * districtSelectCode stays empty when the chosen city has no districts.
     */
    var provinceSelectCode = ""
    var citySelectCode = ""
    var districtSelectCode = ""
    /**
     * Empty means no village has been picked. "-" marks the extra last picker entry and is sent as
     * an empty villageId.
     */
    var villageId = ""
    var villages: List<Stations> = mutableListOf()
    /**
     * Filled by loadBrands. brandName stays empty unless a brand is picked, and in that case
     * vehicleBrand is left out of the request.
     */
    var brands: List<CodeInfo> = mutableListOf()
    var brandName = ""


    override fun layId(): Int {
        return R.layout.activity_apply
    }

    private fun initView() {
        phone = findViewById(R.id.phone)
        typeRecycler = findViewById(R.id.typeRecycler)
        recycler = findViewById(R.id.recycler)
        address = findViewById(R.id.address)
        addressDetail = findViewById(R.id.addressDetail)
        time = findViewById(R.id.time)
        village = findViewById(R.id.village)
        commit = findViewById(R.id.commit)
        brand = findViewById(R.id.brand)


        phone.setText(userPhone.toString())
        phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // The font is 12 while the field is empty and 16 once it holds any text.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (p0?.length == 0) {
                    phone.textSize = 12f
                } else {
                    phone.textSize = 16f
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }

        })

        addressDetail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (p0?.length == 0) {
                    addressDetail.textSize = 12f
                } else {
                    addressDetail.textSize = 16f
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }

        })
    }

    /**
     * initView must run first, because the recycler and click setup read the lateinit views it
     * assigns.
     */
    override fun onViewCreate(savedInstanceState: Bundle?) {
        initView()
        initTypeRecycler()
        initVoltsRecycler()
        initClick()
        loadBrands()
    }

    private fun initTypeRecycler() {
        typeRecycler.layoutManager = GridLayoutManager(this, 3)
        typeAdapter = BatteryTypeAdapter(R.layout.rv_item_bike_barreytype)
        typeRecycler.adapter = typeAdapter
        // Appends one extra option with value 1001 after the constant types. The click handler
        // maps that value to an empty type string rather than a number.
        val item = CodeInfo("", "", "", "", "未知", "", "", "", 1001, 1001)
        val newList = Constants.batteryTypes.toMutableList()
        newList.add(item)
        typeAdapter.setNewInstance(newList)

        // Only the latest tap counts. Tapping the appended entry sets type to "", while any other
        // entry stores its numeric value as text.
        typeAdapter.setOnItemClickListener { _, _, position ->
            typeAdapter.setPosition(position)
            type = if (typeAdapter.data[position].value == 1001) {
                ""
            } else {
                typeAdapter.data[position].value.toString()
            }
        }
    }

    private fun initVoltsRecycler() {
        recycler.layoutManager = GridLayoutManager(this, 4)
        voltsAdapter = BatteryVoltsAdapter(R.layout.rv_item_bike_barreyvolts)
        recycler.adapter = voltsAdapter
        val item = CodeInfo("", "", "", "", "未知", "", "", "", 1001, 1001)
        val newList = Constants.batteryVolts.toMutableList()
        newList.add(item)
        voltsAdapter.setNewInstance(newList)

        voltsAdapter.setOnItemClickListener { _, _, position ->
            voltsAdapter.setPosition(position)
            volt = if (voltsAdapter.data[position].value == 1001) {
                ""
            } else {
                voltsAdapter.data[position].value.toString()
            }
        }
    }

    private fun initClick() {
        address.setOnClickListener {
            // City data is loaded on the IO dispatcher first, because showAddress reads the
            // province, city and district lists directly when it builds the picker.
            launch { withContext(Dispatchers.IO) { loadCityInfo() }; showAddress() }
        }

        time.setOnClickListener {
            showDate()
        }

        village.setOnClickListener {
            // The village query needs region codes, so this picker stays blocked until an address
            // has been chosen.
            if (provinceSelectCode.isNotEmpty() && citySelectCode.isNotEmpty()) {
                showVillage()
            } else {
                showToast("请先选择预约地址")
            }
        }

        commit.setOnClickListener {
            apply()
        }

        brand.setOnClickListener {
            if (brands.isNotEmpty()) {
                showBrand()
            }
        }
    }

    /**
     * Checks run in a fixed order: phone, type, volts, village, area, time, detail. The first
     * failure shows its toast and returns, so the later checks never run.
     */
    private fun apply() {
        val mobile = phone.text.toString()
        if (!RegexUtils.isMobileExact(mobile)) {
            showToast("请输入正确手机号")
            return
        }
        if (type == "-1") {
            showToast("请选择电池类型")
            return
        }
        if (volt == "-1") {
            showToast("请选择容量")
            return
        }
        if (villageId.isEmpty()) {
            showToast("请选择小区")
            return
        }

        val batteryVolts = volt
        val area = address.text.toString()
        // Also rejects the literal "请选择" label as if no area had been chosen.
        if (area.isEmpty() || area == "请选择") {
            showToast("请选择预约地址")
            return
        }
        if (timeDate.isEmpty()) {
            showToast("请选择预约时间")
            return
        }
        // This local shadows the address TextView for the rest of the method, so the body's
        // "address" is the typed detail text.
        val address = addressDetail.text.toString()
        if (address.isEmpty()) {
            showToast("请输入详细地址")
            return
        }

        val body = mutableMapOf<String, Any>()
        body["mobile"] = mobile
        body["batteryType"] = type
        body["batteryVolts"] = batteryVolts
        body["area"] = area
        body["address"] = address
        if (villageId == "-") {
            body["villageId"] = ""
        } else {
            body["villageId"] = villageId
        }
        body["appointmentTime"] = timeDate
        body["cityCode"] = citySelectCode
        body["districtCode"] = districtSelectCode
        body["provinceCode"] = provinceSelectCode
        if (brandName.isNotEmpty()) {
            body["vehicleBrand"] = brandName
        }
        // The toast and finish() run only after the install call returns. If result() throws,
        // neither line runs.
        launch(request = {
            withContext(Dispatchers.IO) {
                HttpRequest.userService.install(body.transferBody()).result()
            }
            showToast("预约成功")
            finish()
        })

    }

    private fun showDate() {
        // Only the year, month and day columns are shown. The chosen Date is formatted as
        // yyyy-MM-dd and stored in both the field and the label.
        val pvTime = TimePickerBuilder(
            this
        ) { date, _ ->
            //选中事件回调
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            timeDate = sdf.format(date)
            time.text = timeDate
        }
            .setSubmitText("确定")
            .setCancelText("取消")
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isCenterLabel(false)
            .isCyclic(true)
            .setCancelColor(Color.parseColor("#69DB7C")).setSubmitColor(Color.parseColor("#69DB7C"))
            .setLineSpacingMultiplier(2.5f)
            .build()

        val calendar = Calendar.getInstance()
        // Sets the calendar's date fields to their own values, so the picker opens on the current
        // day.
        calendar.set(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DATE])
        pvTime.setDate(calendar)
        pvTime.show()
    }

    private fun showAddress() {
        // The three indexes address parallel nested lists: province[i], city[i][j],
        // districts[i][j][k]. Codes come from the matching code lists at the same indexes. For
        // example, the third province's first city gives provinceCode[2] and cityCode[2][0].
        val pvAddress = OptionsPickerBuilder(this) { options1, option2, options3, _ ->
            val provinceName = province[options1]
            val cityName = city[options1][option2]
            var countryName = ""

            provinceSelectCode = provinceCode[options1]
            citySelectCode = cityCode[options1][option2]
            // When the city has no districts, options3 is ignored: the district code is cleared
            // and no district name is added to the label.
            if (districts[options1][option2].isNotEmpty()) {
                countryName = districts[options1][option2][options3]
                districtSelectCode = districtsCode[options1][option2][options3]
            } else {
                districtSelectCode = ""
            }

            address.text = provinceName + cityName + countryName

            // A new region invalidates the earlier village, so the label is reset and the list is
            // fetched again.
            village.text = "请选择"
            initVillage()
        }.setCancelColor(Color.parseColor("#69DB7C")).setSubmitColor(Color.parseColor("#69DB7C"))
            .setLineSpacingMultiplier(2.5f)
            .build<String>()

        pvAddress.setPicker(province, city, districts)
        pvAddress.show()
    }

    private fun showVillage() {
        // Names keep the order of villages, with one extra entry last. An index below
        // villages.size maps straight to villages[option]. With 3 villages, index 3 is the extra
        // entry.
        val nameList = villages.map {
            it.name
        }.toMutableList()
        nameList.add("其他")
        val villagePicker = OptionsPickerBuilder(this) { option, _, _, _ ->
            village.text = nameList[option]
            if (nameList[option] == "其他") {
                villageId = "-"
            } else {
                villageId = villages[option].id
            }
        }.setCancelColor(Color.parseColor("#69DB7C")).setSubmitColor(Color.parseColor("#69DB7C"))
            .setLineSpacingMultiplier(2.5f)
            .build<String>()
        villagePicker.setPicker(nameList)
        villagePicker.show()
    }

    private fun initVillage() {
        // Cleared first so apply() refuses to submit until a village from the new area is picked,
        // and the picker offers none of the old area's villages meanwhile.
        villageId = ""
        villages = mutableListOf()
        val body = mutableMapOf<String, Any>()
        body["cityCode"] = citySelectCode
        body["districtCode"] = districtSelectCode
        body["provinceCode"] = provinceSelectCode
        // The request is asynchronous, and villages is replaced only when the response arrives.
        // Opening the village picker before then lists just the extra entry.
        launch(request = {
            villages = withContext(Dispatchers.IO) {
                HttpRequest.rechargeService.queryVillage(body).result()
            }
        })
    }

    private fun showBrand() {
        val nameList = brands.map {
            it.name
        }.toMutableList()
        // The picked name is both stored in brandName for apply() and shown on the brand label.
        val brandPicker = OptionsPickerBuilder(this) { option, _, _, _ ->
            brandName = nameList[option]
            brand.text = nameList[option]

        }.setCancelColor(Color.parseColor("#69DB7C")).setSubmitColor(Color.parseColor("#69DB7C"))
            .setLineSpacingMultiplier(2.5f)
            .build<String>()
        brandPicker.setPicker(nameList)
        brandPicker.show()
    }

    /**
     * Runs once, when the screen is created. The brand click does nothing until this call has
     * filled a non-empty list.
     */
    private fun loadBrands() {
        launch(request = {
            brands = withContext(Dispatchers.IO) {
                HttpRequest.otherService.dict("Electric_Vehicle_Brand").result()
            }
        })
    }

}
