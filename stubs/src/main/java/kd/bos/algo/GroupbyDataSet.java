// Stand-in of the host platform's API: not part of the product.
package kd.bos.algo;

public interface GroupbyDataSet {
    GroupbyDataSet min(String field);

    DataSet finish();
}
