/*
 * Callback that copies geocoded departure and arrival city and address into the post's itinerary,
 * then resends the post through PostingQueue with its worker and error listener.
 */
package com.melnebex.drivekit.tripanalysis.service.repost

import com.android.volley.Response
import com.melnebex.drivekit.core.geocoder.DKAddress
import com.melnebex.drivekit.tripanalysis.entity.PostGeneric
import com.melnebex.drivekit.tripanalysis.networking.PostingQueue

internal class ItineraryAddressUpdater(private val post: PostGeneric, private val worker: RepostWorker, private val errorListener: Response.ErrorListener) : (List<DKAddress?>) -> Unit {

    override fun invoke(geocodedAddresses: List<DKAddress?>) {
        // Index 0 is the departure and index 1 the arrival; a list with fewer than two entries
        // throws IndexOutOfBoundsException, and a null entry sets both of that side's fields to
        // null.
        val departureGeocodedAddress = geocodedAddresses[0]
        val arrivalGeocodedAddress = geocodedAddresses[1]

        post.itineraryData.departureCity = departureGeocodedAddress?.city
        post.itineraryData.departureAddress = departureGeocodedAddress?.address
        post.itineraryData.arrivalCity = arrivalGeocodedAddress?.city
        post.itineraryData.arrivalAddress = arrivalGeocodedAddress?.address

        PostingQueue.sendPost(post, worker, errorListener, true)
    }

}
