/*
 * Reads a picked document through the content resolver: its bytes, with a size cap, and its name
 * for display.
 */
package com.cymenex.financerag.ui

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.ByteArrayOutputStream

internal object ApplicationType {
    const val PdfMime = "application/pdf"
}

/**
 * 50 × 1024 × 1024 = 52,428,800 bytes.
 */
private const val MAX_PDF_BYTES = 50 * 1024 * 1024

/** The file's bytes, or null when it can't be read or is larger than 50 MB. */
internal fun Context.readPdf(uri: Uri): ByteArray? = runCatching {
    // A null stream throws at !!, and runCatching turns that into null, as it does any read error.
    contentResolver.openInputStream(uri)!!.use { input ->
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(64 * 1024)
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            out.write(buffer, 0, read)
            // Checked after every chunk, and the return leaves readPdf itself. With full 64 KB
            // chunks, 800 reach exactly the cap and pass, so the 801st stops the read.
            if (out.size() > MAX_PDF_BYTES) return null
        }
        out.toByteArray()
    }
}.getOrNull()

/** The picked file's name as its provider gives it, else the last part of its address. */
internal fun Context.displayName(uri: Uri): String =
    contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { if (it.moveToFirst()) it.getString(0) else null }
        ?: uri.lastPathSegment.orEmpty()
