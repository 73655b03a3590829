/*
 * Shifts chunk offsets after the movie box changes size: needsOffsetCorrection decides whether a
 * shift applies, and correctChunkOffsets adds the given delta to every offset, where a negative
 * delta moves chunks back.
 */
package com.galvitro.dualfisheye.mp4;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.ChunkOffsetBox;

/**
 * Chunk offsets (stco / co64) count from the file's start: when the movie box comes before the media
 * data, a change in the movie box's size moves every chunk by the same amount.
 */
class ChangeMetaData {
    private ChangeMetaData() {}

    /**
     * True when a 'moov' box stands before the first 'mdat' box at the top level of the file.
     */
    static boolean needsOffsetCorrection(IsoFile isoFile) {
        // Only top-level boxes are scanned, in file order; a file with neither box gives false.
        for (Box box : isoFile.getBoxes()) {
            if ("mdat".equals(box.getType())) {
                return false;
            }
            if ("moov".equals(box.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds offset to every chunk offset of every track.
     */
    static void correctChunkOffsets(IsoFile isoFile, long offset) {
        // The true argument makes the search reach nested boxes, so each track's stco or co64 is
        // found; e.g. offset 100 turns 5000 into 5100.
        for (ChunkOffsetBox chunkOffsetBox : isoFile.getBoxes(ChunkOffsetBox.class, true)) {
            long[] chunkOffsets = chunkOffsetBox.getChunkOffsets();
            for (int i = 0; i < chunkOffsets.length; i++) {
                chunkOffsets[i] += offset;
            }
            chunkOffsetBox.setChunkOffsets(chunkOffsets);
        }
    }
}
