/*
 * Stand-in for the native part of android-gif-drawable on the JVM host: not the library's decoder.
 * The library decodes in libpl_droidsonroids_gif.so, built for Android devices only. This Robolectric
 * shadow of GifInfoHandle skips the native library load and answers the native calls that
 * new GifDrawable(String), setImageDrawable and drawing make, from the file itself, read with the
 * JDK's ImageIO GIF reader. Registered in src/test/resources/robolectric.properties.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    /** The open GIFs by the pointer handed to GifInfoHandle. */
    private static final Map<Long, Gif> OPEN = new ConcurrentHashMap<>();
    private static final AtomicLong LAST_POINTER = new AtomicLong();

    /** A decoded GIF: each frame composed over the ones before it, as ARGB pixels of the whole screen. */
    private static final class Gif {
        int width, height, loopCount = 1, index, loop;
        int[][] frames;
        int[] delays; // ms
    }

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected static long openFile(String filePath) throws GifIOException {
        Gif gif;
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(filePath))) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            if (!reader.getOriginatingProvider().canDecodeInput(in)) {
                throw new GifIOException(GifError.NOT_GIF_FILE.errorCode, null);
            }
            reader.setInput(in);
            gif = decode(reader);
            reader.dispose();
        } catch (GifIOException e) {
            throw e;
        } catch (IOException | RuntimeException e) {
            throw new GifIOException(GifError.READ_FAILED.errorCode, e.getMessage());
        }
        long pointer = LAST_POINTER.incrementAndGet();
        OPEN.put(pointer, gif);
        return pointer;
    }

    private static Gif decode(ImageReader reader) throws IOException {
        Gif gif = new Gif();
        IIOMetadataNode screen = child((IIOMetadataNode) reader.getStreamMetadata()
                .getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
        gif.width = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
        gif.height = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
        int count = reader.getNumImages(true);
        gif.frames = new int[count][];
        gif.delays = new int[count];
        BufferedImage canvas = new BufferedImage(gif.width, gif.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas.createGraphics();
        for (int i = 0; i < count; i++) {
            IIOMetadataNode meta = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            IIOMetadataNode place = child(meta, "ImageDescriptor");
            int left = Integer.parseInt(place.getAttribute("imageLeftPosition"));
            int top = Integer.parseInt(place.getAttribute("imageTopPosition"));
            BufferedImage frame = reader.read(i);
            g.drawImage(frame, left, top, null);
            gif.frames[i] = canvas.getRGB(0, 0, gif.width, gif.height, null, 0, gif.width);
            IIOMetadataNode control = child(meta, "GraphicControlExtension");
            if (control != null) {
                gif.delays[i] = Integer.parseInt(control.getAttribute("delayTime")) * 10;
                if (control.getAttribute("disposalMethod").equals("restoreToBackgroundColor")) {
                    g.setComposite(AlphaComposite.Clear);
                    g.fillRect(left, top, frame.getWidth(), frame.getHeight());
                    g.setComposite(AlphaComposite.SrcOver);
                }
            }
            IIOMetadataNode extensions = child(meta, "ApplicationExtensions");
            for (int e = 0; extensions != null && e < extensions.getLength(); e++) {
                IIOMetadataNode extension = (IIOMetadataNode) extensions.item(e);
                byte[] data = (byte[]) extension.getUserObject();
                if (extension.getAttribute("applicationID").equals("NETSCAPE") && data.length >= 3) {
                    gif.loopCount = (data[1] & 0xff) | (data[2] & 0xff) << 8; // 0 = forever
                }
            }
        }
        g.dispose();
        return gif;
    }

    private static IIOMetadataNode child(IIOMetadataNode parent, String name) {
        for (int i = 0; i < parent.getLength(); i++) {
            if (parent.item(i).getNodeName().equals(name)) return (IIOMetadataNode) parent.item(i);
        }
        return null;
    }

    @Implementation
    protected static int getWidth(long pointer) {
        return OPEN.get(pointer).width;
    }

    @Implementation
    protected static int getHeight(long pointer) {
        return OPEN.get(pointer).height;
    }

    /** The GifOptions flag inIsOpaque, which new GifDrawable(String) leaves unset. */
    @Implementation
    protected static boolean isOpaque(long pointer) {
        return false;
    }

    /**
     * Draws the current frame into the buffer and moves on. Answers the milliseconds until the next
     * frame is due, or -1 once the last frame of the last loop (or the only frame) is drawn.
     */
    @Implementation
    protected static long renderFrame(long pointer, Bitmap frameBuffer) {
        Gif gif = OPEN.get(pointer);
        if (gif == null) return -1;
        synchronized (gif) {
            int i = gif.index;
            frameBuffer.setPixels(gif.frames[i], 0, gif.width, 0, 0, gif.width, gif.height);
            if (i < gif.frames.length - 1) {
                gif.index++;
            } else if (gif.frames.length == 1 || gif.loopCount != 0 && ++gif.loop >= gif.loopCount) {
                return -1;
            } else {
                gif.index = 0;
            }
            return gif.delays[i];
        }
    }

    @Implementation
    protected static void free(long pointer) {
        OPEN.remove(pointer);
    }
}
