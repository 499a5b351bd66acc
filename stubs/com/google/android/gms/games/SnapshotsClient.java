/*
 * Stand-in for Play Games' saved games client: saved games are bytes kept by name in memory.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    private final Map<String, byte[]> saved = new HashMap<>();

    SnapshotsClient() {
    }

    /**
     * The conflict policy is ignored here, and the result never holds a conflict.
     */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        byte[] data = saved.get(fileName);
        if (data == null && !createIfNotFound) {
            return Tasks.forException(new FileNotFoundException(fileName));
        }
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(fileName, data == null ? new byte[0] : data)));
    }

    /**
     * The metadata change is not applied here, and the metadata handed back is empty.
     */
    public Task<SnapshotMetadata> commitAndClose(final Snapshot snapshot, SnapshotMetadataChange change) {
        try {
            saved.put(snapshot.getUniqueName(), snapshot.getSnapshotContents().readFully());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new SnapshotMetadata() {
        });
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
