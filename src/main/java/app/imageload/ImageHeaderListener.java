/*
 * Configures an ImageDecoder once the image header is known, using the loader's options. The
 * decoder is stored in the sink, and a target size is computed from the requested size, or from
 * the native size when that is UNDEFINED. When scaling is needed, the decoder is resized and
 * whether that is a downsample is written to the shared sampling flag. It then sets the allocator,
 * memory policy, color space, premultiplication and the animated-transformation extra, and applies
 * AnimatedImageDecoder.
 */
package app.imageload;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;

import E0.ImageOptions;
import F0.Dimension;
import G.AnimatedImageDecoder;
import util.HtmlBuilder;
import f3.Intrinsics;
import i3.CloseableUtils;
import r3.BooleanRef;
import r3.ReplyBuilder;
import x1.BodyTextConverter;

public final class ImageHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    public final ReplyBuilder sink;
    public final BooleanRef sampling;
    public final ImageEngine loader;

    public ImageHeaderListener(ReplyBuilder replyBuilder, ImageEngine imageEngine, BooleanRef booleanRef) {
        this.sink = replyBuilder;
        this.loader = imageEngine;
        this.sampling = booleanRef;
    }

    public final void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        this.sink.decoder = imageDecoder;
        int width = imageInfo.getSize().getWidth();
        int height = imageInfo.getSize().getHeight();
        ImageOptions options = this.loader.options;
        // 3 = hardware allocator, 1 = software allocator
        int allocator = 3;
        // An UNDEFINED size keeps the native width; otherwise the requested width is scaled by
        // options.scale. Height follows the same rule below.
        int targetWidth = Intrinsics.areEqual(options.size, Dimension.UNDEFINED) ? width : BodyTextConverter.scaleDimension(options.size.width, options.scale);
        ImageOptions heightOptions = this.loader.options;
        int targetHeight = Intrinsics.areEqual(heightOptions.size, Dimension.UNDEFINED) ? height : BodyTextConverter.scaleDimension(heightOptions.size.height, heightOptions.scale);
        boolean downsampled = false;
        // No resize happens when the native size is unknown (non-positive) or already matches the
        // target. In that case the sampling flag keeps whatever value it had.
        if (!(width <= 0 || height <= 0 || (width == targetWidth && height == targetHeight))) {
            double computeScale = CloseableUtils.computeScale(width, height, targetWidth, targetHeight, this.loader.options.scale);
            BooleanRef booleanRef = this.sampling;
            // Only a factor below 1 counts as downsampling. For example, a factor of 0.25 on a
            // 4000×3000 image gives setTargetSize(1000, 750).
            if (computeScale < 1.0d) {
                downsampled = true;
            }
            booleanRef.value = downsampled;
            // Resizes when downsampling or when an exact size is not required. An enlargement with
            // exactSize set leaves the decoder at native size.
            if (this.sampling.value || !this.loader.options.exactSize) {
                imageDecoder.setTargetSize(Intrinsics.roundToInt(((double) width) * computeScale), Intrinsics.roundToInt(computeScale * ((double) height)));
            }
        }
        ImageOptions decodeOptions = this.loader.options;
        // Any config other than HARDWARE switches to the software allocator.
        if (decodeOptions.config != Bitmap.Config.HARDWARE) {
            allocator = 1;
        }
        imageDecoder.setAllocator(allocator);
        // 0 is ImageDecoder.MEMORY_POLICY_LOW_RAM, chosen when memoryEfficient is set; 1 is
        // MEMORY_POLICY_DEFAULT.
        imageDecoder.setMemorySizePolicy(!decodeOptions.memoryEfficient ? 1 : 0);
        if (decodeOptions.colorSpace != null) {
            imageDecoder.setTargetColorSpace(decodeOptions.colorSpace);
        }
        imageDecoder.setUnpremultipliedRequired(!decodeOptions.premultiplied);
        // The lookup may return null when no animated transformation was put in the extras.
        HtmlBuilder.setAnimatedTransformation(decodeOptions.extras.values.get("coil#animated_transformation"));
        AnimatedImageDecoder.apply(imageDecoder);
    }
}
