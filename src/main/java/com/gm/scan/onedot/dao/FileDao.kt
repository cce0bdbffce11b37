/*
 * Stores documents and folders as rows of one SQLite table, mapping a FileDaoBean to columns with
 * values and back with bean. insert and update both use values, so every write covers the same
 * columns, and queryAll reads each column by name. Each call gets its database from the helper's
 * writable or readable handle.
 */
package com.gm.scan.onedot.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The saved documents and folders: one table of [FileDaoBean] rows. */
class FileDao(context: Context) : SQLiteOpenHelper(context, "onedot.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // cardType, isFolder, isStar, level, type and updateTime reject null, while title,
        // creatTime, images and fileDaoBeans may be null. isChoose has no column, so a selection
        // does not survive a reload.
        db.execSQL(
            "CREATE TABLE file (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, creatTime INTEGER, " +
                "updateTime INTEGER NOT NULL, isFolder INTEGER NOT NULL, isStar INTEGER NOT NULL, " +
                "level INTEGER NOT NULL, type INTEGER NOT NULL, cardType TEXT NOT NULL, images TEXT, fileDaoBeans TEXT)"
        )
    }

    /**
     * Leaves existing tables as they are when the version changes.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Inserts a new row (id 0) or replaces the row with the bean's id; returns the row id. */
    fun insert(bean: FileDaoBean): Long {
        val values = values(bean)
        // values carries no id, so a bean with id 0 gets a fresh AUTOINCREMENT id. A non-zero id
        // is written, so CONFLICT_REPLACE overwrites the row that has it.
        if (bean.id != 0) values.put("id", bean.id)
        val id = writableDatabase.insertWithOnConflict("file", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        // Writes the new id back into the bean, so later update and delete calls find its row. For
        // example, the first insert into an empty table gives id 1. If the insert fails the call
        // returns -1, and that value is what gets stored.
        if (bean.id == 0) bean.id = id.toInt()
        return id
    }

    fun update(bean: FileDaoBean) {
        // Rewrites every mapped column of the row with the bean's id; if no row matches, nothing
        // changes.
        writableDatabase.update("file", values(bean), "id = ?", arrayOf(bean.id.toString()))
    }

    fun delete(bean: FileDaoBean) {
        writableDatabase.delete("file", "id = ?", arrayOf(bean.id.toString()))
    }

    /** Every row, newest first. */
    fun queryAll(): MutableList<FileDaoBean> {
        val list = mutableListOf<FileDaoBean>()
        // Rows with equal creatTime put the higher id first, so the later insert comes first. Rows
        // whose creatTime is NULL sort after all others, because SQLite treats NULL as the
        // smallest value.
        readableDatabase.query("file", null, null, null, null, null, "creatTime DESC, id DESC").use {
            // use closes the cursor even if reading a row throws.
            while (it.moveToNext()) list.add(bean(it))
        }
        return list
    }

    private fun values(bean: FileDaoBean) = ContentValues().apply {
        put("title", bean.title)
        put("creatTime", bean.creatTime)
        put("updateTime", bean.updateTime)
        // The Boolean is stored as 1 or 0, and bean turns it back with == 1.
        put("isFolder", bean.isFolder)
        put("isStar", bean.isStar)
        put("level", bean.level)
        put("type", bean.type)
        put("cardType", bean.cardType)
        put("images", bean.images)
        put("fileDaoBeans", bean.fileDaoBeans)
    }

    /**
     * Finds each column by name, so the order of columns in the table does not matter; a missing
     * column throws.
     */
    private fun bean(c: Cursor) = FileDaoBean(
        id = c.getInt(c.getColumnIndexOrThrow("id")),
        title = c.getString(c.getColumnIndexOrThrow("title")),
        creatTime = c.getLong(c.getColumnIndexOrThrow("creatTime")),
        updateTime = c.getLong(c.getColumnIndexOrThrow("updateTime")),
        isFolder = c.getInt(c.getColumnIndexOrThrow("isFolder")) == 1,
        isStar = c.getInt(c.getColumnIndexOrThrow("isStar")),
        level = c.getInt(c.getColumnIndexOrThrow("level")),
        type = c.getInt(c.getColumnIndexOrThrow("type")),
        cardType = c.getString(c.getColumnIndexOrThrow("cardType")),
        images = c.getString(c.getColumnIndexOrThrow("images")),
        fileDaoBeans = c.getString(c.getColumnIndexOrThrow("fileDaoBeans"))
    )
}
