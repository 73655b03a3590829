/*
 * Turns feed XML text into a list of News, one per entry element, reading each entry's id, title,
 * link href, importance style and published date. A pull parser walks the events while one News is
 * open between an entry's start and end tags; child tags outside an entry are ignored, so
 * feed-level titles and ids are skipped. Dates are parsed as GMT with one resource pattern and
 * reformatted in the device time zone with another.
 */
package cn.galvitro.util;

import android.content.Context;
import android.util.Xml;

import cn.galvitro.R;
import cn.galvitro.entity.News;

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
	private static final String TAG_ENTRY = "entry";
	private static final String TAG_TITLE = "title";
	private static final String TAG_ID = "id";
	private static final String TAG_PUBLISHED = "published";
	private static final String TAG_LINK = "link";
	private static final String ATTRIBUTE_HREF = "href";
    private static final String ATTRIBUTE_STYLE = "style";
    private static final String STYLE_IMPORTANT = "important";
	private static final String STANDARD_TIME_ZONE = "GMT";

	/**
	 * RSSデータを解析する
	 * @param context
	 * @param text
	 * @return List<News>
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws ParseException
	 */
	public static List<News> parseRssNews(Context context, String text) throws XmlPullParserException, IOException, ParseException {
		List<News> newsList = new ArrayList<>();
		// Null input yields an empty list without touching the parser.
		if (null == text) return newsList ;

		//解析フォーマット
		SimpleDateFormat informationDateFormat = new SimpleDateFormat(context.getString(R.string.parser_news_date),Locale.getDefault());
		informationDateFormat.setTimeZone(TimeZone.getTimeZone(STANDARD_TIME_ZONE));
		//出力フォーマット
		SimpleDateFormat viewDateFormat = new SimpleDateFormat(context.getString(R.string.formatter_news_date),Locale.getDefault());
		viewDateFormat.setTimeZone(TimeZone.getDefault());

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(text));

		News news = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = null;
            String value = null;
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				name = parser.getName();
				// A new entry replaces any unfinished one; only style="important" sets the flag,
				// and other styles leave it unset.
				if (name.equals(TAG_ENTRY)) {
					news = new News();
                    int count = parser.getAttributeCount();
                    for(int i = 0; i < count; i++) {
                        String attributeName = parser.getAttributeName(i);
                        if(attributeName.equals(ATTRIBUTE_STYLE)) {
                            String attributeValue = parser.getAttributeValue(i);
                            if(attributeValue.equals(STYLE_IMPORTANT)) {
                                news.setIsImportant(true);
                            }
                        }
                    }
				}
				else if (news != null) {
					if (name.equals(TAG_ID)) {
						// nextText reads up to and consumes the element's end tag, so these
						// children never reach the END_TAG case.
						news.setId(parser.nextText());
					}
					else if (name.equals(TAG_TITLE)) {
						news.setTitle(parser.nextText());
					}
					else if (name.equals(TAG_PUBLISHED)) {
						value = parser.nextText();
						// An unparsable date throws ParseException out of the whole call,
						// discarding entries already read.
						Date informationDate = informationDateFormat.parse(value);
						value = viewDateFormat.format(informationDate);
						news.setPublished(value);
					}
					else if (name.equals(TAG_LINK)) {
						int count = parser.getAttributeCount();
						// Only the first href attribute is used; a later link tag in the same
						// entry overwrites it.
						for(int i = 0; i < count; i++) {
							String attributeName = parser.getAttributeName(i);
							if(attributeName.equals(ATTRIBUTE_HREF)) {
								value = parser.getAttributeValue(i);
								news.setLink(value);
								break;
							}
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				if (name.equals(TAG_ENTRY)) {
					// Entries are added in document order when their end tag is seen, then the
					// open News is cleared.
					newsList.add(news);
					news = null;
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}

		return newsList;

	}
}
