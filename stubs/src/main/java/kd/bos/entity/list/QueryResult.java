// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity.list;

public class QueryResult {
    private int billDataCount;
    private int dataCount;

    public void setBillDataCount(int billDataCount) {
        this.billDataCount = billDataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }
}
