/*
 * Stand-in for Play Games' SnapshotMetadataChange.
 */
package com.google.android.gms.games.snapshot;

/**
 * Metadata change carrying no fields.
 */
public class SnapshotMetadataChange {
    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();

    private SnapshotMetadataChange() {
    }
}
