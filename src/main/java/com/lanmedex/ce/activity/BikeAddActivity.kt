/*
 * Screen for registering an electric vehicle. The user picks a battery type and a capacity from
 * two three-column grids, picks a brand from a picker filled by a dictionary request, can scan an
 * adapter code and a vehicle code, and types a plate across eight text fields. Each choice is held
 * in a mutable field, with -1 or an empty string meaning nothing is chosen yet. Scan results come
 * back through onActivityResult and are routed by request code. addCar checks the required fields,
 * builds a request map, sends it off the main thread and closes the screen once the call returns.
 */
package com.lanmedex.ce.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.code.CodeScanWxActivity
import com.lanmedex.ce.adapter.BatteryTypeAdapter
import com.lanmedex.ce.adapter.BatteryVoltsAdapter
import com.lanmedex.ce.kt.isNumber
import com.lanmedex.ce.wxapi.Constants
import com.lanmedex.common_base.result
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.listener.TextChangeListener
import com.lanmedex.common_base.listener.TextKeyListener
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.other.CodeInfo
import com.king.mlkit.vision.camera.CameraScan

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BikeAddActivity : BaseActivity() {
    /**
     * Stays empty until loadBrands gets its result, and the brand click does nothing while it is
     * empty.
     */
    var brands = listOf<CodeInfo>()
    var brandName = ""

    /**
     * -1 means no battery type is chosen, and addCar refuses to submit in that case; once a cell
     * is tapped it holds that item's value field, not the grid position.
     */
    var type = -1
    var volt = -1
    /**
     * Only set by a scan that passed the 12-digit check; while it is empty, adapterNo is left out
     * of the request.
     */
    var adapterCode = ""

    /**
     * Holds any scanned text without checks; while it is empty, vehicleNo is left out.
     */
    var bikeScanCode = ""

    override fun onViewCreate(savedInstanceState: Bundle?) {
        // initView must run first, because the later steps use lateinit views and would throw
        // UninitializedPropertyAccessException if those were not yet bound.
        initView()
        initTypeRecycler()
        initRecycler()
        initClick()
        loadBrands()
    }

    private fun initTypeRecycler() {
        typeRecycler.layoutManager = GridLayoutManager(this, 3)
        typeAdapter = BatteryTypeAdapter(R.layout.rv_item_bike_barreytype)
        typeRecycler.adapter = typeAdapter
        typeAdapter.setNewInstance(Constants.batteryTypes)
        typeAdapter.setOnItemClickListener { _, _, position ->
            typeAdapter.setPosition(position)
            // Reads the value from the adapter's data list, so the stored number comes from
            // Constants.batteryTypes, not from the grid index.
            type = typeAdapter.data[position].value
        }
    }

    private fun initRecycler() {
        recycler.layoutManager = GridLayoutManager(this, 3)
        voltsAdapter = BatteryVoltsAdapter(R.layout.rv_item_bike_barreyvolts)
        recycler.adapter = voltsAdapter
        voltsAdapter.setNewInstance(Constants.batteryVolts)
        voltsAdapter.setOnItemClickListener { _, _, position ->
            voltsAdapter.setPosition(position)
            volt = voltsAdapter.data[position].value
        }
    }

    private fun initClick() {
        brand.setOnClickListener {
            if (brands.isNotEmpty()) {
                showBrand()
            }
        }
        code.setOnClickListener {
            // Both scan buttons open the same scan activity; only the request code decides which
            // field receives the result.
            startActivityForResult(
                Intent(this, CodeScanWxActivity::class.java),
                REQUEST_CODE_QRCODE
            )
        }
        bikeCode.setOnClickListener {
            startActivityForResult(
                Intent(this, CodeScanWxActivity::class.java),
                REQUEST_BIKE_CODE_QRCODE
            )
        }
        commit.setOnClickListener {
            addCar()
        }
    }

    override fun layId(): Int {
        return R.layout.activity_bike_add
    }


    private fun processQRCodeResult(requestCode: Int, intent: Intent?) {
        // When no scan text can be parsed, run is skipped and neither field changes.
        val scanResult = CameraScan.parseScanResult(intent)
        scanResult?.run {
            when (requestCode) {
                REQUEST_CODE_QRCODE -> {
                    // An adapter code must be exactly 12 digits
                    if (this.length == 12 && isNumber(this)) {
                        // For example, "123456789012" is accepted. An 11-digit string or one
                        // containing letters shows a toast instead, and any earlier adapterCode is
                        // kept.
                        adapterCode = this
                        code.text = this
                    } else {
                        showToast("请扫描正确的适配器二维码")
                    }
                }

                REQUEST_BIKE_CODE_QRCODE -> {
                    bikeScanCode = this
                    bikeCode.text = this
                }
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan is ignored, so previously scanned values stay as they were.
        if (resultCode == RESULT_OK) {
            processQRCodeResult(requestCode, data)
        }
    }

    private fun showBrand() {
        // The indices of res match the order of brands, so the picker's options1 is an index into
        // res.
        val res = brands.map {
            it.name
        }.toMutableList()
        val view =
            OptionsPickerBuilder(
                this,
            ) { options1, _, _, _ ->
                brandName = res[options1]
                // Only the name is kept and sent as brand; no other CodeInfo field is used.
                brand.text = res[options1]
            }
                .setCancelColor(Color.parseColor("#69DB7C"))
                .setSubmitColor(Color.parseColor("#69DB7C"))
                .setLineSpacingMultiplier(2.5f)
                .build<String>()
        view.setPicker(res)
        view.show()
    }

    private fun loadBrands() {
        launch {
            // The dictionary request runs on the IO dispatcher, and the list is assigned after
            // withContext returns.
            val list = withContext(Dispatchers.IO) {
                HttpRequest.otherService.dict("Electric_Vehicle_Brand").result()
            }
            brands = list
        }
    }

    private fun addCar() {
        // The checks run in a fixed order: type, then capacity, then brand. The first one missing
        // shows its toast and returns without sending.
        if (type == -1) {
            showToast("请选择电池类型")
            return
        }
        if (volt == -1) {
            showToast("请选择容量")
            return
        }
        if (brandName.isEmpty()) {
            showToast("请选择品牌")
            return
        }
        val map = mutableMapOf<String, Any>()
        if (adapterCode.isNotEmpty()) {
            map["adapterNo"] = adapterCode
        }
        if (bikeScanCode.isNotEmpty()) {
            map["vehicleNo"] = bikeScanCode
        }
        // batteryType, batteryVolts and brand are always sent, while the adapter, vehicle and
        // plate keys appear only when they are non-empty.
        map["batteryType"] = type
        map["batteryVolts"] = volt
        // The plate is built from all eight fields. If every field is empty the result is "", so
        // plateNo is omitted.
        if (getPlateNo().isNotEmpty()) {
            map["plateNo"] = getPlateNo()
        }
        map["brand"] = brandName
        launch {
            withContext(Dispatchers.IO) {
                HttpRequest.electorService.addCar(map.transferBody()).result()
            }
            // The toast and finish run only after the request returns; if result() throws, the
            // exception skips both and the screen stays open.
            showToast("添加成功")
            finish()
        }
    }

    private fun getPlateNo(): String {
        // Empty fields add nothing, so "A", "", "B" and five more empty fields produce "AB".
        return "${number1.text}${number2.text}${number3.text}${number4.text}${number5.text}${number6.text}${number7.text}${number8.text}"
    }

    lateinit var brand: TextView
    lateinit var typeRecycler: RecyclerView
    lateinit var recycler: RecyclerView
    lateinit var typeAdapter: BatteryTypeAdapter
    lateinit var voltsAdapter: BatteryVoltsAdapter
    lateinit var code: TextView
    lateinit var bikeCode: TextView

    lateinit var number1: EditText
    lateinit var number2: EditText
    lateinit var number3: EditText
    lateinit var number4: EditText
    lateinit var number5: EditText
    lateinit var number6: EditText
    lateinit var number7: EditText
    lateinit var number8: EditText
    lateinit var commit: TextView

    private fun initView() {
        brand = findViewById(R.id.brand)
        typeRecycler = findViewById(R.id.typeRecycler)
        recycler = findViewById(R.id.recycler)
        code = findViewById(R.id.code)
        bikeCode = findViewById(R.id.bikeCode)
        number1 = findViewById(R.id.number1)
        number2 = findViewById(R.id.number2)
        number3 = findViewById(R.id.number3)
        number4 = findViewById(R.id.number4)
        number5 = findViewById(R.id.number5)
        number6 = findViewById(R.id.number6)
        number7 = findViewById(R.id.number7)
        number8 = findViewById(R.id.number8)
        commit = findViewById(R.id.commit)
        // number1 to number7 each get a TextChangeListener paired with the next field, and number8
        // gets none. Key listeners on number2 to number8 are paired with the previous field.
        number1.addTextChangedListener(TextChangeListener(number1, number2))
        number2.addTextChangedListener(TextChangeListener(number2, number3))
        number3.addTextChangedListener(TextChangeListener(number3, number4))
        number4.addTextChangedListener(TextChangeListener(number4, number5))
        number5.addTextChangedListener(TextChangeListener(number5, number6))
        number6.addTextChangedListener(TextChangeListener(number6, number7))
        number7.addTextChangedListener(TextChangeListener(number7, number8))
        number2.setOnKeyListener(TextKeyListener(number2, number1))
        number3.setOnKeyListener(TextKeyListener(number3, number2))
        number4.setOnKeyListener(TextKeyListener(number4, number3))
        number5.setOnKeyListener(TextKeyListener(number5, number4))
        number6.setOnKeyListener(TextKeyListener(number6, number5))
        number7.setOnKeyListener(TextKeyListener(number7, number6))
        number8.setOnKeyListener(TextKeyListener(number8, number7))
    }

    companion object {
        /**
         * The two codes must differ so processQRCodeResult can tell the scans apart; results with
         * any other request code match no branch and are dropped.
         */
        const val REQUEST_CODE_QRCODE = 0x10
        const val REQUEST_BIKE_CODE_QRCODE = 0x20
    }
}
