package com.gm.scan.onedot.ui.home

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gm.scan.onedot.R
import com.gm.scan.onedot.adapter.DotMineHomeDocumentAdapter
import com.gm.scan.onedot.dao.FileDaoBean
import com.gm.scan.onedot.dialog.DotCommonTipDialog
import com.gm.scan.onedot.dialog.EditContentDialog
import com.gm.scan.onedot.dialog.MoreFoldDialog
import com.gm.scan.onedot.ext.getPinYin
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DotHomeFragmentScan : BaseVMFragment<HomeDataViewModel, FragmentDotHomeScanBinding>(),DotEventBusListener{
    //最大层级,就三层

    lateinit var mAdapter: DotMineHomeDocumentAdapter
    /**
     * Folder depth currently open: 0 is the top list, 1 and 2 are nested. Rename and delete pick
     * their write path by this value.
     */
    private var level: Int = 0
    /**
     * Index in datas of the top-level record whose fileDaoBeans JSON is rewritten when a nested
     * item changes at level 1 or 2.
     */
    private var positon: Int = 0
    private var childPositon: Int = 0
    /**
     * Assigned only in the home-document observer. Any click, long press or reflushList before
     * that first load throws UninitializedPropertyAccessException.
     */
    lateinit var datas: MutableList<FileDaoBean>
    private var childDatas: MutableList<FileDaoBean> = mutableListOf()
    private var childTwoDatas:MutableList<FileDaoBean> = mutableListOf()
    private var progressDialog: DotProgressDialog? = null
    private var selectSortBean:SelectSortBean? = null
    private var moreFoldDialog: MoreFoldDialog? = null
    private var commonTipDialog:DotCommonTipDialog? = null
    private var isVisible:Boolean = false
    /**
     * Sort and display settings come from MyApplication, so they must be set before this fragment
     * loads. reflushList dereferences selectSortBean with !!.
     */
    override fun initData() {
        selectSortBean = MyApplication.selectSortBean
        isVisible = MyApplication.isSwitchDocumentType
        level = 0
        mViewModel.getAllFileData("complate_get_file")
    }

    override fun initView(savedInstanceState: Bundle?) {
        registEvent(this)
        mDatabind.rvHomeScan.layoutManager = GridLayoutManager(requireContext(),2)
        mAdapter = DotMineHomeDocumentAdapter()
        var itemDecoration:RecyclerView.ItemDecoration
        // The same flag sets the decoration span count (2 or 1) and the adapter's display mode, so
        // the two always agree.
        if (isVisible){
            itemDecoration = GridSpacingItemDecoration(2,
                resources.getDimensionPixelSize(R.dimen.dp_12),
                false
            )
            mAdapter.changeVisible(isVisible)
        }else{
            itemDecoration = GridSpacingItemDecoration(1,
                resources.getDimensionPixelSize(R.dimen.dp_12),
                false
            )
            mAdapter.changeVisible(isVisible)
        }
        mDatabind.rvHomeScan.addItemDecoration(itemDecoration)
        mDatabind.rvHomeScan.adapter = mAdapter

        mAdapter.setOnItemClickListener { adapter, view, position ->
            reflushList(position)
        }

        mAdapter.setOnItemLongClickListener { adapter, view, position ->
            if ((datas[position] as FileDaoBean).isFolder ){
                // Built once and reused. Constructor arguments apply only to the first pressed
                // folder, so setContent after showNow supplies the current item's title and
                // contents.
                if (moreFoldDialog == null) moreFoldDialog = MoreFoldDialog(requireActivity(),
                    (datas[position] as FileDaoBean).title, (datas[position] as FileDaoBean).fileDaoBeans)
                moreFoldDialog!!.setOnSelectSaveListener(object : MoreFoldDialog.OnSelectSaveListener {
                    override fun save(option: Int) {
                        when(option){
                            0 -> {
                                reName(position, "renmae_fold")
                            }
                            2 -> {
                                if (commonTipDialog == null) commonTipDialog = DotCommonTipDialog(requireActivity(), "温馨提示", "确定删除该文件夹吗？",true)
                                commonTipDialog!!.setConfirmListen(object :DotCommonTipDialog.OnClickListen{
                                    override fun onClickConfrim() {
                                        moreFoldDialog?.dismiss()
                                        showProgressDialog()
                                        // At level 0 the folder record itself is deleted. At level
                                        // 1 the child is dropped from childDatas and the parent's
                                        // JSON is rewritten and saved instead.
                                        if (level == 0) mViewModel.deleteFile((datas[position] as FileDaoBean), "complate_delete_fold")
                                        else if (level == 1){
                                            val gson  = Gson()
                                            childDatas.removeAt(position)
                                            (datas[positon] as FileDaoBean).fileDaoBeans = gson.toJson(childDatas).toString()
                                            mViewModel.updateFile((datas[positon] as FileDaoBean), "complate_udapte_fold")
                                        }
                                        mViewModel.status.observe(this@DotHomeFragmentScan, Observer {
                                            if (it != null) {
                                                LCoroutineUtil.loopForCondition(3000,{
                                                    progressDialog?.dismiss()
                                                    when(it){
                                                        "complate_delete_fold" -> {
                                                            val ver = mViewModel.getQueryByCristomePath((datas[position] as FileDaoBean), COMPLATE_SUCCESS_QUERY)
                                                            ver.observe(this@DotHomeFragmentScan, Observer {
                                                                datas.removeAt(position)
                                                                mAdapter.notifyItemRemoved(position)
                                                                datas.removeAll(mutableListOf(it as FileDaoBean))
                                                                mAdapter.remove(it)
                                                            })
                                                        }
                                                        "complate_udapte_fold" -> {
                                                            mAdapter.removeAt(position)
                                                            mAdapter.notifyItemRemoved(position)
                                                        }
                                                    }
                                                })
                                            }
                                        })
                                    }

                                })
                                // The text is set again after show because a reused dialog keeps
                                // whatever it was built with.
                                commonTipDialog!!.show()
                                commonTipDialog!!.setType("确定删除该文件夹吗？")
                                commonTipDialog!!.setTitle("温馨提示")
                            }
                        }
                    }

                })

                // showNow commits synchronously, so the dialog exists before setContent runs on
                // it.
                moreFoldDialog!!.showNow(childFragmentManager, "moreFoldDialog")
                moreFoldDialog!!.setContent((datas[position] as FileDaoBean).title,(datas[position] as FileDaoBean).fileDaoBeans)
            }

            // Returning true consumes the long press so the item click does not fire as well.
            return@setOnItemLongClickListener true
        }

        mViewModel.complateHomeScan.observe(this,{
            if (it != null){
                when(it){
                    COMPLATE_GET_FILE -> {
                        val live = mViewModel.getHomeDocument()
                        live.observe(this, Observer {
                            Log.e("文件库文件获取结果",any2String(it)!!)
                            if (it != null){
                                //数据分类,按照文件夹和文件,是一样的层级
                                val gson = Gson()
                                // The anonymous TypeToken subclass keeps the generic
                                // List<FileDaoBean> type that erasure would otherwise lose for
                                // Gson.
                                val typeList = object : TypeToken<List<FileDaoBean>>() {}.type
                                // Folders and files come back as one flat list at the same level.
                                // A folder's own children stay as a nested JSON string.
                                val listData:MutableList<FileDaoBean> = gson.fromJson(it.fileDaoBeans, typeList)
                                datas = listData
                                reflushList(LevelDrop.LEVEL_0.ordinal)
                            }else{
                                // With no stored document the list is empty rather than
                                // uninitialized, so later index access is defined.
                                datas = mutableListOf()
                                reflushList(LevelDrop.LEVEL_0.ordinal)

                            }
                        })
                    }

                    COMPLATE_RENMAE_FOLD -> {
                        moreFoldDialog?.dismiss()
                        showProgressDialog()
                        reName(positon,"renmae_fold")
                    }
                    COMPLATE_STAR_FOLD -> {
                        mViewModel.updateFile((datas[childPositon] as FileDaoBean), NOTIC_SETSTAR_FOLDER)
                        // Starring stores isStar 0 and cancelling stores 1.
                        datas[childPositon].isStar = 0
                        mAdapter.notifyItemChanged(childPositon)
                    }
                    COMPLATE_CANCLE_STAR_FOLD -> {
                        datas[childPositon].isStar = 1
                        mAdapter.notifyItemChanged(childPositon)
                        mViewModel.updateFile(datas[childPositon], NOTIC_SETSTAR_FOLDER)

                    }
                    COMPLATE_ADD_FOLD -> {
                        moreFoldDialog?.dismiss()
                        showProgressDialog()
                        val list:MutableList<String> = mutableListOf()
                        list.add(INTERNAL_STROGE)
                        // The new folder is titled with the next count, e.g. complorexCount 4
                        // gives "5". It is added and shown before the insert is persisted.
                        val fileDaoBean = FileDaoBean(0, (it.complorexCount + 1).toString(), null, System.currentTimeMillis(), System.currentTimeMillis(), System.currentTimeMillis(), true, list, 1)
                        datas.add(fileDaoBean)
                        mAdapter.notifyDataSetChanged()
                        mViewModel.insertCristomFile(fileDaoBean,INSERT_CUSTOMER_FOLDER)
                    }
                    COMPLATE_REDUCE_FOLD -> {
                        moreFoldDialog?.dismiss()
                        showProgressDialog()
                        val ver = mViewModel.getQueryByCristomePath((datas[childPositon] as FileDaoBean), COMPLATE_SUCCESS_QUERY)
                        ver.observe(this,Observer{
                            datas.removeAt(childPositon)
                            mAdapter.notifyItemRemoved(childPositon)
                            datas.removeAll(mutableListOf(it as FileDaoBean))
                            mAdapter.remove(it)
                        })

                    }
                }
            }
        })
    }

    override fun startObserve() {
    }

    private fun reflushList(i:Int) {
        //排序
        mViewModel.getListReflush(datas, sortData(datas), isVisible,  mAdapter,selectSortBean!!,i)
    }


    /**
     * 排序数据
     */
    fun sortData(origin:MutableList<FileDaoBean>):MutableList<FileDaoBean>{

        // Index 0 sorts ascending. Index 1 sorts ascending, then reverses. For example, creatTime
        // 3,1,2 becomes 1,2,3, then 3,2,1. Any other type or index leaves the order unchanged.
        when(selectSortBean!!.type){
            CREAT->{
                when(selectSortBean!!.index){
                    0->{
                        origin.sortWith(compareBy { it.creatTime })
                    }
                    1->{
                        origin.sortWith(compareBy { it.creatTime })
                        origin.reverse()
                    }

                }

            }
            RECENT_UPDATE->{
                when(selectSortBean!!.index){
                    0->{
                        origin.sortWith(compareBy { it.updateTime })
                    }
                    1->{
                        origin.sortWith(compareBy { it.updateTime })
                        origin.reverse()
                    }

                }

            }
            ASCI_NAME->{
                when(selectSortBean!!.index){
                    0->{
                        // Names are compared by their pinyin form, so Chinese titles order by
                        // pronunciation, not by code point.
                        origin.sortWith(compareBy { getPinYin(it.title) })
                    }
                    1->{
                        origin.sortWith(compareBy { getPinYin(it.title) })
                        origin.reverse()
                    }

                }

            }


        }



        return origin
    }

    override fun onClick(v: View) {
        //点击事件


    }

    fun reName(mpositon: Int,  even:String) {
        val childFragmentManager = childFragmentManager
        // The current level is passed to the dialog as text.
        val renameFileDialog = EditContentDialog(Activity.RESULT_OK, "重命名文件夹","$level", (datas[mpositon] as FileDaoBean).title)
        renameFileDialog.isCancelable = false
        renameFileDialog.setOnClickListen(object : EditContentDialog.OnClickListen{
            override fun onClickConfrim(content: String) {
                // Defaults to the open parent's index. At levels 1 and 2 the saved record is that
                // parent, which carries the rewritten JSON. Only level 0 saves the renamed item
                // itself.
                var i = positon
                if (even == "renmae_fold"){
                    moreFoldDialog?.dismiss()
                    showProgressDialog()
                }else if (even == "renmae_fifle"){
                    // For file renames the progress dialog appears only when positon is 0.
                    if (i == 0){
                        showProgressDialog()
                    }
                    requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                    mAdapter.updateAllItems(false)
                }
                if (level == 0){
                    i = mpositon
                    (datas[mpositon] as FileDaoBean).title = content
                    (datas[mpositon] as FileDaoBean).updateTime = System.currentTimeMillis()
                }else if (level == 1){
                    (datas[mpositon] as FileDaoBean).title = content
                    (datas[mpositon] as FileDaoBean).updateTime = System.currentTimeMillis()
                    val gson  = Gson()
                    (datas[positon] as FileDaoBean).fileDaoBeans = gson.toJson(childDatas).toString()
                }else if (level == 2){
                    (datas[mpositon] as FileDaoBean).title = content
                    (datas[mpositon] as FileDaoBean).updateTime = System.currentTimeMillis()
                    // The innermost list is serialized first so that the outer JSON written next
                    // contains the updated grandchild data.
                    val gson  = Gson()
                    (childDatas[childPositon] as FileDaoBean).fileDaoBeans = gson.toJson(childTwoDatas).toString()
                    (datas[positon] as FileDaoBean).fileDaoBeans = gson.toJson(childDatas).toString()
                }

                mViewModel.updateFile((datas[i] as FileDaoBean), even)

                mViewModel.status.observe(this@DotHomeFragmentScan,object : Observer<String> {
                    override fun onChanged(t: String?) {
                        if (t != null){
                            // Only rename statuses close the progress dialog and refresh the
                            // renamed row. Other statuses on the shared LiveData are ignored here.
                            if (t == "renmae_fifle" || t == "renmae_fold"){
                                progressDialog?.dismiss()
                                mAdapter.notifyItemChanged(mpositon)
                            }
                        }
                    }

                })

            }
        })
        renameFileDialog.show(childFragmentManager, "RenameFold")

    }

    fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = (DotProgressDialog("请稍后..."))
        }
        // The single cached progress instance is shown synchronously under a fixed tag.
        progressDialog!!.showNow(childFragmentManager, "progressDialog")
    }

    override fun onEvent(event: BaseResult<Int>) {
        when(event.bizName){
            NOTIC_REFLUSH_HOME ->{
                // A refresh event reloads everything from storage through the COMPLATE_GET_FILE
                // path.
                mViewModel.getAllFileData(COMPLATE_GET_FILE)
                mAdapter.notifyDataSetChanged()
            }
        }
    }


}
