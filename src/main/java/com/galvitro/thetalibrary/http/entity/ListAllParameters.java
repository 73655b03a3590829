/*
 * Request parameters for listing entries page by page: a requested entry count fixed at
 * construction, an optional continuation token, a detail flag defaulting to true and a sort order
 * defaulting to "oldest".
 */
package com.galvitro.thetalibrary.http.entity;

public class ListAllParameters extends Parameters {
    private int entryCount = 0;
    /**
     * Stays null until setContinuationToken is called.
     */
    private String continuationToken;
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
