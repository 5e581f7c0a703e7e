package com.briteto.database;

import androidx.lifecycle.LiveData;

import com.briteto.pdfreader.pdfviewer.v4.database.Signature;

import java.util.List;

/** The saved signature images (signature_table): each row is the path of one drawn signature. */
public interface SignatureDao {
    /** Stores a new signature; its id is generated. */
    void insert(Signature signature);

    /** Removes every row saved for {@code path}. */
    void deleteByPath(String path);

    /** All saved signatures, newest first, re-queried whenever signature_table changes. */
    LiveData<List<Signature>> getAllSignature();
}
