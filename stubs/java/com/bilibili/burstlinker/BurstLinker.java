/*
 * Stand-in for BurstLinker (com.bilibili.burstlinker), a native GIF encoder that no Maven
 * repository serves. Written from this project's callers (common.utils.GifUtils and
 * tool.media.utils.GifEncodedUtils), with only the members they call: init, connect, release.
 * It writes a real animated GIF through the JDK's own GIF writer (javax.imageio), whose octree
 * palette reduces each frame's colours; the quantizer and dither types are therefore accepted
 * but not used.
 */
package com.bilibili.burstlinker;

import android.graphics.Bitmap;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

public class BurstLinker {

    private int width;
    private int height;
    private ImageWriter writer;
    private ImageOutputStream output;
    private boolean isFirst;

    /**
     * Starts a GIF of width x height at path, replacing any file there.
     */
    public void init(int width, int height, String path) throws IOException {
        if (width <= 0 || height <= 0) {
            throw new IOException("Invalid size " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        File file = new File(path);
        file.delete();
        output = ImageIO.createImageOutputStream(file);
        if (output == null) {
            throw new IOException("Cannot write " + path);
        }
        writer = ImageIO.getImageWritersByFormatName("gif").next();
        writer.setOutput(output);
        writer.prepareWriteSequence(null);
        isFirst = true;
    }

    /**
     * Appends one frame shown for delayMs, scaled to the GIF's size. The first frame also makes
     * the GIF loop forever.
     */
    public void connect(Bitmap image, int quantizerType, int ditherType, int delayMs) throws IOException {
        if (writer == null) {
            throw new IOException("init was not called");
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage source = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        source.setRGB(0, 0, w, h, pixels, 0, w);
        BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = frame.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, width, height, null);
        g.dispose();

        ImageWriteParam param = writer.getDefaultWriteParam();
        IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), param);
        String format = metadata.getNativeMetadataFormatName();
        IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
        IIOMetadataNode control = child(root, "GraphicControlExtension");
        // GIF delays are in hundredths of a second.
        control.setAttribute("delayTime", String.valueOf(Math.max(0, delayMs) / 10));
        control.setAttribute("disposalMethod", "restoreToBackgroundColor");
        if (isFirst) {
            IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
            loop.setAttribute("applicationID", "NETSCAPE");
            loop.setAttribute("authenticationCode", "2.0");
            loop.setUserObject(new byte[]{1, 0, 0});
            child(root, "ApplicationExtensions").appendChild(loop);
            isFirst = false;
        }
        metadata.setFromTree(format, root);
        writer.writeToSequence(new IIOImage(frame, null, metadata), param);
    }

    /**
     * Ends the GIF and closes the file; safe to call more than once.
     */
    public void release() {
        try {
            if (writer != null) {
                writer.endWriteSequence();
                writer.dispose();
            }
            if (output != null) {
                output.close();
            }
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
        } finally {
            writer = null;
            output = null;
        }
    }

    private static IIOMetadataNode child(IIOMetadataNode root, String name) {
        for (int i = 0; i < root.getLength(); i++) {
            if (root.item(i).getNodeName().equals(name)) {
                return (IIOMetadataNode) root.item(i);
            }
        }
        IIOMetadataNode node = new IIOMetadataNode(name);
        root.appendChild(node);
        return node;
    }
}
