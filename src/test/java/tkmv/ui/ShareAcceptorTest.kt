/*
 * Launches each share acceptor under Robolectric with an ACTION_SEND or ACTION_SEND_MULTIPLE
 * intent. It then reads the next started intent from the acceptor's shadow and checks the target
 * compose class and the extras carried over. The last test instead asks the package manager which
 * activities take a multi-picture share.
 */
package tkmv.ui

import android.content.Intent
import android.net.Uri
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Share targets: text or pictures shared from other apps open the right compose screen. */
@RunWith(RobolectricTestRunner::class)
class ShareAcceptorTest {
    /**
     * Stops the global Koin context after each test so the next launch starts without one.
     */
    @After fun tearDown() { GlobalContext.stopKoin() }

    @Test fun sharedTextOpensTheDiaryScreenWithSubjectAndText() {
        val share = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, "Title").putExtra(Intent.EXTRA_TEXT, "body")
        val acceptor = Robolectric.buildActivity(IntentAcceptorForDiary::class.java, share).setup().get()

        val next = shadowOf(acceptor).nextStartedActivity
        assertEquals("tkmv.compose.ComposeActivityForDiary", next.component!!.className)
        // Subject "Title" and text "body" arrive joined by one space in the single BODY extra.
        assertEquals("Title body", next.getStringExtra("BODY"))
        // The acceptor finishes itself once it has passed the share on.
        assertTrue(acceptor.isFinishing)
    }

    @Test fun aShareWithoutExtrasOpensAnEmptyDiaryOrVoiceScreen() {
        // This intent carries no subject or text. Each acceptor must still start its own compose
        // screen and finish.
        val share = Intent(Intent.ACTION_SEND).setType("text/plain")
        for ((acceptorClass, screen) in listOf(IntentAcceptorForDiary::class.java to "ComposeActivityForDiary",
                IntentAcceptorForVoice::class.java to "ComposeActivityForVoice")) {
            val acceptor = Robolectric.buildActivity(acceptorClass, share).setup().get()
            assertEquals("tkmv.compose.$screen", shadowOf(acceptor).nextStartedActivity.component!!.className)
            assertTrue(acceptor.isFinishing)
        }
    }

    @Test fun sharedPicturesGoToTheSimpleUploadAlbum() {
        val uris = arrayListOf(Uri.parse("content://media/1"), Uri.parse("content://media/2"))
        val share = Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        val acceptor = Robolectric.buildActivity(IntentAcceptorForSimplePhotoUpload::class.java, share).setup().get()

        val next = shadowOf(acceptor).nextStartedActivity
        assertEquals("tkmv.compose.PhotoUploadActivity", next.component!!.className)
        // A picture share with no album chosen is sent to the album id "@default".
        assertEquals("@default", next.getStringExtra("ALBUM_ID"))
        // ArrayList equality means the same URIs must arrive in the same order.
        assertEquals(uris, next.getParcelableArrayListExtra<Uri>("URI_LIST"))
    }

    @Test fun severalPicturesAreOfferedToThePhotoTargets() {
        val app = RuntimeEnvironment.getApplication()
        val share = Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
        // Resolves against the manifest's intent filters. The set must hold exactly these three
        // acceptors, so IntentAcceptorForDiary and IntentAcceptorForVoice must not match a
        // multi-picture image/jpeg share.
        val targets = app.packageManager.queryIntentActivities(share, 0).map { it.activityInfo.name }.toSet()
        assertEquals(setOf(IntentAcceptorForPhotoDiary::class.java.name, IntentAcceptorForPhotoVoice::class.java.name,
            IntentAcceptorForSimplePhotoUpload::class.java.name), targets)
    }
}
