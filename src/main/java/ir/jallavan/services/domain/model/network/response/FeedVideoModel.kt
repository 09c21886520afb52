package ir.jallavan.services.domain.model.network.response

import app.home.section.SectionContent

/**
 * A feed item that can be placed in a home section, since it implements SectionContent.
 */
class FeedVideoModel : SectionContent {
    enum class FeedVideoType {
        MP4, HLS
    }
}
