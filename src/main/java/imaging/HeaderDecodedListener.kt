/*
 * Sets the allocator from ImageDecoder's header callback, which runs before any pixels are
 * decoded; the owner argument is not stored.
 */
package imaging

import android.graphics.ImageDecoder

// Asks for a software bitmap, whose pixels can be read.
class HeaderDecodedListener(owner: Any?) : ImageDecoder.OnHeaderDecodedListener {
    override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
        decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
    }
}
