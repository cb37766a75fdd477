// Stand-in for Firebase Storage's StorageReference (outside code that can't be had here): an
// object path in a bucket; putBytes writes the bytes to that path in the bucket's local folder.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** Writes the bytes at once; the returned task has succeeded, or failed with the error met. */
    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask();
        try {
            File file = storage.fileFor(path);
            File folder = file.getParentFile();
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Could not create folder " + folder);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            task.succeed(task.new TaskSnapshot());
        } catch (Exception e) {
            task.fail(e);
        }
        return task;
    }
}
