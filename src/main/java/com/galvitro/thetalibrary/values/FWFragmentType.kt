/*
 * Two plain constants naming the info and download fragment types.
 */
package com.galvitro.thetalibrary.values

enum class FWFragmentType {
    InfoFragment, DownloadFragment
}
