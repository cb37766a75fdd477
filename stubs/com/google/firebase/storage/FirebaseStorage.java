// Stand-in for Firebase Storage's FirebaseStorage (outside code that can't be had here): the
// Storage servers can't be reached, so a bucket is the folder <filesDir>/firebase-storage/<bucket>
// on this device.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;

public class FirebaseStorage {

    private final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance(String bucket) {
        return new FirebaseStorage(bucket == null ? "" : bucket);
    }

    public StorageReference getReference(String path) {
        return new StorageReference(this, path);
    }

    /** The file that holds the object at path in this bucket; fails for an empty bucket name. */
    File fileFor(String path) throws IOException {
        if (bucket.isEmpty()) {
            throw new IOException("No storage bucket name was given");
        }
        return new File(new File(FirebaseApp.getApplicationContext().getFilesDir(), "firebase-storage/" + bucket), path);
    }
}
