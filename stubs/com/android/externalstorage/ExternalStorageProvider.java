/*
 * Stand-in for the device's external-storage documents provider (authority
 * com.android.externalstorage.documents), which cannot be had off a device. It is backed by one
 * real folder that stands for the root of a removable volume: the document id "1234-5678:Music/a.mp3"
 * is the file Music/a.mp3 under that folder, whatever the volume id. It holds only what the app's
 * DocumentFile writes need: create a folder or file, open a file for writing, and the check that a
 * document lies inside the picked tree; the queries that Android requires are left unsupported.
 */
package com.android.externalstorage;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ExternalStorageProvider extends DocumentsProvider {
    private final File root;

    public ExternalStorageProvider(File root) {
        this.root = root;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private File file(String documentId) {
        String path = documentId.substring(documentId.indexOf(':') + 1);
        return path.isEmpty() ? root : new File(root, path);
    }

    private String documentId(String parentDocumentId, String name) {
        return parentDocumentId + (parentDocumentId.endsWith(":") ? "" : "/") + name;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return file(documentId).toPath().startsWith(file(parentDocumentId).toPath());
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        File file = new File(file(parentDocumentId), displayName);
        try {
            if (Document.MIME_TYPE_DIR.equals(mimeType) ? !file.mkdir() : !file.createNewFile()) {
                throw new FileNotFoundException("cannot create " + file);
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return documentId(parentDocumentId, displayName);
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        throw new UnsupportedOperationException("the app queries no documents");
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        throw new UnsupportedOperationException("the app lists no roots");
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        throw new UnsupportedOperationException("the app lists no documents");
    }
}
