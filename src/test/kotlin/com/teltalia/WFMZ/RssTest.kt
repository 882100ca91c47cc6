/*
 * Checks the RSS builder and the article comparator without the app. dateOf builds a single item,
 * sets its pubDate text and reads back the parsed Date, which is null when no format accepts the
 * text. The class sets the default locale to German before its tests and restores the saved one
 * after them, so English day and month names must still parse.
 */
package com.teltalia.WFMZ

import com.teltalia.whitelabel.features.home.ArticleDateComparator
import com.teltalia.whitelabel.rss.RssBuilder
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import java.util.Date
import java.util.Locale

/** The rules the news screen rests on: the builder keeps every item and reads RSS dates; newest first. */
class RssTest {
    companion object {
        private val deviceLocale = Locale.getDefault()

        // A German device: the builder's date formats are made in the device's language.
        @JvmStatic @BeforeClass fun german() = Locale.setDefault(Locale.GERMANY)

        @JvmStatic @AfterClass fun back() = Locale.setDefault(deviceLocale)
    }

    private fun dateOf(pubDate: String): Date? = RssBuilder().run {
        startItem()
        setItemPubDate(pubDate)
        // single() fails if startItem added more or fewer than one item.
        rss.channel.items.single().pubDate
    }

    @Test
    fun everyItemIsKept() {
        val builder = RssBuilder()
        builder.startItem()
        builder.setItemTitle("only")
        assertEquals(listOf("only"), builder.rss.channel.items.map { it.title })
        builder.startItem()
        builder.setItemTitle("last")
        assertEquals(listOf("only", "last"), builder.rss.channel.items.map { it.title })
    }

    @Test
    fun pubDatesInEachFormat() {
        // The same instant written as 11:05:30 Z and as 06:05:30 -0500 must parse to 1212491130000
        // ms. The ISO form is not one of the accepted formats and gives null.
        val utc = 1212491130000L // Tue, 03 Jun 2008 11:05:30 UTC
        assertEquals(utc, dateOf("Tue, 03 Jun 2008 11:05:30 Z")!!.time)
        assertEquals(utc, dateOf("Tue, 03 Jun 2008 06:05:30 -0500")!!.time)
        assertNull(dateOf("2008-06-03T11:05:30Z"))
    }

    @Test
    fun newestFirstUndatedLast() {
        // Each date gets its own single-item builder, with its title set to the date text, or to
        // "undated" when no pubDate is set.
        val items = listOf(null, "Tue, 03 Jun 2008 11:05:30 Z", "Wed, 04 Jun 2008 11:05:30 Z").map { date ->
            RssBuilder().run { startItem(); setItemTitle(date ?: "undated"); if (date != null) setItemPubDate(date); rss.channel.items.single() }
        }
        // The comparator sorts newest first, and the item without a date comes last.
        assertEquals(listOf("Wed, 04 Jun 2008 11:05:30 Z", "Tue, 03 Jun 2008 11:05:30 Z", "undated"),
                items.sortedWith(ArticleDateComparator()).map { it.title })
    }
}
