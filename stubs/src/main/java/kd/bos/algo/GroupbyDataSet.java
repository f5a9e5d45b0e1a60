// Stand-in of the host platform's API: not part of the product.
package kd.bos.algo;

public interface GroupbyDataSet {
    GroupbyDataSet min(String field);

    GroupbyDataSet max(String field);

    GroupbyDataSet sum(String field);

    GroupbyDataSet count();

    DataSet finish();
}
