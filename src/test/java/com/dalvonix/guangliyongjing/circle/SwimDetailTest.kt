/*
 * Checks how a swim uploaded through Backend is shown by the circle post page, the multi-page data
 * detail screen and its Excel export. Most tests upload the laps fixture, three 50 m lengths and a
 * rest for 150 m in all, open DataDetailDrActivity for the post that postsOf lists first, and wait
 * for "150m" to appear before reading anything. export walks the export screen twice, first with
 * no format ticked, then with the .xls row ticked, and opens the shared file with jxl. Later tests
 * check that opening the same swim again, recreating the activity or blanking a stroke count leave
 * the pages correct.
 */
package com.dalvonix.guangliyongjing.circle

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.support.Backend
import com.dalvonix.guangliyongjing.ui.activity.circle.CircleDetail2Activity
import com.dalvonix.guangliyongjing.ui.activity.circle.DataDetailDrActivity
import com.dalvonix.guangliyongjing.ui.activity.circle.ExportDataActivity
import com.dalvonix.guangliyongjing.view.CirclePercentView
import jxl.Workbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SwimDetailTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A lap swim in a 50 m pool: two crawl lengths, a rest, one breaststroke length (times m:s:cs). */
    private val laps = "[" + listOf(
        lap("LAP", "FR自由泳", 1, 50, "00:50:00", 30, 2), lap("LAP", "FR自由泳", 2, 50, "00:55:00", 32, 2),
        lap("LAP", "REST休息", 0, 50, "00:30:00", 0, 2), lap("LAP", "BR蛙泳", 3, 50, "01:05:00", 28, 2)
    ).joinToString(",") + "]"

    @Before
    fun server() {
        Backend.server
    }

    /**
     * Opens the detail pages as the post page does, with the type_name, id and type extras;
     * callers pass "mine" for their own swims.
     */
    private fun detail(id: String, type: String) = Robolectric.buildActivity(DataDetailDrActivity::class.java,
        Intent(app, DataDetailDrActivity::class.java).putExtra("type_name", "叠绕模式").putExtra("id", id).putExtra("type", type)).setup().get()

    @Test
    fun lapSwimPostShowsItsDataAndTheDetailPagesCountItsLaps() {
        val other = Backend.signIn(app, "8103000001")
        Backend.call("swim/upload", swims(laps), other)
        val swim = postsOf(other)[0]
        Backend.signIn(app, "8103000002")
        // As the circle list opens a lap swim.
        val post = Robolectric.buildActivity(CircleDetail2Activity::class.java, Intent(app, CircleDetail2Activity::class.java)
            .putExtra("type_name", "叠绕模式").putExtra("id", swim.get("id").asString).putExtra("type", "attention")).setup().get()
        // The page has its data once detailBean is set; only then are the header texts read.
        Backend.waitFor { post.detailBean != null }
        fun shown(id: Int) = post.findViewById<TextView>(id).text.toString()
        assertEquals(app.getString(R.string.en_tips_86), shown(R.id.tvRight1))
        assertEquals("50m  " + app.getString(R.string.en_tips_85), shown(R.id.tvRight2))
        assertEquals(swim.getAsJsonObject("info").get("swim_time_format").asString, shown(R.id.tvRight3))
        // 150 is the three swum 50 m lengths; the rest lap adds no distance.
        assertEquals("150", shown(R.id.tvLength))
        assertEquals(3f, post.findViewById<CirclePercentView>(R.id.cpvDistance).percentage)

        click(post.findViewById(R.id.llDataDetail))
        val next = shadowOf(post).nextStartedActivity
        assertEquals(DataDetailDrActivity::class.java.name, next.component!!.className)
        // The detail pages are built from the intent the post page started, so they get exactly
        // the extras it sent.
        val pages = Robolectric.buildActivity(DataDetailDrActivity::class.java, next).setup().get()
        // Page 1: the totals, then one section a stroke.
        Backend.waitFor { texts(pages.window.decorView).contains("150m") }
        val summary = texts(pages.window.decorView)
        assertTrue(summary.containsAll(listOf(app.getString(R.string.en_tips_173), "3", app.getString(R.string.en_tips_285), app.getString(R.string.en_tips_347))))
        // Page 2: one row a length swum, the running distance on the last.
        click(pages.findViewById(R.id.tvTab2))
        // Three rows for four uploaded laps: the rest gets no row, and the right column carries
        // the running total 150.
        assertEquals(3, pages.findViewById<RecyclerView>(R.id.recyclerLeft).adapter!!.itemCount)
        assertTrue(texts(pages.findViewById(R.id.recyclerRight)).contains("150"))
    }

    /** Taps export on [pages], then the export screen's button without and with the .xls row ticked. */
    private fun export(pages: DataDetailDrActivity, button: android.view.View): jxl.Sheet? {
        click(button)
        val export = Robolectric.buildActivity(ExportDataActivity::class.java, shadowOf(pages).nextStartedActivity).setup().get()
        // The first submit has no format ticked: it must only toast en_tips_346 and start nothing.
        click(export.findViewById(R.id.btnSubmit))
        assertEquals(app.getString(R.string.en_tips_346), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(export).nextStartedActivity)

        // Storage permissions are granted before the .xls row is ticked, so the second submit can
        // go on to share a file.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(export.findViewById(R.id.llXls))
        click(export.findViewById(R.id.btnSubmit))
        var chooser: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept in chooser as soon as
        // it is non-null; reading it again after the wait would give null.
        Backend.waitFor { shadowOf(export).nextStartedActivity?.also { chooser = it } != null }
        val sent = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared stream Uri's path is opened directly as a File, so the export has to hand
        // over a local file path; only sheet 0 is read.
        return Workbook.getWorkbook(File(sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!)).getSheet(0)
    }

    private fun exportButton(pages: DataDetailDrActivity): android.view.View {
        // Searches depth-first in child order and returns the first Button whose text equals
        // en_tips_342; the !! below fails the test if the top bar holds none.
        fun find(v: android.view.View): Button? = if (v is Button && v.text == app.getString(R.string.en_tips_342)) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(pages.findViewById(R.id.topBar))!!
    }

    @Test
    fun ownSwimExportsToExcelOnlyWithTheXlsRowTicked() {
        val me = Backend.signIn(app, "8104000001")
        Backend.call("swim/upload", swims(laps), me)
        val pages = detail(postsOf(me)[0].get("id").asString, "mine")
        Backend.waitFor { texts(pages.window.decorView).contains("150m") }
        val sheet = export(pages, exportButton(pages))!!
        // jxl's getCell takes the column first, then the row, both from 0: column 1 holds the
        // swimmer's name in row 1 and the pool length in row 3.
        assertEquals("Swimmer" + MyApplication.getUserId(app), sheet.getCell(1, 1).contents)
        assertEquals("50m", sheet.getCell(1, 3).contents)
        // Row 5 holds the titles, then one row a lap: crawl, crawl, rest, breaststroke with its running distance.
        assertEquals(app.getString(R.string.en_tips_285), sheet.getCell(1, 6).contents)
        assertEquals(app.getString(R.string.en_tips_284), sheet.getCell(1, 8).contents)
        assertEquals(app.getString(R.string.en_tips_347), sheet.getCell(1, 9).contents)
        // Row 9 is the breaststroke lap: column 4 has its running distance, 150m = 50 + 50 + 50
        // with the rest adding nothing, and column 10 its 28 strokes as uploaded.
        assertEquals("150m", sheet.getCell(4, 9).contents)
        assertEquals("28", sheet.getCell(10, 9).contents)
        // Column 6 holds the 100 m time and column 11 the calories.
        assertEquals(listOf("100 m time", "Calories"), listOf(6, 11).map { sheet.getCell(it, 5).contents })
    }

    @Test
    fun intervalSwimShowsItsIntervalsAndExportsThemWithTheRests() {
        val me = Backend.signIn(app, "8104000002")
        val sets = listOf(lap("Intervals", "FR自由泳", 1, 50, "00:50:00", 30, 4), lap("Intervals", "FR自由泳", 2, 50, "00:52:00", 31, 4),
            lap("Intervals", "REST休息", 0, 50, "00:30:00", 0, 4), lap("Intervals", "BK仰泳", 3, 50, "00:58:00", 33, 4))
        Backend.call("swim/upload", swims("[" + sets.joinToString(",") + "]"), me)
        val id = postsOf(me)[0].get("id").asString
        val post = Robolectric.buildActivity(CircleDetail2Activity::class.java, Intent(app, CircleDetail2Activity::class.java)
            .putExtra("type_name", "间歇模式").putExtra("id", id).putExtra("type", "mine")).setup().get()
        Backend.waitFor { post.detailBean != null }
        // en_tips_199 heads an interval swim, where en_tips_86 headed the lap swim in the first
        // test.
        assertEquals(app.getString(R.string.en_tips_199), post.findViewById<TextView>(R.id.tvRight1).text.toString())

        val pages = Robolectric.buildActivity(DataDetailDrActivity::class.java, Intent(app, DataDetailDrActivity::class.java)
            .putExtra("type_name", "间歇模式").putExtra("id", id).putExtra("type", "mine")).setup().get()
        // The elvis binds before >, so a missing adapter counts as 0 and the wait goes on.
        Backend.waitFor { pages.findViewById<RecyclerView>(R.id.recyclerLeft).adapter?.itemCount ?: 0 > 0 }
        val sheet = export(pages, exportButton(pages))!!
        // Rows 6 to 9 follow the four uploaded sets: the rest shows ---- instead of a number and
        // the swum sets keep 1, 2 and 3. Column 2 uses the lap export's labels: en_tips_285 on the
        // crawl rows, en_tips_284 on the rest.
        assertEquals(listOf("1", "2", "----", "3"), (6..9).map { sheet.getCell(1, it).contents })
        assertEquals(listOf(R.string.en_tips_285, R.string.en_tips_285, R.string.en_tips_284, R.string.en_tips_286).map { app.getString(it) },
            (6..9).map { sheet.getCell(2, it).contents })
    }

    /** The same swim opened again posts its detail to the pages still open: they show it once, and scroll as one. */
    @Test
    fun pagesShowTheSwimOnceWhenItIsOpenedAgain() {
        val me = Backend.signIn(app, "8104000003")
        Backend.call("swim/upload", swims(laps), me)
        val id = postsOf(me)[0].get("id").asString
        val pages = detail(id, "mine")
        Backend.waitFor { texts(pages.window.decorView).contains("150m") }
        // Pages 1 and 2, then the third page's time, distance and laps panes.
        fun shown() = listOf(R.id.tvTab1, R.id.tvTab2, R.id.tvTab3, R.id.cvSc, R.id.cvJl, R.id.cvTs)
            .flatMap { click(pages.findViewById(it)); texts(pages.window.decorView) }
        val once = shown()
        // A second page set for the same id opens while the first stays up; afterwards the first
        // must show exactly what it showed before.
        val again = detail(id, "mine")
        Backend.waitFor { texts(again.window.decorView).contains("150m") }
        assertEquals(once, shown())

        click(pages.findViewById(R.id.tvTab2))
        val lists = listOf(R.id.recyclerLeft, R.id.recyclerRight).map { pages.findViewById<RecyclerView>(it) }
        // Both lists are laid out 500 by 30 so they can scroll; scrolling only the left one by 10
        // must leave the right one at the same offset 10.
        lists.forEach { it.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY)); it.layout(0, 0, 500, 30) }
        lists[0].scrollBy(0, 10)
        assertEquals(listOf(10, 10), lists.map { it.computeVerticalScrollOffset() })
    }

    /** Page 2 of one's own swim of [laps]: its right column's rows, laid out. */
    private fun page2(phone: String, vararg laps: String): List<View> {
        val me = Backend.signIn(app, phone)
        Backend.call("swim/upload", swims("[" + laps.joinToString(",") + "]"), me)
        val pages = detail(postsOf(me)[0].get("id").asString, "mine")
        Backend.waitFor { pages.findViewById<RecyclerView>(R.id.recyclerLeft).adapter?.itemCount ?: 0 > 0 }
        click(pages.findViewById(R.id.tvTab2))
        // The result is dropped; texts runs before the rows are read. childCount counts the views
        // the RecyclerView has attached, not the adapter's items, so only laid-out rows come back.
        texts(pages.window.decorView)
        val right = pages.findViewById<RecyclerView>(R.id.recyclerRight)
        return (0 until right.childCount).map { right.getChildAt(it) }
    }

    @Test
    fun page2ShowsTrailingDrillsAndEachSetsOwnRunningDistance() {
        // Laps: the drills at the end are one row, with the distance run to their end.
        val drills = page2("8104000004", lap("LAP", "FR自由泳", 1, 50, "00:50:00", 30, 3),
            lap("LAP", "DR训练", 2, 50, "01:00:00", 0, 3), lap("LAP", "DR训练", 3, 50, "01:00:00", 0, 3))
        // The two trailing drills make one row ending at 150 = 50 + 50 + 50, so two rows rather
        // than three.
        assertEquals(listOf("50", "150"), drills.map { it.findViewById<TextView>(R.id.tvTips4).text.toString() })
        // Intervals: two 50s closed by a 100 of another length; each row's running distance.
        val sets = page2("8104000005", lap("Intervals", "FR自由泳", 1, 50, "00:50:00", 30, 3),
            lap("Intervals", "FR自由泳", 2, 50, "00:52:00", 31, 3), lap("Intervals", "BK仰泳", 3, 100, "01:58:00", 66, 3))
        // The two 50s form one row ending at 100, and the 100 m backstroke set a second ending at
        // 200.
        assertEquals(listOf("100", "200"), sets.map { it.findViewById<TextView>(R.id.tvTips6).text.toString() })
    }

    @Test
    fun pagesRecreatedHoldEachPaneOnce() {
        val me = Backend.signIn(app, "8104000006")
        Backend.call("swim/upload", swims(laps), me)
        val controller = Robolectric.buildActivity(DataDetailDrActivity::class.java, Intent(app, DataDetailDrActivity::class.java)
            .putExtra("type_name", "叠绕模式").putExtra("id", postsOf(me)[0].get("id").asString).putExtra("type", "mine")).setup()
        Backend.waitFor { texts(controller.get().window.decorView).contains("150m") }
        // recreate destroys and rebuilds the activity with its saved state, and the pages are
        // awaited again before fragments are counted.
        controller.recreate()
        Backend.waitFor { texts(controller.get().window.decorView).contains("150m") }
        // Counts every fragment, descending into each one's child manager; after recreation the
        // total must still be 8, which fails if restored fragments are joined by new copies.
        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        assertEquals(8, all(controller.get().supportFragmentManager).size)
    }

    @Test
    fun strokesPaneListsTheLapsOfASwimWhoseRestHasNoStrokeCount() {
        val me = Backend.signIn(app, "8104000007")
        // Only the rest lap was uploaded with stroke count 0, so only its strokeNum is blanked;
        // the strokes pane must still list the three swum laps.
        Backend.call("swim/upload", swims(laps.replace("\"strokeNum\":\"0\"", "\"strokeNum\":\"\"")), me)
        val pages = detail(postsOf(me)[0].get("id").asString, "mine")
        Backend.waitFor { texts(pages.window.decorView).contains("150m") }
        click(pages.findViewById(R.id.tvTab3))
        click(pages.findViewById(R.id.cvDf))
        // Minutes plus strokes a length: 50 + 30, 55 + 32, 65 + 28.
        assertTrue(texts(pages.window.decorView).containsAll(listOf("80", "87", "93")))
    }
}
