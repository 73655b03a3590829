/*
 * Request parameters for a file listing. The constructor fixes the file type, entry count and
 * maximum thumbnail size. Setters adjust those, plus a start position, a start file URL, a detail
 * flag (default true) and a sort order (default "oldest").
 */
package com.galvitro.thetalibrary.http.entity;

public class ListFilesParameters extends Parameters {
    /**
     * These are the intended values for fileType, but the constructor and setFileType accept any
     * string, so nothing checks it against them.
     */
    public static final String IMAGE = "image";
    public static final String VIDEO = "video";
    public static final String ALL = "all";
    private String fileType;
    private int entryCount = 0;
    /**
     * Boxed so it can stay null until set. getStartPosition unboxes it, so setStartPosition must
     * be called first or the getter throws NullPointerException.
     */
    private Integer startPosition;
    private String _startFileUrl;
    private int maxThumbSize;
    private boolean detail = true;
    private String sort = "oldest";

    public ListFilesParameters(String type, int entryCount, int maxThumbSize) {
        this.fileType = type;
        this.entryCount = entryCount;
        this.maxThumbSize = maxThumbSize;
    }

    public void setFileType(String type) {
        this.fileType = type;
    }

    public String getFileType() {
        return this.fileType;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public String getStartFileUrl() {
        return _startFileUrl;
    }

    public void setStartFileUrl(String startFileUrl) {
        this._startFileUrl = startFileUrl;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public void setEntryCount(int entryCount) {
        this.entryCount = entryCount;
    }

    public int getMaxThumbSize() {
        return maxThumbSize;
    }

    public void setMaxThumbSize(int thumbnailSize) {
        this.maxThumbSize = thumbnailSize;
    }

    public void setDetail(boolean detail) {
        this.detail = detail;
    }

    public boolean getDetail() {
        return detail;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getSort() {
        return sort;
    }
}
