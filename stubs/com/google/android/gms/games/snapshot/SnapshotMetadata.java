/*
 * Stand-in for Play Games' SnapshotMetadata, which the project does not read.
 */
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {
}
