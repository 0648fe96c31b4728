package com.jalbeno.kpmarket;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Robolectric's legacy ImageDecoder shadow lacks SDK 35's file-descriptor form, which
 * ImageView.setImageURI takes for a file address (Mine's avatar): decode the file's bytes.
 */
@Implements(ImageDecoder.class)
public class FileImageDecoder extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws IOException {
        FileInputStream in = new FileInputStream(fd);
        byte[] bytes = new byte[(int) in.getChannel().size()];
        in.getChannel().read(ByteBuffer.wrap(bytes), 0);
        return nCreate(bytes, 0, bytes.length, preferAnimation, src);
    }
}
