/*
 * Shows the home screen of scanned documents and folders as a grid, with folders nested up to
 * three levels deep. Top-level records come from the view model's fileList LiveData after
 * queryFileList. Deeper levels are not separate rows: each folder keeps its children as Gson JSON
 * in fileDaoBeans, and that JSON is decoded into childDatas or childTwoDatas when the folder is
 * opened. The level field decides which list getDatas returns, and most handlers follow the same
 * steps: change that list, write the child lists back up as JSON into datas[positon], save that
 * record with insertData, then re-sort and rebind the adapter. Tool buttons launch camera or
 * feature screens with an integer type extra, and selection mode swaps the top bar for the bottom
 * action bar.
 */
package com.gm.scan.onedot.ui.home

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.gm.scan.onedot.R
import com.gm.scan.onedot.adapter.DotMineHomeDocumentAdapter
import com.gm.scan.onedot.dao.FileDaoBean
import com.gm.scan.onedot.dao.Photo
import com.gm.scan.onedot.dialog.DotCommonTipDialog
import com.gm.scan.onedot.dialog.DotTipLisenter
import com.gm.scan.onedot.dialog.EditContentDialog
import com.gm.scan.onedot.dialog.MoreFoldDialog
import com.gm.scan.onedot.dialog.ProgressDialog
import com.gm.scan.onedot.dialog.SortDialog
import com.gm.scan.onedot.ui.base.BaseVMFragment
import com.gm.scan.onedot.ui.camera.DotCameraNewActivity
import com.gm.scan.onedot.ui.huoshan.page.DotFunctionalDisplayActivity
import com.gm.scan.onedot.ui.mine.DotPreviewPhotoActivity
import com.gm.scan.onedot.ui.mine.DotProtectActivity
import com.gm.scan.onedot.ui.mine.DotSearchActivity
import com.gm.scan.onedot.ui.zsscan.ShareFileDot
import com.gm.scan.onedot.util.DotMmkvUtil
import com.gm.scan.onedot.util.DotStatusBarUtil
import com.gm.scan.onedot.util.RxUtils
import com.gm.scan.onedot.vm.CameraViewModel
import com.gm.scan.onedot.vm.queryFileList
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.umeng.analytics.MobclickAgent
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.lang.reflect.Type

class DotHomeFragmentScan : BaseVMFragment<CameraViewModel>() {
    /**
     * Chooses the ordering sortData applies: 0 is newest creatTime first, 1 oldest first, 2 title
     * descending, 3 title ascending, 4 type ascending and 5 type descending; any other value keeps
     * the order and only redraws.
     */
    var sortType = 0
    /**
     * Index in childDatas of the second-level folder now open. It is set only when an item is
     * clicked at level 1, and is used at level 2 to write childTwoDatas back into that folder's
     * fileDaoBeans.
     */
    var childPositon = 0

    var isRefresh = false

    var progressDialog: ProgressDialog? = null
    /**
     * Built lazily because requireActivity only works once the fragment is attached, which is not
     * yet true when the property initialiser would run.
     */
    val mAdapter by lazy {
        DotMineHomeDocumentAdapter(requireActivity())
    }
    /**
     * Depth now shown. At 0 the list is datas, at 1 it is childDatas decoded from datas[positon],
     * and at 2 it is childTwoDatas decoded from childDatas[childPositon]. It changes only on
     * folder clicks (0 to 1 to 2), on the back button (2 to 1 to 0) and on the reset in toOne.
     */
    var level = 0
    /**
     * Index in datas of the top-level folder now open; set only when an item is clicked at level
     * 0. It is the record whose fileDaoBeans JSON is rewritten when a nested item changes at
     * level 1 or 2.
     */
    var positon = 0
    var moreFoldDialog: MoreFoldDialog? = null
    /**
     * Last feature code handed to showPopup; the buttons below store 2, 4, 1, 3, 5 or 7 here.
     */
    var pos = 0
    var editContentDialog: EditContentDialog? = null
    var sortDialog: SortDialog? = null
    var commonTipDialog: DotCommonTipDialog? = null
    /**
     * Flipped on every tap of the delete icon and passed to updateAllItems, so taps alternate
     * between its two states.
     */
    private var isShow = true
    override fun initData() {
        getData()
    }

    /**
     * Results do not come back from this call; they arrive through the fileList observer in
     * startObserve, which replaces datas.
     */
    private fun getData() {
        mViewModel.queryFileList()
    }

    /**
     * Holds a reference to whichever level list getDatas last returned, not a copy, so removeIf on
     * it in the delete handler removes items from that level's list itself.
     */
    var oldDatas = mutableListOf<FileDaoBean>()
    /**
     * A Kotlin property named datas already compiles to a JVM getter called getDatas, so this
     * function needs a different JVM name to avoid a platform declaration clash.
     */
    @JvmName("levelDatas")
    fun getDatas(): MutableList<FileDaoBean> {
        if (level == 0) {
            oldDatas = datas
        } else if (level == 1) {
            oldDatas = childDatas
        } else if (level == 2) {
            oldDatas = childTwoDatas
        }

        return oldDatas
    }

    override fun initView() {
        DotStatusBarUtil.setMargin(requireActivity(), requireView().findViewById<LinearLayout>(R.id.ll_home_top))
        RxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_setting), object : RxUtils.OnEvent {
            override fun onEventClick() {
                //设置
                MobclickAgent.onEvent(requireActivity(), "yjsmw_setting")
                requireActivity().startActivity(Intent(requireActivity(), DotProtectActivity::class.java))
            }
        })
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_wdsm), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "zysmds_text")
                // toCamera passes the code as the contentType extra; the codes used on this screen
                // are 0, 1, 3, 4, 5, 6 and 7.
                toCamera(0)
            }
        })
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_ptsz), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "zysmds_text")
                toCamera(1)
            }
        })
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_shuiyin), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "zysmds_add_market")
                toCamera(4)
            }
        })
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_pzfy), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "translation_market")
                toCamera(5)
            }
        })
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_hjsb), object : RxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(6)
            }
        })
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_sjfx), object : RxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(7)
            }
        })
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_lzp), object : RxUtils.OnEvent {
            override fun onEventClick() {
                pos = 2
                showPopup(pos)
            }
        })
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_nlbh), object : RxUtils.OnEvent {
            override fun onEventClick() {
                pos = 4
                showPopup(pos)
            }
        })
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_zjsm), object : RxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().startActivity(Intent(requireActivity(), DotCertificateScanActivity::class.java))
            }
        })
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_ewm), object : RxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(3)
            }
        })
        // Wires four more feature buttons in a single loop. Each click stores its code in pos and
        // opens the feature display screen with that code, just like the tv_lzp and tv_nlbh
        // buttons above.
        mapOf(R.id.tv_rxmh to 1, R.id.tv_bbfx to 3, R.id.tv_hzp to 5, R.id.tv_srhc to 7).forEach { (id, type) ->
            RxUtils.doubleClick(requireView().findViewById<TextView>(id), object : RxUtils.OnEvent {
                override fun onEventClick() {
                    pos = type
                    showPopup(pos)
                }
            })
        }

        //搜索
        RxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_search), object : RxUtils.OnEvent {
            override fun onEventClick() {
                //最好跳转到搜索列表
                requireActivity().startActivity(Intent(requireActivity(), DotSearchActivity::class.java))
            }
        })
        //批量删除
        requireView().findViewById<ImageView>(R.id.iv_delete_file).setOnClickListener(object : View.OnClickListener {
            // Sets every item's selection state through updateAllItems. The bottom action bar is
            // hidden only when isShow was false before this tap, and isShow is flipped afterwards
            // for the next tap.
            override fun onClick(p0: View?) {
                mAdapter.updateAllItems(false, isShow)
                if (!isShow) requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                    View.GONE
                isShow = !isShow
            }
        })

        //返回
        requireView().findViewById<TextView>(R.id.tv_back_level).setOnClickListener(object : View.OnClickListener {
            // Moves up one level and shows the add-folder icon again, since it is hidden at level
            // 2. The parent list already holds any changes made below, because every nested edit
            // also writes JSON into the in-memory parent entries. The parent is re-sorted with the
            // current sortType before it is rebound.
            override fun onClick(v: View?) {
                if (level == 2) {
                    level = 1
                    requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
                } else if (level == 1) {
                    level = 0
                    requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
                }
                if (level == 0) {
                    requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.GONE
                }
                requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).apply {
                    if (visibility == View.VISIBLE) visibility = View.GONE
                }
                requireView().findViewById<LinearLayout>(R.id.ly_top).apply {
                    if (visibility == View.GONE) visibility = View.VISIBLE
                }
                sortData()
                mAdapter.setNewInstance(getDatas())
            }
        })

        //分享
        requireView().findViewById<TextView>(R.id.tv_share).setOnClickListener(object : View.OnClickListener {
            // Collects the image paths of every chosen item at the current level. images is a JSON
            // array of path strings; chosen items whose images is null or empty add nothing.
            // Afterwards it leaves selection mode and clears all choices.
            override fun onClick(p0: View?) {
                val fileList: MutableList<File> = ArrayList()

                // 获取所有选中的文件路径
                if (getDatas().size > 0) {
                    for (i in 0 until getDatas().size) {
                        if (getDatas()[i].isChoose) {
                            val images = getDatas()[i].images

                            if (!images.isNullOrEmpty()) {

                                // The anonymous TypeToken subclass keeps the generic type
                                // List<String> available at runtime, which Gson needs in order to
                                // build a typed list.
                                val type: Type = object : TypeToken<List<String?>?>() {}.type
                                val list: List<String> = Gson().fromJson(getDatas()[i].images, type)

                                // 将字符串路径转换为File对象，并添加到List中
                                for (j in list.indices) {
                                    fileList.add(File(list[j]))
                                }
                            }
                        }
                    }
                }

                ShareFileDot.openFileByApp(requireActivity(), fileList);//分享文件

                requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                    View.GONE
                mAdapter.updateAllItems(false)
            }
        })

        //删除
        requireView().findViewById<TextView>(R.id.tv_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                commonTipDialog = DotCommonTipDialog(
                    requireActivity(),
                    object : DotTipLisenter {
                        // deleteData is called for each chosen item while getDatas still holds
                        // them. They are then removed from the current list through its oldDatas
                        // alias, and the removal is made permanent differently at each level.
                        override fun confirm() {
                            if (getDatas().size > 0) {
                                for (i in 0 until getDatas().size) {
                                    if (getDatas()[i].isChoose) {
                                        mViewModel.deleteData(getDatas()[i])//删除
                                    }
                                }
                            }

                            oldDatas.removeIf { it.isChoose }//移除
                            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                                View.GONE

                            if (level == 0) {
                                // The two complementary removeIf calls together empty the child
                                // lists, so no stale nested data survives the reload from getData.
                                childDatas.removeIf { it.isFolder }//移除
                                childDatas.removeIf { !it.isFolder }//移除=> 全部移除
                                childTwoDatas.removeIf { it.isFolder }//移除
                                childTwoDatas.removeIf { !it.isFolder }//移除
                                getData()
                            } else if (level == 1) {
                                childTwoDatas.removeIf { it.isFolder }//移除
                                childTwoDatas.removeIf { !it.isFolder }//移除
                                // At level 1 the deletion is saved by rewriting the open top-level
                                // folder. For example, with positon 3, datas[3].fileDaoBeans
                                // becomes the JSON of childDatas without the deleted items, and
                                // that record is saved.
                                datas.get(positon).fileDaoBeans =
                                    Gson().toJson(childDatas)//存储普通的列表
                                mViewModel.insertData(datas.get(positon))
                            } else if (level == 2) {
                                // At level 2 the second-level folder gets childTwoDatas first, then
                                // the top-level folder gets childDatas and is saved.
                                childDatas.get(childPositon).fileDaoBeans =
                                    Gson().toJson(childTwoDatas)//存储普通的列表
                                datas.get(positon).fileDaoBeans =
                                    Gson().toJson(childDatas)//存储普通的列表
                                mViewModel.insertData(datas.get(positon))
                            }

                            // At level 0 this shows the trimmed list at once; the observer
                            // replaces it again when the query started by getData returns.
                            sortData()
                            mAdapter.setNewInstance(getDatas())
                            // Dropping the reference means the next tap builds a fresh dialog
                            // around the current state.
                            commonTipDialog = null
                        }

                        override fun cancel() {
                        }
                    },
                    "删除",
                    "确认要删除该文件吗？",
                    "取消",
                    "确认"
                )
                commonTipDialog?.show()

            }
        })

        //重命名
        requireView().findViewById<TextView>(R.id.tv_rename).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // reName is called for each chosen item, and every call reuses the single
                // editContentDialog instance. The rename button is hidden whenever two or more
                // non-folder items are chosen.
                if (getDatas().size > 0) {
                    for (i in 0 until getDatas().size) {
                        if (getDatas()[i].isChoose) {
                            reName(i, "renmae_fifle")
                        }
                    }
                }
            }
        })
        RxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_sort), SortClickListener(this))
        requireView().findViewById<ImageView>(R.id.iv_add_fold).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The dialog is created once. Its listener reads level at confirm time, so the
                // same instance serves every level.
                if (moreFoldDialog == null) {
                    moreFoldDialog =
                        MoreFoldDialog(requireActivity(), object : MoreFoldDialog.ClickListener {
                            override fun onConfirm(content: String) {
                                // A top-level folder is stored as its own database row and then
                                // reloaded; nested folders exist only inside their parent's JSON.
                                if (level == 0) {
                                    val fileDao = FileDaoBean(
                                        title = content,
                                        isFolder = true,
                                        creatTime = System.currentTimeMillis()
                                    )
                                    mViewModel.insertData(fileDao)
                                    getData()

                                } else if (level == 1) {

                                    if (childDatas == null || childDatas.isEmpty()) {
                                        childDatas = ArrayList()
                                    }
                                    // The new folder goes at index 0 of a fresh copy, which
                                    // replaces childDatas. The copy is serialised into
                                    // datas[positon] and that record is saved.
                                    val fileDao = FileDaoBean(
                                        title = content, isFolder = true, creatTime = System.currentTimeMillis()
                                    )
                                    val mData = mutableListOf<FileDaoBean>()

                                    mData.addAll(childDatas)
                                    mData.add(0, fileDao)

                                    childDatas = mData
                                    datas.get(positon).fileDaoBeans =
                                        Gson().toJson(mData)//存储普通的列表
                                    mViewModel.insertData(datas.get(positon))

                                } else if (level == 2) {
                                    if (childTwoDatas == null || childTwoDatas.isEmpty()) {
                                        childTwoDatas = ArrayList()
                                    }

                                    val fileDao = FileDaoBean(
                                        title = content, isFolder = true,
                                        creatTime = System.currentTimeMillis()
                                    )

                                    // Same as level 1, but the parent is the second-level folder
                                    // at childPositon; it is saved into the top-level row at positon.
                                    val mData = mutableListOf<FileDaoBean>()
                                    mData.addAll(childTwoDatas)
                                    mData.add(0, fileDao)
                                    childTwoDatas = mData
                                    childDatas.get(childPositon).fileDaoBeans =
                                        Gson().toJson(mData)//存储普通的列表
                                    datas.get(positon).fileDaoBeans = Gson().toJson(childDatas)
                                    mViewModel.insertData(datas.get(positon))
                                }
                                sortData()
                                mAdapter.setNewInstance(getDatas())
                            }

                        })
                }
                moreFoldDialog!!.setContent("新建文件夹", "", "")
                moreFoldDialog!!.showDialog(childFragmentManager)
            }
        })
        val layoutManager: GridLayoutManager = object : GridLayoutManager(requireActivity(), 4, GridLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean { //禁止列表自身纵向滚动
                return false
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rv_document).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_document).adapter = mAdapter
        val viewEmpty = LayoutInflater.from(requireActivity())
            .inflate(R.layout.layout_empty, null)
        // The adapter shows this view whenever the current level's list is empty.
        mAdapter.setEmptyView(viewEmpty)

        //长按
        mAdapter.setOnItemLongClickListener(
            OnItemLongClickListener { madapter: BaseQuickAdapter<*, *>, view: View, i: Int ->
                mAdapter.updateAllItems(true)
                requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                    View.VISIBLE
                true
            })

        //点击选中
        mAdapter.setOnItemChildClickListener(
            OnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, i: Int ->
                if (view.id == R.id.iv_click) {
                    mAdapter.updateItems(i)
                    // Counts only chosen non-folder items. For example, two chosen photos give 2,
                    // which hides rename; one photo plus one folder gives 1, which keeps rename
                    // visible. When the count is 0, the action bar is hidden and the top bar
                    // returns, even if folders are still chosen.
                    var countFileNum = 0
                    for (i in 0 until getDatas().size) {
                        if (getDatas()[i].isChoose && !getDatas()[i].isFolder) {
                            countFileNum++
                        }
                    }
                    if (countFileNum >= 2)
                        requireView().findViewById<TextView>(R.id.tv_rename).visibility = View.GONE
                    else
                        requireView().findViewById<TextView>(R.id.tv_rename).visibility = View.VISIBLE


                    if (countFileNum != 0) {
                        requireView().findViewById<NestedScrollView>(R.id.scroll_view).εενενξξξ(130)
                        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                    }
                }
            })

        //item 点击
        mAdapter.setOnItemClickListener(OnItemClickListener { madapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            if (getDatas()[position].type == 5) {
                if (!getDatas()[position].images.isNullOrEmpty()) {
                    val mData: MutableList<Any> = ArrayList()
                    val type: Type = object : TypeToken<List<String?>?>() {}.type
                    val datas: List<String> = Gson().fromJson(getDatas()[position].images, type)
                    for (i in datas.indices) {
                        mData.add(datas[i])
                    }
                    startActivity(
                        Intent(
                            requireActivity(),
                            DotPreviewPhotoActivity::class.java
                        ).putExtra(
                            "photos", Photo(
                                mData, getType(getDatas()[position].type),
                                getDatas()[position].title, getDatas()[position].cardType,
                                level, getDatas()[position].creatTime!!
                            )
                        )
                    )
                }
            } else {
                // Guards against a click position beyond the current list.
                if (getDatas().size > position) {
                    mAdapter.updateAllItems(false)
                    // The index is stored before the code checks whether the item is a folder, so
                    // clicking a plain file at level 0 also moves positon, and clicking one at
                    // level 1 moves childPositon.
                    if (level == 0) {
                        positon = position
                    } else if (level == 1) {
                        childPositon = position
                    }


                    if (getDatas()[position].isFolder) {
                        requireView().findViewById<TextView>(R.id.tv_back_level).visibility =
                            View.VISIBLE

                        if (level == 0) {
                            requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility =
                                View.VISIBLE
                            if (getDatas()[position].isFolder) {
                                val type: Type = object : TypeToken<MutableList<FileDaoBean?>?>() {}.type
                                val gson = Gson()
                                // positon was just set to position, so this reads the clicked
                                // folder's own JSON; empty or missing JSON gives an empty child
                                // list.
                                if (!getDatas()[positon].fileDaoBeans.isNullOrEmpty()) { //第二层

                                    childDatas = gson.fromJson(getDatas()[positon].fileDaoBeans, type)
                                } else {
                                    childDatas = ArrayList()
                                }
                            }
                            level = 1
                            sortData()
                            mAdapter.setNewInstance(getDatas())
                        } else if (level == 1) {   //第三层
                            // Hiding add-folder at level 2 stops the screen from creating a fourth
                            // level.
                            requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility =
                                View.GONE
                            if (getDatas()[position].isFolder) {
                                val type: Type = object : TypeToken<MutableList<FileDaoBean?>?>() {}.type
                                val gson = Gson()
                                if (!getDatas()[position].fileDaoBeans.isNullOrEmpty()) {

                                    childTwoDatas = gson.fromJson(getDatas()[position].fileDaoBeans, type)
                                } else {
                                    childTwoDatas = ArrayList()
                                }
                            }
                            level = 2
                        }

                        sortData()
                        mAdapter.setNewInstance(getDatas())


                    } else {

                        val images = getDatas()[position].images
                        if (!images.isNullOrEmpty()) {
                            val mData: MutableList<Any> = ArrayList()
                            val type: Type = object : TypeToken<List<String?>?>() {}.type
                            val imageList: List<String> = Gson().fromJson(getDatas()[position].images, type)
                            for (i in imageList.indices) {
                                mData.add(imageList[i])
                            }
                            // id is the database id of a top-level row. At level 0 it is the
                            // clicked file's own row; at deeper levels it is datas[positon], the
                            // top-level folder whose JSON contains the file.
                            var id: Int = 0
                            if (level == 0) {
                                id = datas[position].id
                            } else {
                                id = datas[positon].id
                            }

                            startActivity(
                                Intent(
                                    requireActivity(),
                                    DotScanComplateActivity::class.java
                                ).putExtra("id", id)
                                    .putExtra(
                                        "photos", Photo(
                                            mData, getType(getDatas()[position].type),
                                            getDatas()[position].title, getDatas()[position].cardType,
                                            level, getDatas()[position].creatTime!!
                                        )
                                    )
                            )

                        }

                    }
                    // Any click on a valid item leaves selection mode.
                    requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                }
            }
        })

    }

    /*重命名文件*/
    fun reName(position: Int, model: String?) {
        // The dialog is built only once, with the first title it is given; later calls refresh the
        // title through setContent after show.
        if (editContentDialog == null) {
            editContentDialog =
                EditContentDialog(requireActivity(), "重命名", null, getDatas()[position].title)
        }
        editContentDialog!!.setConfirmListen(object : EditContentDialog.ClickListener {
            override fun onConfirm(bean: Any?, content: String) {
                // Only the "renmae_fifle" model is passed on this screen; the "add_fifle" branch
                // does nothing.
                if (model == "add_fifle") {
                } else {
                    //重命名
                    getDatas()[position].title = content
                    /*如果是二级三级页面*/
                    if (level == 0) {
                        datas[position].title = content
                        mViewModel.insertData(getDatas()[position])
                    } else if (level == 1) {
                        childDatas[position].title = content
                        datas[positon].fileDaoBeans = Gson().toJson(childDatas)
                        mViewModel.insertData(datas[positon])//修改对应的列表

                    } else if (level == 2) {
                        childTwoDatas[position].title = content
                        // If either parent list is empty, the JSON is not rewritten and nothing is
                        // saved for level 2.
                        if (childDatas != null && childDatas.isNotEmpty()) {
                            childDatas[childPositon].fileDaoBeans = Gson().toJson(childTwoDatas)
                        }
                        if (datas != null && datas.isNotEmpty()) {
                            datas[positon].fileDaoBeans = Gson().toJson(childDatas)
                            mViewModel.insertData(datas[positon])//修改对应的列表
                        }
                    }
                    requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                    sortData()
                    mAdapter.setNewInstance(getDatas())
                    // Clears every item's choice, so the next selection starts fresh.
                    mAdapter.updateAllItems(false)

                }
            }

        })
        editContentDialog!!.show()
        editContentDialog!!.setContent("重命名", null, getDatas()[position].title)
    }

    fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(requireActivity(), 1)
        }
        progressDialog!!.showDialog(childFragmentManager)
    }


    /**
     * Opens the camera screen with the given code as its contentType extra.
     */
    private fun toCamera(type: Int) {
        val mIntent = Intent(requireContext(), DotCameraNewActivity::class.java)
        mIntent.putExtra("contentType", type)
        startActivity(mIntent)
    }

    private fun toFunctionalDisplayActivity(type: Int) {
        startActivity(
            Intent(
                requireActivity(),
                DotFunctionalDisplayActivity::class.java
            ).putExtra("type", type)
        )
    }


    /**
     * Reacts to a stored boolean flag named isrefresh. The flag is cleared after the reset, so the
     * reset runs once each time the flag is set.
     */
    override fun onResume() {
        super.onResume()
        if (DotMmkvUtil.getBooleanNew("isrefresh")) {
            toOne()
            DotMmkvUtil.set("isrefresh", false)
        }
    }

    /**
     * Replaces all level lists with new empty ones and resets every index before reloading, so
     * none of the old child lists can be written back into a top-level record afterwards.
     */
    private fun toOne() {
        isRefresh = true
        childDatas = ArrayList()
        childTwoDatas = ArrayList()
        level = 0
        positon = 0
        childPositon = 0
        oldDatas = ArrayList()
        datas = ArrayList()

        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE

        getData()
    }


    fun showPopup(pos: Int) {
        toFunctionalDisplayActivity(pos)
    }

    /**
     * The top-level records, replaced as a whole by each fileList emission.
     */
    var datas = mutableListOf<FileDaoBean>()
    override fun startObserve() {
        if (mViewModel != null) {
            mViewModel.let {
                // The observer is tied to this fragment's lifecycle. Each emission is sorted
                // newest first, whatever sortType is set, and shown with all choices cleared. The
                // label shows the number of top-level records.
                it.fileList.observe(this, Observer { data ->
                    data?.let {
                        datas = it
                        // Sorting ascending and then reversing gives newest first. For example,
                        // creatTime values 100, 300 and 200 sort to 100, 200, 300 and then reverse
                        // to 300, 200, 100; compareBy puts null times first, so they end up last.
                        datas.sortWith(compareBy<FileDaoBean> { it.creatTime })
                        datas.reverse()
                        oldDatas = datas
                        mAdapter.setNewInstance(oldDatas)
                        mAdapter.updateAllItems(false)
                        requireView().findViewById<TextView>(R.id.tv_all).text = "所有文档（${datas.size}）"
                    }
                })
            }
        }
    }

    /**
     * Resolves CameraViewModel through Koin's fragment extension.
     */
    override fun initVM(): CameraViewModel = getViewModel<CameraViewModel>()


    var childDatas = mutableListOf<FileDaoBean>()
    var childTwoDatas = mutableListOf<FileDaoBean>()

    /**
     * Sorts the current level's list in place. After setNewInstance, the adapter holds that same
     * list object, so notifyDataSetChanged is enough to redraw it. For example, with sortType 2,
     * titles b, a, c sort to a, b, c and then reverse to c, b, a.
     */
    fun sortData() {
        if (sortType == 0) {
            getDatas().sortWith(compareBy<FileDaoBean> { it.creatTime })
            getDatas().reverse()
        } else if (sortType == 1) {
            getDatas().sortWith(compareBy<FileDaoBean> { it.creatTime })

        } else if (sortType == 2) {
            getDatas().sortWith(compareBy<FileDaoBean> { it.title })
            getDatas().reverse()
        } else if (sortType == 3) {
            getDatas().sortWith(compareBy<FileDaoBean> { it.title })

        } else if (sortType == 4) {
            getDatas().sortWith(compareBy<FileDaoBean> { it.type })

        } else if (sortType == 5) {
            getDatas().sortWith(compareBy<FileDaoBean> { it.type })
            getDatas().reverse()
        }
        mAdapter.notifyDataSetChanged()
    }


    var isInvertSord = true//排序
    override fun setLayoutResId(): Int {
        return R.layout.ps_fragment_home_sup
    }


    /**
     * Turns a record's type into the label passed in Photo. Only 1, 2 and 3 have their own labels;
     * every other value, including 0 and 5, gets the default label.
     */
    private fun getType(imgType: Int): String {
        return when (imgType) {
            1 -> "拍图识字"
            2 -> "证件扫描"
            3 -> "二维码扫描"
            else -> "文档扫描"
        }
    }


}
