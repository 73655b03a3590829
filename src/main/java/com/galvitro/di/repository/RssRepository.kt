/*
 * Downloads a news feed as XML, parses its Atom-style entries with a streaming pull parser, and
 * stores each entry through RssDao. getNewsAsync runs the fetch and parse on the IO dispatcher and
 * turns any failure into false. The parser collects every entry in memory first and only then
 * inserts them. The other methods read, clear or re-insert stored rows directly through the same
 * DAO.
 */
package com.galvitro.di.repository

import android.database.sqlite.SQLiteConstraintException
import com.galvitro.db.dao.RssDao
import com.galvitro.db.entity.RssEntity
import com.galvitro.ui.news.Atom
import java.io.StringReader
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import timber.log.Timber

@Singleton
class RssRepository @Inject constructor(
    private val rssDao: RssDao,
    private val networkRepository: NetworkRepository,
) {

    /**
     * @return Boolean true if the news feed was fetched and stored.
     * false is failed
     */
    suspend fun getNewsAsync(): Boolean = withContext(Dispatchers.IO) {
        // Any exception from the fetch or the parse is logged and yields false. That includes an
        // unparsable published date, which aborts the whole batch before anything is inserted.
        return@withContext try {
            val xml = networkRepository.getRssAsync()
            parserRss(xml)
            true
        } catch (e: Exception) {
            Timber.e(e)
            false
        }
    }

    suspend fun getNewsList(): List<RssEntity> {
        return rssDao.findAll()
    }

    suspend fun clearNewsList() {
        rssDao.deleteAllRss()
    }

    /**
     * Inserts one row at a time. Unlike parserRss, a constraint violation here is not caught and
     * propagates to the caller.
     */
    suspend fun restoreNewsList(newsList: List<RssEntity>) {
        newsList.forEach {
            rssDao.insert(it)
        }
    }

    private suspend fun parserRss(xml: String) {
        val dataList = mutableListOf<Atom?>()

        // An empty response skips parsing and inserts nothing, yet getNewsAsync still reports
        // true.
        if (xml.isNotEmpty()) {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()
            parser.setInput(StringReader(xml))

            var eventType = parser.eventType
            var element: Atom? = null
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // For text and document events this is null; the nullable equals extension then
                // simply matches no branch.
                val tag = parser.name
                when (eventType) {
                    XmlPullParser.START_TAG -> when {
                        // Each entry start replaces the current element, and the entry is marked
                        // important only when its style attribute is exactly "important".
                        tag.equals(TAG_ENTRY, true) -> {
                            element = Atom().apply {
                                for (i in 0 until parser.attributeCount) {
                                    if (parser.getAttributeName(i) == TAG_STYLE) {
                                        if (parser.getAttributeValue(i) == TAG_IMPORTANT) {
                                            important = true
                                        }
                                    }
                                }
                            }
                        }
                        // Unlike the other tags, this match is case-sensitive. The id is the text
                        // after the last "=", so "...?p=42" gives 42. Text with no "=" is parsed
                        // whole, and non-numeric text leaves the id unset.
                        tag.equals(TAG_ID, false) -> {
                            try {
                                element?.apply { id = parser.nextText().trim().split("=").last().toLong() }
                            } catch (e: NumberFormatException) {
                                Timber.d(e)
                            }
                        }
                        tag.equals(TAG_TITLE, true) -> {
                            element?.let { it.title = parser.nextText().trim() }
                        }
                        tag.equals(TAG_PUBLISHED, true) -> {
                            element?.let {
                                it.published = OffsetDateTime.parse(parser.nextText().trim())
                                    .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                            }
                        }
                        tag.equals(TAG_LINK, true) -> {
                            element?.let {
                                // Takes the href attribute of the link tag. If an entry has
                                // several link tags, the last one wins.
                                it.link = parser.getAttributeValue(null, ATTR_HREF)
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> if (tag.equals(TAG_ENTRY, true)) {
                        element?.let { dataList.add(it) }
                    }
                }
                eventType = parser.next()
            }
        }

        dataList.forEach { rss ->
            val entity = RssEntity(rss!!.id, rss.title, rss.published, rss.link, rss.important)
            try {
                rssDao.insert(entity)
            } catch (e: SQLiteConstraintException) {
                Timber.w("Already exists: " + rss.id)
            }
        }
    }

    companion object {
        private const val TAG_ENTRY = "entry"
        private const val TAG_STYLE = "style"
        private const val TAG_IMPORTANT = "important"
        private const val TAG_ID = "id"
        private const val TAG_TITLE = "title"
        private const val TAG_PUBLISHED = "published"
        private const val TAG_LINK = "link"
        private const val ATTR_HREF = "href"
    }
}
