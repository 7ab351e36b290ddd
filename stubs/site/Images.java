/*
 * Every image is made from its path alone: one solid colour chosen by the path hash, sized by a
 * _WxH suffix (300x200 without one, each side clamped to 1..2400). A real image host returns the
 * stored picture instead. A .gif gets two frames, the second darker, shown half a second each and
 * looping.
 */
package site;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Draws the images the pages name, on request: the size comes from "_WxH" in the file name
 * (default 300x200), the colour from a hash of the path; .png and .jpg are one solid colour,
 * .gif is a real two-frame looping GIF.
 */
final class Images {

    record Image(String type, byte[] bytes) {}

    private static final Pattern SIZE = Pattern.compile("_(\\d{1,5})x(\\d{1,5})\\.[a-zA-Z]+$");
    private static final int MAX_SIDE = 2400;

    private Images() {}

    /** The image for this path, or null when the path names no image. */
    static Image render(String path) throws IOException {
        String lower = path.toLowerCase(Locale.ROOT);
        String ext = lower.substring(lower.lastIndexOf('.') + 1);
        if (!ext.matches("png|jpg|jpeg|gif")) return null;
        int w = 300, h = 200;
        Matcher m = SIZE.matcher(path);
        if (m.find()) {
            w = Math.max(1, Math.min(MAX_SIDE, Integer.parseInt(m.group(1))));
            h = Math.max(1, Math.min(MAX_SIDE, Integer.parseInt(m.group(2))));
        }
        float hue = (path.hashCode() & 0xffff) / 65536f;
        Color color = Color.getHSBColor(hue, 0.55f, 0.85f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (ext.equals("gif")) {
            writeGif(out, solid(w, h, color), solid(w, h, color.darker()));
            return new Image("image/gif", out.toByteArray());
        }
        boolean png = ext.equals("png");
        ImageIO.write(solid(w, h, color), png ? "png" : "jpg", out);
        return new Image(png ? "image/png" : "image/jpeg", out.toByteArray());
    }

    private static BufferedImage solid(int w, int h, Color c) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[w];
        java.util.Arrays.fill(row, c.getRGB());
        for (int y = 0; y < h; y++) img.setRGB(0, y, w, 1, row, 0, w);
        return img;
    }

    private static void writeGif(ByteArrayOutputStream out, BufferedImage... frames) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < frames.length; i++) {
                writer.writeToSequence(new IIOImage(frames[i], null, frameMeta(writer, param, frames[i], i == 0)), param);
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
    }

    /** Half a second per frame; the first frame carries the "loop forever" extension. */
    private static IIOMetadata frameMeta(ImageWriter writer, ImageWriteParam param, BufferedImage frame, boolean first) throws IOException {
        IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), param);
        String format = meta.getNativeMetadataFormatName();
        IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
        IIOMetadataNode gce = child(root, "GraphicControlExtension");
        gce.setAttribute("disposalMethod", "none");
        gce.setAttribute("userInputFlag", "FALSE");
        gce.setAttribute("transparentColorFlag", "FALSE");
        gce.setAttribute("delayTime", "50"); // 1/100 s
        gce.setAttribute("transparentColorIndex", "0");
        if (first) {
            IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
            loop.setAttribute("applicationID", "NETSCAPE");
            loop.setAttribute("authenticationCode", "2.0");
            loop.setUserObject(new byte[]{1, 0, 0});
            child(root, "ApplicationExtensions").appendChild(loop);
        }
        meta.setFromTree(format, root);
        return meta;
    }

    private static IIOMetadataNode child(IIOMetadataNode root, String name) {
        for (int i = 0; i < root.getLength(); i++) {
            if (root.item(i).getNodeName().equalsIgnoreCase(name)) return (IIOMetadataNode) root.item(i);
        }
        IIOMetadataNode node = new IIOMetadataNode(name);
        root.appendChild(node);
        return node;
    }
}
