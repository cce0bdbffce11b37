/*
 * Loads the file list from cameraRepository inside viewModelScope and assigns the result to
 * fileList.
 */
package com.gm.scan.onedot.vm

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * 查询文件列表
 */
fun CameraViewModel.queryFileList() {
    viewModelScope.launch {
        fileList.value = cameraRepository.getFileList()
    }
}
