package com.gm.scan.onedot.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gm.scan.onedot.bean.DotCardTypeBean
import com.gm.scan.onedot.bean.RedWineResponse
import com.gm.scan.onedot.bean.TranslationResponse
import com.gm.scan.onedot.bean.base.DotResultData
import com.gm.scan.onedot.dao.FileDaoBean
import com.gm.scan.onedot.repository.CameraRepositor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class CameraViewModel(val cameraRepository: CameraRepositor) : ViewModel() {
    /**
     * Replaced on every deleteFile call, so observe it after calling deleteFile; an earlier
     * instance never receives the new key event.
     */
    var status = MutableLiveData<String>()

    val translation: LiveData<TranslationResponse> = MutableLiveData<TranslationResponse>()
    val tanslationsError = MutableLiveData<Boolean>()
    fun deleteFile(photoDaoBean: FileDaoBean, keyEvent: String) {
        viewModelScope.launch {
            // A fresh LiveData per deletion, so observers only see this deletion's key event,
            // even when a later deletion has replaced status in the meantime
            val deletion = MutableLiveData<String>()
            status = deletion
            viewModelScope.launch {
                cameraRepository.deleteFile(photoDaoBean)
                deletion.value = keyEvent
            }
        }
    }

    fun getTranslation(accessToken: String, mRequstBody: HashMap<String, Any>, requestImgPart: MultipartBody.Part) {
        viewModelScope.launch {
            // The repository call runs on IO, and the result is handled back on the main
            // dispatcher, where LiveData.value may be set.
            val data = withContext(Dispatchers.IO) {
                cameraRepository.getTranslation(accessToken,mRequstBody,requestImgPart)
            }
            when (data) {
                is DotResultData.Success -> {
                    (translation as MutableLiveData).value = data.data
                }
                is DotResultData.ErrorMessage, is DotResultData.Error -> {
                    // Only ever set to true, and the error message is not passed on to observers.
                    tanslationsError.value = true
                }
            }
        }
    }

    /** All saved rows, filled by queryFileList(). */
    val fileList = MutableLiveData<MutableList<FileDaoBean>?>()
    val redWineData = MutableLiveData<RedWineResponse>()
    /** The row id of the last insertFile. */
    val id = MutableLiveData<Long>()

    fun insertFile(bean: FileDaoBean, keyEvent: String) {
        viewModelScope.launch {
            id.value = cameraRepository.insertFile(bean)
            status.value = keyEvent
        }
    }

    fun updateFile(bean: FileDaoBean, keyEvent: String) {
        viewModelScope.launch {
            cameraRepository.updateFile(bean)
            status.value = keyEvent
        }
    }

    /** Saves a new row, or replaces the saved row with the bean's id. */
    fun insertData(bean: FileDaoBean) {
        viewModelScope.launch { cameraRepository.insertFile(bean) }
    }

    private val cardTypes = MutableLiveData<MutableList<DotCardTypeBean>?>()

    /** Loads the card types of the certificate scan into getCardTypes(). */
    fun getCardType() {
        cardTypes.value = cameraRepository.getCardTypes()
    }

    fun getCardTypes(): LiveData<MutableList<DotCardTypeBean>?> = cardTypes

    fun deleteData(bean: FileDaoBean) {
        viewModelScope.launch { cameraRepository.deleteFile(bean) }
    }
}
