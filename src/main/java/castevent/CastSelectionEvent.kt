/*
 * Builds a scroll view holding a heading. Once the view exists, it asks the repository for the
 * cast member's media and adds one white title per media. Only a successful result adds rows; all
 * other results are ignored. The coroutine scope is cancelled when the fragment is destroyed,
 * which stops the request.
 */
package castevent

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.result.Result
import ir.jallavan.ui.ActionBar.BaseFragment
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import vod.repository.VodRepositoryImpl
import vod.source.RemoteMediaDataSource
import di.PlayerFactory

/**
 * The screen a tap on a cast member opens: the member's name as its title and the titles of the
 * media the member worked in, read from the server (the media page of the member's id).
 */
class CastSelectionEvent(private val id: String?, private val title: String?) : BaseFragment() {

    private var list: LinearLayout? = null
    private val scope = MainScope()

    override fun createView(context: Context): View {
        actionBar.setTitle(title)
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.setBackgroundColor(Color.BLACK)
        val heading = TextView(context)
        heading.text = title
        heading.textSize = 20f
        heading.setTextColor(Color.WHITE)
        content.addView(heading)
        // The titles are added to this same layout, under the heading.
        list = content
        fragmentView = ScrollView(context).also { it.addView(content) }
        return fragmentView
    }

    override fun onViewCreated() {
        // Without an id nothing is loaded, and only the title shows.
        val castId = id ?: return
        val remote = RemoteMediaDataSource()
        val repository = VodRepositoryImpl(remote, remote, PlayerFactory.getErrorHandler())
        scope.launch {
            repository.getCastMedias(castId, null).collect { result ->
                if (result is Result.Success) {
                    // A null media list adds nothing.
                    result.data.medias.orEmpty().forEach { media ->
                        list?.addView(TextView(context).also {
                            it.text = media.title
                            it.textSize = 16f
                            it.setTextColor(Color.WHITE)
                        })
                    }
                }
            }
        }
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        scope.cancel()
    }
}
