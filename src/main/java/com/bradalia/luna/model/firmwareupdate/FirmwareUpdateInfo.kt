/*
 * Parcelable record of one chip's firmware update, with optional githash and version.
 */
package com.bradalia.luna.model.firmwareupdate

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class FirmwareUpdateInfo(
    val chip: String,
    val githash: String?,
    val version: String?,
) : Parcelable
