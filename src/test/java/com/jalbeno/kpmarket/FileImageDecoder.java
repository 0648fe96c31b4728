package com.jalbeno.kpmarket;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNativeImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Robolectric's legacy ImageDecoder shadow lacks SDK 35's file-descriptor form, which
 * ImageView.setImageURI takes for a file address (Mine's avatar): decode the file's bytes.
 * Native graphics (the start command's picture) keep their own decoder.
 */
@Implements(value = ImageDecoder.class, shadowPicker = FileImageDecoder.Picker.class)
public class FileImageDecoder extends ShadowImageDecoder {

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(FileImageDecoder.class, ShadowNativeImageDecoder.class);
        }
    }

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws IOException {
        FileInputStream in = new FileInputStream(fd);
        byte[] bytes = new byte[(int) in.getChannel().size()];
        in.getChannel().read(ByteBuffer.wrap(bytes), 0);
        return nCreate(bytes, 0, bytes.length, preferAnimation, src);
    }
}
