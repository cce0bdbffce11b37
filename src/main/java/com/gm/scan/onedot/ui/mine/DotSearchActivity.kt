/*
 * Searches the saved documents by title as the user types. The view model's file list arrives
 * through startObserve and is flattened into documents. Every change to that list or to the search
 * text reruns search, which refills the four-column grid. A tapped result opens its pages in a
 * viewer chosen by its type.
 */
package com.gm.scan.onedot.ui.mine

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gm.scan.onedot.R
import com.gm.scan.onedot.adapter.DotMineHomeDocumentAdapter
import com.gm.scan.onedot.dao.FileDaoBean
import com.gm.scan.onedot.dao.Photo
import com.gm.scan.onedot.ui.base.BaseVMActivity
import com.gm.scan.onedot.ui.home.DotScanComplateActivity
import com.gm.scan.onedot.vm.CameraViewModel
import com.gm.scan.onedot.vm.queryFileList
import com.google.gson.Gson
import org.koin.androidx.viewmodel.ext.android.getViewModel

/** Finds saved documents, in folders too, by title. */
class DotSearchActivity : BaseVMActivity<CameraViewModel>() {
    private val mAdapter by lazy { DotMineHomeDocumentAdapter(this) }
    /**
     * Holds only documents that have pages, with folders already opened, so search filters a flat
     * list.
     */
    private var documents = listOf<FileDaoBean>()

    override fun setLayoutId(): Int = R.layout.activity_search

    override fun initVM(): CameraViewModel = getViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = "搜索"
        findViewById<RecyclerView>(R.id.rv_search).apply {
            layoutManager = GridLayoutManager(this@DotSearchActivity, 4)
            adapter = mAdapter
        }
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Each edit reruns the filter over the current documents.
            override fun afterTextChanged(s: Editable?) = search()
        })
        mAdapter.setOnItemClickListener { _, _, position ->
            val doc = mAdapter.data[position]
            // images holds a JSON array of page paths, and flatten keeps only documents where it
            // is non-empty.
            val pages: MutableList<Any> = Gson().fromJson(doc.images, Array<String>::class.java).toMutableList()
            startActivity(
                Intent(this, if (doc.type == 5) DotPreviewPhotoActivity::class.java else DotScanComplateActivity::class.java)
                    .putExtra("photos", Photo(pages, "", doc.title, doc.cardType, doc.level, doc.creatTime ?: 0))
            )
        }
    }

    override fun initData() = mViewModel.queryFileList()

    override fun startObserve() {
        mViewModel.fileList.observe(this) {
            documents = flatten(it ?: mutableListOf())
            // Reruns the filter so that a key typed before the list arrived applies to it.
            search()
        }
    }

    /** The documents of a level and of every folder in it. */
    private fun flatten(level: List<FileDaoBean>): List<FileDaoBean> = level.flatMap {
        // fileDaoBeans is the JSON array of a folder's entries. Recursing lets folders inside
        // folders be searched, and a folder with no entries adds nothing.
        if (it.isFolder) flatten(it.fileDaoBeans?.let { json -> Gson().fromJson(json, Array<FileDaoBean>::class.java).toList() } ?: listOf())
        else if (it.images.isNullOrEmpty()) listOf() else listOf(it)
    }

    private fun search() {
        val key = findViewById<EditText>(R.id.et_search).text.toString().trim()
        // An empty key shows nothing rather than every document. Matching is a case-sensitive
        // substring test, so the key 合同 finds 租房合同, and a null title never matches.
        mAdapter.setNewInstance(if (key.isEmpty()) mutableListOf() else documents.filter { it.title?.contains(key) == true }.toMutableList())
    }
}
