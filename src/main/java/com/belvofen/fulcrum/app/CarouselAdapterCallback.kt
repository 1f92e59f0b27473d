/*
 * Hook the adapter calls after a card's close action has run.
 */
package com.belvofen.fulcrum.app

interface CarouselAdapterCallback {
    fun reloadCardCarousel()
}
