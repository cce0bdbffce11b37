/*
 * Sends a feedback bean through the repository on the IO dispatcher, then publishes the returned
 * string in a LiveData for observers.
 */
package com.gm.scan.onedot.vm

import com.gm.scan.onedot.bean.DotFeedbackBean
import com.gm.scan.onedot.bean.base.DotResultData
import com.gm.scan.onedot.repository.DotFeedbackRepository
import com.gm.scan.onedot.vm.base.BaseViewModel
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackViewMode(private val feedbackRepository: DotFeedbackRepository) : BaseViewModel() {
    val feedback = MutableLiveData<String>()
    fun getFeedback(beanSup: DotFeedbackBean) = launchUI {
        val data = withContext(Dispatchers.IO) {
            return@withContext feedbackRepository.feedback(beanSup)
        }

        // Any result other than Success leaves feedback untouched, so observers get no update and
        // keep the previous value.
        if (data is DotResultData.Success)
            feedback.value = data.data
    }
}
