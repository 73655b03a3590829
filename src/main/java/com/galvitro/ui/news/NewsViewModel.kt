/*
 * Loads news entries from the repository in a background IO coroutine and publishes each outcome
 * to rssLiveData with postValue, because it runs off the main thread.
 */
package com.galvitro.ui.news

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.galvitro.db.entity.RssEntity
import com.galvitro.di.repository.RssRepository

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NewsViewModel @Inject constructor(
        private val rssRepository: RssRepository
) : ViewModel() {

    val rssLiveData = MutableLiveData<List<RssEntity>>()

    fun getNews(isRefresh: Boolean) {

        viewModelScope.launch(Dispatchers.IO) {

            val news = rssRepository.getNewsList()
            // Stored entries are reused unless a refresh is requested; a refresh clears them
            // before fetching again.
            if (news.isNotEmpty() && !isRefresh) {
                rssLiveData.postValue(rssRepository.getNewsList())
                return@launch
            }

            if (isRefresh) {
                rssRepository.clearNewsList()
            }

            val result = rssRepository.getNewsAsync()

            // A failed fetch posts an empty list, so observers still receive a result.
            if (!result) {
                rssLiveData.postValue(listOf<RssEntity>())
                return@launch
            }

            rssLiveData.postValue(rssRepository.getNewsList())
        }
    }
}
