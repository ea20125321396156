package app.api

import android.app.Application
import com.belrovex.app.data.model.PlayerAd
import com.belrovex.app.data.model.WatchPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoApiClientParsersTest {
    private val api = VideoApiClient("http://localhost")

    private fun video(id: String, playurl: String = "http://h/$id.mp4", thumb: String = "") =
        """{"id":"$id","title":"T$id","thumb":"$thumb","playurl":"$playurl"}"""

    private fun home(order: String, vararg ids: String) =
        """{"order":$order,"list":[${ids.joinToString(",") { video(it) }}]}"""

    @Test
    fun homeFeedKeepsTheServerOrder() {
        val page = api.parseHomeOrder(home("""["a","b","c"]""", "a", "c"))
        assertEquals(listOf("a", "b", "c"), page.order)
        assertEquals(listOf("a", "c"), page.videos.map { it.id })
        assertEquals("http://h/a.mp4", page.videos[0].playurl)
    }

    @Test
    fun homeFeedRejectsABadOrder() {
        assertThrows(EmptyBodyException::class.java) { api.parseHomeOrder(home("""["a","b","c"]""", "c", "a")) }
        assertThrows(EmptyBodyException::class.java) { api.parseHomeOrder(home("""["a","a"]""", "a")) }
        assertThrows(EmptyBodyException::class.java) { api.parseHomeOrder("""{"list":[]}""") }
        assertThrows(EmptyBodyException::class.java) { api.parseHomeOrder("not json") }
    }

    @Test
    fun videosWithBadUrlsAreDropped() {
        val body = """{"list":[${video("a")},${video("b", playurl = "nope")},${video("c", thumb = "bad")},""" +
            """${video("d", thumb = "http://h/d.png")}]}"""
        assertEquals(listOf("a", "d"), api.parseVideos(body).map { it.id })
        assertEquals("auto", api.parseVideos(body)[0].format)
        val page = api.parseRecommendations("""{"list":[${video("a")}],"cursor":"","cycle":2}""")
        assertNull(page.cursor)
        assertEquals(2, page.cycle)
    }

    @Test
    fun categoriesAndPromotionsFollowTheirRules() {
        val categories = api.parseCategories("""[{"id":"","title":"x"},{"id":"c1","title":"Drama","slot":"top"}]""")
        assertEquals(listOf("c1"), categories.map { it.id })
        assertEquals(-1, categories[0].count)
        fun promo(id: String, placement: String, layout: String? = null) =
            """{"id":"$id","title":"P","placement":"$placement","image":"http://h/i.png","link":"http://h/l"""" +
                (if (layout != null) ""","layout":"$layout"}""" else "}")
        val promotions = api.parsePromotions("[${promo("p1", "banner")},${promo("p2", "sidebar")},${promo("p3", "carousel", "list")}]")
        assertEquals(listOf("p1"), promotions.map { it.id })
        assertEquals("card", promotions[0].layout)
        assertThrows(IllegalArgumentException::class.java) {
            api.parsePromotions((1..401).joinToString(",", "[", "]") { promo("p$it", "banner") })
        }
    }

    @Test
    fun watchPolicyTakesDefaultsAndRejectsValuesOutOfRange() {
        assertEquals(
            WatchPolicy(enabled = true, freeWatchCount = 2),
            api.parseWatchPolicy("""{"enabled":true,"freeWatchCount":2}""")
        )
        for (bad in listOf(
            """{"enabled":true,"freeWatchCount":0}""",
            """{"enabled":true,"freeWatchCount":"2"}""",
            """{"enabled":true,"freeWatchCount":2,"unlockExplanation":"${"x".repeat(501)}"}""",
            """{"enabled":true,"freeWatchCount":2,"memberDurationHours":8761}""",
        )) {
            assertThrows(IllegalArgumentException::class.java) { api.parseWatchPolicy(bad) }
        }
    }

    @Test
    fun playerAdTakesDefaultsAndClampsTheCountdown() {
        assertEquals(PlayerAd(), api.playerAd("{}"))
        val ad = api.playerAd("""{"enabled":true,"countdownSeconds":99,"splashLink":"bad","bannerLink":"http://h/b"}""")
        assertEquals(60, ad.countdownSeconds)
        assertEquals("", ad.splashLink)
        assertEquals("http://h/b", ad.bannerLink)
    }
}
