/*
 * Collects contact-provider operations in a list and applies them as one batch against the
 * contacts authority, so a caller can queue a raw contact and its data rows and commit them
 * together.
 */
package com.zaldenex.app.assoc.tmar.contactsync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

/**
 * ContactBatchOperations for better control of Contact Provider Operation
 */
public class ContactBatchOperations {
    private ArrayList<ContentProviderOperation> operations;
    private ContentResolver resolver;

    public ContactBatchOperations(Context context, ContentResolver resolver) {
        this.resolver = resolver;
        operations = new ArrayList<ContentProviderOperation>();
    }

    public int size() {
        return operations.size();
    }

    public void add(ContentProviderOperation cpo) {
        operations.add(cpo);
    }

    /**
     * Returns null when nothing is queued or when applyBatch throws; otherwise it returns one
     * result per queued operation, in queue order.
     */
    public ContentProviderResult[] execute() {
        ContentProviderResult[] result = null;
        if (operations.size() == 0) {
            return result;
        }

        try {
            result = resolver.applyBatch(ContactsContract.AUTHORITY, operations);

        } catch (OperationApplicationException e1) {

            Log.e("ContactSync", "storing contact data failed", e1);
        } catch (RemoteException e2) {

            Log.e("ContactSync", "storing contact data failed", e2);
        }
        // Reached after success or after either caught failure, so those operations never carry
        // over into the next batch.
        operations.clear();
        return result;
    }
}
