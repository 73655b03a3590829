package com.galvitro.converterlibrary.utils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * デュアルフィッシュのUVマッピング用のバッファ
 */
public class DualfishUVMappingBuffer {
    /**
     * 頂点バッファ
     */
    private FloatBuffer mVertices;
    /**
     * UVバッファA
     */
    private FloatBuffer mTexcoordsA;
    /**
     * UVバッファB
     */
    private FloatBuffer mTexcoordsB;
    /**
     * インデクスバッファ
     */
    private ShortBuffer mIndices;

    /**
     * コンストラクタ
     *
     * @param vertices  頂点バッファ
     * @param texcoordsA    UVバッファA
     * @param texcoordsB    UVバッファB
     * @param indices    インデクスバッファ
     */
    public DualfishUVMappingBuffer(FloatBuffer vertices
            , FloatBuffer texcoordsA
            , FloatBuffer texcoordsB
            , ShortBuffer indices) {
        // The buffers are stored as given and the getters return these same objects. A position
        // change made by one user is seen by every other user.
        mVertices = vertices;
        mTexcoordsA = texcoordsA;
        mTexcoordsB = texcoordsB;
        mIndices = indices;
    }

    /**
     * 頂点バッファを取得
     *
     * @return 頂点バッファ
     */
    public FloatBuffer getVertices() {
        return mVertices;
    }

    /**
     * UVバッファAを取得
     *
     * @return UVバッファA
     */
    public FloatBuffer getTexcoordsA() {
        return mTexcoordsA;
    }

    /**
     * UVバッファBを取得
     *
     * @return UVバッファB
     */
    public FloatBuffer getTexcoordsB() {
        return mTexcoordsB;
    }

    /**
     * インデクスバッファを取得
     *
     * @return インデクスバッファ
     */
    public ShortBuffer getIndices() {
        return mIndices;
    }
}
