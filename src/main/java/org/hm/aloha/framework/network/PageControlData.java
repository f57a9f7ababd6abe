/*
 * Tracks paging state: current page, page size, total rows, and the next and previous page
 * numbers, where -1 means none. Instances come from the factory, which checks its inputs.
 * moveToNext advances one page and works out again whether another follows, and reset restores the
 * first-page defaults.
 */
package org.hm.aloha.framework.network;

public class PageControlData {
    
    private int pageIndex = 1;
    private int pageSize = 10;
    private int nextPageIndex = -1;
    private int prePageIndex = -1;
    private int totalRows = 0;
    
    private PageControlData(int pageIndex, int pageSize, int totalRows, int nextPageIndex, int prePageIndex) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.nextPageIndex = nextPageIndex;
        this.prePageIndex = prePageIndex;
        this.totalRows = totalRows;
    }
    
    public static PageControlData getPageControlData(int pageIndex, int totalRows) {
        return getPageControlData(pageIndex, 10, totalRows);
    }
    
    /**
     * Returns null for a page or size below 1. Example: page 2, size 10 and 25 rows give previous
     * 1 and next 3, since 25 exceeds 20.
     */
    public static PageControlData getPageControlData(int pageIndex, int pageSize, int totalRows) {
        if(pageIndex < 1 || pageSize < 1) return null;
        
        int prePageIndex = -1;
        if(pageIndex > 1) {
            prePageIndex = pageIndex - 1;
        }
        
        int nextPageIndex = -1;
        if(totalRows > pageIndex * pageSize) {
            nextPageIndex = pageIndex + 1;
        }
        
        return new PageControlData(pageIndex, pageSize, totalRows, nextPageIndex, prePageIndex);
    }
    
    /**
     * This clears the total rows too, so hasNextPage stays false after a reset.
     */
    public void reset() {
    	pageIndex = 1;
        pageSize = 10;
        nextPageIndex = -1;
        prePageIndex = -1;
        totalRows = 0;
    }
    
    public boolean hasNextPage() {
        return nextPageIndex > 0;
    }
    
    /**
     * Example: with size 10 and 25 rows, page 2 moves to 3 and next becomes -1, since 25 does not
     * exceed 30; calling again changes nothing.
     */
    public void moveToNext() {
        if(hasNextPage()) {
            this.prePageIndex = this.pageIndex;
            this.pageIndex = this.nextPageIndex;
            if(totalRows > pageIndex * pageSize) {
                this.nextPageIndex = pageIndex + 1;
            } else {
                this.nextPageIndex = -1;
            }
        }
    }
    
    /**
     * Rounds up: 25 rows of 10 give 3 pages, and 0 rows give 0.
     */
    public int getPageCount() {
        return (totalRows + pageSize - 1) / pageSize;
    }
    
    public int getTotalRows() {
        return totalRows;
    }
    
    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getNextPageIndex() {
        return nextPageIndex;
    }

    public int getPrePageIndex() {
        return prePageIndex;
    }
    
    @Override
    public String toString() {
        return "PageControlData [pageIndex=" + pageIndex + ", pageSize=" + pageSize + ", nextPageIndex="
                + nextPageIndex + ", prePageIndex=" + prePageIndex + ", totalRows=" + totalRows + "]";
    }
    
}
