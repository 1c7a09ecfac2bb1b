/*
 * Declares ImageMetadata, an empty class passed to decodeImage along with the image bytes.
 */
package imaging

class ImageMetadata
