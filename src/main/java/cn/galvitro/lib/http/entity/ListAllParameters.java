/*
 * Holds list query settings: an entry count set at construction, a continuation token that starts
 * null, detail on by default, and sort set to "oldest" unless changed.
 */
package cn.galvitro.lib.http.entity;

public class ListAllParameters extends Parameters {

    private String continuationToken;
    /**
     * The 0 initializer is always replaced by the constructor argument. No range check is applied,
     * so zero or negative counts are kept.
     */
    private int entryCount = 0;
    private boolean detail = true;
    private String sort = "oldest";

    public ListAllParameters(int entryCount) {
        this.entryCount = entryCount;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public void setEntryCount(int entryCount) {
        this.entryCount = entryCount;
    }

    public String getContinuationToken() {
        return continuationToken;
    }

    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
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
