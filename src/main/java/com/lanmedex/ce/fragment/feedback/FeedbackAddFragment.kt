/*
 * Runs a feedback form where the user types a description and a phone number and attaches up to
 * four images shown in a four-column grid. The `paths` selection drives the grid items, the
 * `images` file list and the `fileIds` map. Each new selection replaces the whole set and starts
 * one upload coroutine per image, with a loading animation shown until every current image has an
 * id. Submitting checks the phone and the text, waits for the tracked uploads and posts the
 * comma-joined ids with the form fields. It then hands control back to the host activity.
 */
package com.lanmedex.ce.fragment.feedback

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.user.FeedBackActivity
import com.lanmedex.ce.adapter.BadAdapter
import com.lanmedex.ce.adapter.entity.BadMultiItem
import com.lanmedex.common_base.base.BaseFragment
import com.lanmedex.common_base.result
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_base.transferFile
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_view.dialog.SuperDialog
import com.lanmedex.common_view.engine.GlideEngine
import com.lanmedex.common_view.engine.picSelector
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.tbruyelle.rxpermissions3.RxPermissions
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.withContext

class FeedbackAddFragment : BaseFragment() {
    /**
     * Creates the fragment with no arguments, so it needs no bundle.
     */
    companion object {
        @JvmStatic
        fun newInstance() = FeedbackAddFragment()
    }

    /**
     * The view fields are set in initView, which onViewCreated calls before anything reads them.
     * Reading one earlier throws UninitializedPropertyAccessException.
     */
    lateinit var content: TextView
    lateinit var phone: TextView
    lateinit var commit: TextView
    lateinit var num: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var badAdapter: BadAdapter
    lateinit var loading: LottieAnimationView

    /**
     * Its order is the grid order of the image items, so an adapter position of an image item is
     * also an index here.
     */
    private var paths: ArrayList<LocalMedia> = arrayListOf()
    // The uploaded id of each selected image file, in upload completion order.
    private val fileIds: MutableMap<File, String> = mutableMapOf()
    /**
     * Holds every upload job launched. Jobs that have already finished still make joinAll return
     * at once.
     */
    private val uploads: MutableList<Job> = arrayListOf()

    override fun layId(): Int {
        return R.layout.fragment_feedback_add
    }

    /**
     * initView must run first, because initRecycler and initClick use the view fields it assigns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initRecycler()
        initClick()
    }

    private fun initClick() {
        // This is a second watcher on `content`, besides the one in initView, and both run. The
        // counter only displays the length, for example "37/200" for 37 characters, and does not
        // cap the input.
        content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val string = p0.toString()
                num.text = "${string.length}/200"
            }

            override fun afterTextChanged(p0: Editable?) {

            }
        })
        commit.setOnClickListener { toFeedback() }
    }

    private fun initRecycler() {
        // Four columns fit the at most four items that getPaths builds.
        val gridLayoutManager = GridLayoutManager(activity, 4)
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.addItemDecoration(GridSpacingItemDecoration(4, ConvertUtils.dp2px(5F), false))
        badAdapter = BadAdapter(null)
        recyclerView.adapter = badAdapter

        // Type 1 items are selected images and open a preview at the same position. The other type
        // is the add tile, which checks permissions before picking.
        badAdapter.setOnItemClickListener { adapter, view, position ->
            if (badAdapter.data[position].itemType == 1) {
                PictureSelector.create(this)
                    .openPreview()
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .startActivityPreview(
                        position,
                        true,
                        paths
                    )
            } else {
                val rxPermission = RxPermissions(this)

                // All three branches require CAMERA. API 34 and up also needs READ_MEDIA_IMAGES
                // and READ_MEDIA_VISUAL_USER_SELECTED, API 33 needs READ_MEDIA_IMAGES, and lower
                // levels need READ_EXTERNAL_STORAGE.
                val isPermissionGranted =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        rxPermission.isGranted(Manifest.permission.READ_MEDIA_IMAGES)
                                && rxPermission.isGranted(Manifest.permission.CAMERA)
                                && rxPermission.isGranted(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
                        rxPermission.isGranted(Manifest.permission.READ_MEDIA_IMAGES) && rxPermission.isGranted(
                            Manifest.permission.CAMERA
                        )
                    } else {
                        rxPermission.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) && rxPermission.isGranted(
                            Manifest.permission.CAMERA
                        )
                    }

                // When the permissions are granted the picker opens directly; otherwise a dialog
                // explains the need and asks for them.
                if (isPermissionGranted)
                    picChoose()
                else
                    showScan()
            }
        }
        badAdapter.addChildClickViewIds(R.id.close)
        // The id is removed before `paths` shrinks, because `images` is derived from `paths` and
        // its positions would shift after removeAt. Rebuilding the items brings the add tile back
        // once fewer than four images remain.
        badAdapter.setOnItemChildClickListener { adapter, view, position ->
            fileIds.remove(images[position])
            paths.removeAt(position)
            badAdapter.setNewInstance(getPaths())
        }
        badAdapter.setNewInstance(getPaths())
    }

    private fun picChoose() {
        // Passes the current selection along with the callback that receives the new one.
        picSelector(4, paths, object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: ArrayList<LocalMedia>?) {
                result?.apply {
                    // A non-empty result replaces the whole selection, and every image in it is
                    // uploaded again, including ones uploaded before.
                    if (size > 0) {
                        paths = result
                        badAdapter.setNewInstance(getPaths())
                        loading.visibility = View.VISIBLE
                        loading.playAnimation()
                        // Clearing before the new uploads start makes the completion check in
                        // uploadFile count only ids from this selection.
                        fileIds.clear()
                        images.forEach { uploadFile(it) }
                    }
                }
            }

            override fun onCancel() {
                ToastUtils.showShort("取消")
                Log.e("TAG", "cancel")
            }
        })
    }

    /**
     * The confirm button requests the same permission set that the item click checks, chosen by
     * API level. RxPermissions emits true only when all of them are granted, which opens the
     * picker; otherwise a denial toast is shown.
     */
    private fun showScan() {
        //定义Dialog布局和参数
        val dialog = SuperDialog(activity)
        dialog.setTitle("权限")
        dialog.setCommit("去开启")
        dialog.setDescribe("开启拍摄，读取相册图片以用于反馈故障截图功能，是否开启？")
        dialog.showSuper(311f)
        dialog.setCommitClick {
            val rxPermission = RxPermissions(this)
            val observable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                rxPermission.request(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                )
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
                rxPermission.request(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES
                )
            } else {
                rxPermission.request(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            }
            observable.subscribe {
                if (it)
                    picChoose()
                else
                    showToast("您拒绝了访问拍摄，存储权限，将无法正常获取图片")

            }
            // The dialog closes right after subscribing, so the permission result is handled after
            // it is gone.
            dialog.dismiss()
        }
        dialog.setCancelClick {
            dialog.dismiss()
        }
    }

    private fun initView(view: View) {
        num = view.findViewById(R.id.num)
        content = view.findViewById(R.id.content)
        phone = view.findViewById(R.id.phone)
        commit = view.findViewById(R.id.commit)
        recyclerView = view.findViewById(R.id.recycler)
        loading = view.findViewById(R.id.loading)

        // The text is 14sp while the field is empty and 18sp once it holds text; the same rule
        // applies to `content` below.
        phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (p0?.length == 0)
                    phone.setTextSize(14F)
                else
                    phone.setTextSize(18F)
            }

            override fun afterTextChanged(p0: Editable?) {

            }
        })
        content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (p0?.length == 0)
                    content.setTextSize(14F)
                else
                    content.setTextSize(18F)
            }

            override fun afterTextChanged(p0: Editable?) {

            }
        })
    }

    /**
     * For example, two selected images give three items, the last being the add tile. Four images
     * give four items and no add tile.
     */
    private fun getPaths(): MutableList<BadMultiItem> {
        val list: MutableList<BadMultiItem> = ArrayList()
        for (i in paths.indices) {
            val item = BadMultiItem(1)
            item.setLocalMedia(paths[i])
            list.add(item)
        }
        if (list.size < 4) list.add(BadMultiItem(2))
        return list
    }

    /**
     * Checks run in order, so an invalid phone number is reported even when the description is
     * also empty.
     */
    private fun toFeedback() {
        val mobile = phone.text.toString()
        if (!RegexUtils.isMobileExact(mobile)) {
            showToast("请输入正确手机号")
            return
        }
        val proposal = content.text.toString()
        if (proposal.isNullOrEmpty()) {
            showToast("请描述反馈内容")
            return
        }
        val params = mutableMapOf<String, Any>()
        params["mobile"] = mobile
        params["backType"] = "0"
        params["proposal"] = proposal
        // Everything after the launch runs in a coroutine. The network call runs on the IO
        // dispatcher, and the toast and fragment change run after it returns.
        launch {
            // Waits for the uploads still running, so every image shown is sent. It is "" if
            // there are none.
            uploads.joinAll()
            // Read only after joinAll, so it includes the ids of every tracked upload that
            // finished.
            params["imgResourceId"] = keys
            withContext(Dispatchers.IO) {
                result(
                    HttpRequest.userService.opinionBack(
                        params.transferBody()
                    )
                )
            }
            // The cast requires this fragment to be hosted by FeedBackActivity.
            showToast("反馈成功，请等待处理")
            (activity as FeedBackActivity).changeFragment()
        }
    }

    /**
     * Recomputed on every read, so it always matches the current `paths`. Content-URI entries use
     * realPath and the others use availablePath. File equality compares paths, so the membership
     * check in uploadFile matches files built here.
     */
    private val images: List<File>
        get() {
            val list: MutableList<File> = arrayListOf()
            for (i in paths.indices) {
                val path = if (PictureMimeType.isContent(paths[i].availablePath))
                    paths[i].realPath
                else
                    paths[i].availablePath
                list.add(File(path))
            }
            return list
        }

    /**
     * Joins the ids in map order with commas. For example, ids "a" and "b" build "a,b," and the
     * trailing comma is dropped to give "a,b"; an empty map gives "".
     */
    private val keys: String
        get() {
            var keys = ""
            fileIds.values.forEach {
                keys += "$it,"
            }
            return if (keys.length > 1) keys.dropLast(1) else ""
        }

    /**
     * Each upload is tracked in `uploads` so that toFeedback can wait for it.
     */
    private fun uploadFile(file: File) {
        uploads += launch {
            val filePath =
                withContext(Dispatchers.IO) { result(HttpRequest.fileService.fileUpload(transferFile("file", file), 5)) }
            // An image removed or no longer selected meanwhile keeps no id.
            if (file in images) fileIds[file] = filePath.id
            // For example, with three images selected the animation hides when the third id
            // arrives. A removed image lowers the target count, so the animation can also hide at
            // that point.
            if (fileIds.size == images.size) {
                loading.visibility = View.GONE
                loading.pauseAnimation()
            }
        }
    }

    /**
     * Pauses the loading animation while the fragment is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        if (loading.isAnimating) {
            loading.pauseAnimation()
        }
    }
}
