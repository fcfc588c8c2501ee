/*
 * Collects a fault report made of a phone number, a description and up to four screenshots, then
 * sends it. Picking images replaces the selection in paths and rebuilds the grid items through
 * getPaths. It then starts one upload coroutine per file through uploadFile, and each one records
 * the returned id in fileIds. On submit, toBad waits for every Job in uploads, joins the ids with
 * commas and posts the report. paths, fileIds and uploads are shared by all of these steps, and
 * getImages derives its files from paths index by index.
 */
package com.lanmedex.ce.activity.user

import android.Manifest.permission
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
import com.lanmedex.ce.adapter.BadAdapter
import com.lanmedex.ce.adapter.entity.BadMultiItem
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_base.transferFile
import com.lanmedex.common_base.result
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
import io.reactivex.rxjava3.functions.Consumer
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.withContext

class UserBadActivity:BaseActivity() {

    lateinit var num: TextView
    lateinit var content: TextView
    lateinit var phone: TextView
    lateinit var commit: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var badAdapter:BadAdapter
    lateinit var loading:LottieAnimationView
    /**
     * The picked media in grid order. Each selection result replaces it wholesale, and the close
     * button removes one entry. getPaths and getImages both walk it by index, so grid image i and
     * file i refer to the same pick.
     */
    private var paths = ArrayList<LocalMedia>()
     // The uploaded id of each selected image file, in upload completion order.
     private val fileIds = mutableMapOf<File, String>()
     /**
      * One Job per upload ever started. Jobs are appended and never removed here, so finished ones
      * stay in the list; joining a finished Job returns at once.
      */
     private val uploads = mutableListOf<Job>()
    /**
     * initView must run first, because initRecycler and initClick read lateinit views it assigns.
     */
    override fun onViewCreate(savedInstanceState: Bundle?) {
        initView()
        initRecycler()
        initClick()
    }

    private fun initClick() {
        // A second watcher on content; the one added in initView also runs on each change. Typing
        // "abc" shows "3/200".
        content.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val string = p0.toString()
                num.text = "${string.length}/200"

            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        commit.setOnClickListener { toBad() }
    }

    private fun initRecycler() {
        val gridLayoutManager = GridLayoutManager(this, 4)
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration(
                4, ConvertUtils.dp2px(5F), false
            )
        )
        badAdapter = BadAdapter(null)
        recyclerView.adapter = badAdapter
        // Image items (type 1) always come before the add tile in getPaths, so i is also the index
        // into paths for the preview.
        badAdapter.setOnItemClickListener { baseQuickAdapter, view, i ->
            if(badAdapter.data[i].itemType==1){
                //图片
                //预览
                PictureSelector.create(this).openPreview()
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .startActivityPreview(i,true,paths)
            }else{
                //加号
                val rxPermissions = RxPermissions(this)
                // These checks only test grants and never prompt. If any permission is missing,
                // showScan explains the need and requests it. API 34 and above needs three grants,
                // API 33 needs two, and lower levels need camera plus storage.
                val hasAllPermission:Boolean
                //33以下权限读取存储，33及以上读照片，因为Android在33及33以上没有存储权限
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
                    val hasPhoto = rxPermissions.isGranted(permission.READ_MEDIA_IMAGES)
                    val hasCamera = rxPermissions.isGranted(permission.CAMERA)
                    val hasOwn = rxPermissions.isGranted(permission.READ_MEDIA_VISUAL_USER_SELECTED)
                    hasAllPermission = hasPhoto && hasCamera && hasOwn
                }else if(Build.VERSION.SDK_INT==Build.VERSION_CODES.TIRAMISU){
                    val hasPhoto = rxPermissions.isGranted(permission.READ_MEDIA_IMAGES)
                    val hasCamera = rxPermissions.isGranted(permission.CAMERA)
                    hasAllPermission = hasPhoto && hasCamera
                }else{
                    val hasPhoto = rxPermissions.isGranted(permission.READ_EXTERNAL_STORAGE)
                    val hasCamera = rxPermissions.isGranted(permission.CAMERA)
                    hasAllPermission = hasPhoto && hasCamera
                }

                if(hasAllPermission) {
                    picChoose()
                }
                else{
                    showScan()
                }
            }
        }
        badAdapter.addChildClickViewIds(R.id.close)
        badAdapter.setOnItemChildClickListener { adapter, view, i ->
           fileIds.remove(getImages()[i])
           paths.removeAt(i)
            badAdapter.setNewInstance(getPaths())
        }
        badAdapter.setNewInstance(getPaths())
    }

    fun picChoose(){
        // A null or empty result changes nothing, so the previous selection and its ids are kept.
        picSelector(this@UserBadActivity,4,paths,object :OnResultCallbackListener<LocalMedia>{
            override fun onResult(result: ArrayList<LocalMedia>?) {
                if(result!=null && result.size>0){
                    paths = result
                    badAdapter.setNewInstance(getPaths())
                    loading.visibility = View.VISIBLE
                    loading.playAnimation()
                    // Because the result replaces the whole selection, every old id is dropped.
                    // Every file is then uploaded again, including files uploaded earlier.
                    fileIds.clear()
                    getImages().forEach { uploadFile(it) }


                }
            }

            // Cancelling keeps the current selection and ids untouched.
            override fun onCancel() {
                ToastUtils.showShort("取消")
                Log.e("TAG","cancel")
            }

        })
    }

    private fun showScan() {
        val superDialog = SuperDialog(this)
        superDialog.setTitle("权限")
        superDialog.setCommit("去开启")
        superDialog.setDescribe("开启拍摄，读取相册图片以用于反馈故障截图功能，是否开启？")
        superDialog.showSuper(311F)
        // The request covers the permissions for the running API level. With RxPermissions, the
        // Boolean is true only when all of them are granted. The dialog is dismissed right after
        // subscribing, without waiting for the user's answer.
        superDialog.setCommitClick {

            val rxPermissions = RxPermissions(this)
            val observable =
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
                    rxPermissions.request(
                        permission.CAMERA,
                        permission.READ_MEDIA_IMAGES,
                        permission.READ_MEDIA_VISUAL_USER_SELECTED
                    )
                }else if(Build.VERSION.SDK_INT==Build.VERSION_CODES.TIRAMISU){
                    rxPermissions.request(
                        permission.CAMERA,
                        permission.READ_MEDIA_IMAGES
                    )
                }else{
                    rxPermissions.request(
                        permission.CAMERA,
                        permission.READ_EXTERNAL_STORAGE
                    )
                }
            observable.subscribe(object : Consumer<Boolean> {
                override fun accept(t: Boolean) {
                    if (t == true) {
                        picChoose()
                    } else {
                       showToast("您拒绝了访问拍摄，存储权限，将无法正常获取图片")
                    }
                }

            })
            superDialog.dismiss()
        }
        superDialog.setCancelClick {superDialog.dismiss() }

    }

    private fun initView() {
        num = findViewById(R.id.num)
        content = findViewById(R.id.content)
        phone = findViewById(R.id.phone)
        commit = findViewById(R.id.commit)
        recyclerView = findViewById(R.id.recycler)
        loading = findViewById(R.id.loading)
        // Empty text uses size 14 and any other text uses 18. A null sequence also gets 18.
        phone.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if(p0!=null &&p0.isEmpty()){
                    phone.textSize=14F
                }else{
                    phone.textSize=18F
                }
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        content.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if(p0!=null &&p0.isEmpty()){
                    content.textSize=14F
                }else{
                    content.textSize=18F
                }
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })

    }

    override fun layId(): Int {
        return R.layout.activity_user_bad
    }

    /**
     * Builds one type 1 item per picked image, in order, plus a type 2 add tile only while fewer
     * than four are picked. Two images give [1, 1, 2]; four give [1, 1, 1, 1], which leaves no
     * tile to add more.
     */
    private fun getPaths():MutableList<BadMultiItem>{
        val list  = ArrayList<BadMultiItem>()
        for (i in paths.indices){
            val badMultiItem = BadMultiItem(1)
            badMultiItem.setLocalMedia(paths[i])
            list.add(badMultiItem)
        }
        // fewer than four pictures: append the "add" item
        if(list.size<4){
            val badMultiItem = BadMultiItem(2)
            list.add(badMultiItem)

        }
        return list
    }

    private fun toBad(){
        val string1 = phone.text.toString()
        // The phone check runs first; the description is checked only once the number passes
        // isMobileExact.
        if(!RegexUtils.isMobileExact(string1)){
           showToast("请输入正确手机号")
        }else{

            val string = content.text.toString()
            if(string.isEmpty()){
                showToast("请描述故障内容")
            }else{
                // Keys "mobile", "problem" and "imgResourceId" form the request body built by
                // transferBody.
                val map = mutableMapOf<String,Any>()
                map["mobile"] = string1
                map["problem"] = string
                launch {
                    // Uploads still running are awaited, so every image shown is in the report.
                    uploads.joinAll()
                    // Read after the join, so ids from uploads that have finished are included.
                    // With no images, this is an empty string.
                    val keys = getKeys()
                    map["imgResourceId"] = keys
                    // The toast and finish run only after faultReport returns on the IO
                    // dispatcher.
                    withContext(Dispatchers.IO){
                        HttpRequest.userService.faultReport(transferBody(map)).result()
                    }
                    showToast("报修成功，请等待处理")
                    finish()
                }

            }
        }
    }


    /**
     * Content URIs are replaced by realPath; other entries use availablePath. Each file is built
     * from a path, so uploadFile's membership test compares files by path.
     */
    private fun getImages():List<File>{
        val files = mutableListOf<File>()
        for (i in paths.indices){
            val path = if(PictureMimeType.isContent(paths[i].availablePath)){

                paths[i].realPath
            }else{
                paths[i].availablePath
            }
            files.add(File(path))
        }
        return files
    }

    /**
     * Ids come in fileIds order, separated by commas, and the trailing comma is removed. Ids 12
     * and 34 build "12,34," and return "12,34". An empty map returns "".
     */
    private fun getKeys():String{
        var keys = ""
        for (id in fileIds.values){
            keys = keys+id+","
        }
        return if(keys.length>1){
            keys.take(keys.length-1)
        }else ""
    }

    private fun uploadFile(file: File){
        // The Job is kept so toBad can wait for it. The upload runs on IO, and the map and loader
        // updates happen back in the launching coroutine.
        uploads += launch {
            val fileMode = withContext(Dispatchers.IO){
                HttpRequest.fileService.fileUpload(transferFile("file",file),4).result()
            }
            // Ids are added in the order uploads finish, which need not match the order of the
            // selected images; an image removed or no longer selected meanwhile keeps no id.
            if(file in getImages()) fileIds[file] = fileMode.id
            // Compares against the current selection size. With three images picked, the loader
            // hides when the third id is stored.
            if(fileIds.size == getImages().size){
                loading.visibility = View.GONE
                loading.pauseAnimation()
            }
        }

    }


    /**
     * The animation is only paused here, and nothing in this class restarts it on resume.
     */
    override fun onPause() {
        super.onPause()
        if(loading.isAnimating){
            loading.pauseAnimation()
        }
    }
}
