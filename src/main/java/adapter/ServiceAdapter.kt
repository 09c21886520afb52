package adapter

import app.home.section.ServicePage

/** The services pager adapter of pages, under the name the drag-paging helpers use. */
typealias ServiceAdapter = recycler.ServiceAdapter<ServicePage>
