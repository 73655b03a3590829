/*
 * Parses an Atom-style feed string into News items with a pull parser. Each entry element starts a
 * new item, its id, title, published and link children fill it, and its closing tag appends it to
 * the list. A style attribute of important on the entry marks the item. Publication times are read
 * as GMT with one resource pattern and rewritten in the device time zone with another.
 */
package com.galvitro.util;

import android.content.Context;
import android.util.Xml;

import cn.galvitro.R;
import com.galvitro.entity.News;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RSSUtil {

    private static final String STANDARD_TIME_ZONE = "GMT";
    private static final String TAG_ENTRY = "entry";
    private static final String TAG_ID = "id";
    private static final String TAG_TITLE = "title";
    private static final String TAG_PUBLISHED = "published";
    private static final String TAG_LINK = "link";
    private static final String ATTRIBUTE_STYLE = "style";
    private static final String STYLE_IMPORTANT = "important";
    private static final String ATTRIBUTE_HREF = "href";


    public static List<News> parseRssNews(Context context, String text)
            throws XmlPullParserException, IOException, ParseException {
        List<News> newsList = new ArrayList<>();
        // Null input yields an empty list rather than an exception.
        if(text == null) {
            return newsList;
        }
        SimpleDateFormat parseDateFormat = new SimpleDateFormat(
                context.getString(R.string.parser_news_date),
                Locale.getDefault());
        parseDateFormat.setTimeZone(TimeZone.getTimeZone(STANDARD_TIME_ZONE));
        SimpleDateFormat formatterDateFormat = new SimpleDateFormat(
                context.getString(R.string.formatter_news_date), Locale.getDefault());
        formatterDateFormat.setTimeZone(TimeZone.getDefault());

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(text));

        News news = null;
        int parserEvent = parser.getEventType();
        while (parserEvent != XmlPullParser.END_DOCUMENT) {
            switch (parserEvent) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();

                    if (tagName.equals(TAG_ENTRY)) {
                        news = new News();

                        int attributeCount = parser.getAttributeCount();
                        for (int i = 0; i < attributeCount; i++) {
                            String attrName = parser.getAttributeName(i);
                            String attrValue = parser.getAttributeValue(i);
                            if (attrName.equals(ATTRIBUTE_STYLE)
                                    && attrValue.equals(STYLE_IMPORTANT)) {
                                news.setIsImportant(true);
                            }
                        }
                    } else if (news != null) {
                        // Tags seen while no entry is open, such as the feed's own id or title,
                        // are skipped because news is null there.
                        if (tagName.equals(TAG_ID)) {
                            // nextText reads a text-only element and leaves the parser on its end
                            // tag; an element with child tags here makes it throw
                            // XmlPullParserException.
                            news.setId(parser.nextText());
                        } else if (tagName.equals(TAG_TITLE)) {
                            news.setTitle(parser.nextText());
                        } else if (tagName.equals(TAG_PUBLISHED)) {
                            // One unparseable date throws ParseException and no list is returned.
                            // As an example, 23:30 GMT on a device at UTC+9 becomes 08:30 the next
                            // day.
                            Date parsedDate = parseDateFormat.parse(parser.nextText());
                            news.setPublished(formatterDateFormat.format(parsedDate));
                        } else if (tagName.equals(TAG_LINK)) {
                            // Only the first href attribute is kept; the link's text is not read.
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                String attrName = parser.getAttributeName(i);
                                if (attrName.equals(ATTRIBUTE_HREF)) {
                                    news.setLink(parser.getAttributeValue(i));
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String endTag = parser.getName();
                    if (endTag.equals(TAG_ENTRY)) {
                        // Entries are added even if some fields never appeared, leaving those
                        // unset.
                        newsList.add(news);
                        news = null;
                    }
                    break;
            }
            parserEvent = parser.next();
        }

        return newsList;
    }
}
