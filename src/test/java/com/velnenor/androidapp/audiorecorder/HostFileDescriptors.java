package com.velnenor.androidapp.audiorecorder;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file's ParcelFileDescriptor as Android gives it: a stream made on its descriptor does not own
 * it, so closing the stream leaves the descriptor open. On the JVM closing a stream closes its
 * descriptor for every stream on it, Robolectric's RandomAccessFile behind the ParcelFileDescriptor
 * included; so here each caller gets the file opened anew, which its stream may close. Set for
 * all tests in robolectric.properties.
 */
@Implements(ParcelFileDescriptor.class)
public class HostFileDescriptors extends ShadowParcelFileDescriptor {

    /** A descriptor that wraps another (as the content resolver hands one on) opens its file. */
    @Implementation
    @Override
    protected void __constructor__(ParcelFileDescriptor wrapped) {
        super.__constructor__(wrapped);
        if (wrapped != null) {
            for (String field : new String[] {"origFile", "origMode"}) {
                ReflectionHelpers.setField(this, field,
                        ReflectionHelpers.getField(Shadow.extract(wrapped), field));
            }
        }
    }

    @Implementation
    @Override
    protected FileDescriptor getFileDescriptor() {
        File file = ReflectionHelpers.getField(this, "origFile");
        int mode = ReflectionHelpers.getField(this, "origMode");
        if (file == null) {
            return super.getFileDescriptor();
        }
        try {
            return new RandomAccessFile(file,
                    (mode & ParcelFileDescriptor.MODE_WRITE_ONLY) != 0 ? "rw" : "r").getFD();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
