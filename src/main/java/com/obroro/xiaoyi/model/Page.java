/*
 * Four int paging counters, each 0 until set. None is derived from the others, so setting
 * totalCount 25 and pageSize 10 leaves totalPage at 0 until setTotalPage is called too.
 */
package com.obroro.xiaoyi.model;

public class Page {
    int pageIndex;
    int pageSize;
    int totalPage;
    int totalCount;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
