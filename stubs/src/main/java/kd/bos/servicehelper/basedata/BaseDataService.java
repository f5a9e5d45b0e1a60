// Stand-in of the host platform's API: not part of the product.
package kd.bos.servicehelper.basedata;

public class BaseDataService {

    public void clearBaseDataFilterCache(String entityName, Long orgId) {
        throw new UnsupportedOperationException("needs the base-data use ranges");
    }
}
