// Stand-in of the host platform's API: not part of the product.
package kd.bos.servicehelper.basedata;

public class BaseDataService {

    /**
     * The stand-in builds each base-data filter afresh from the use-range table, so there is no
     * cached filter to drop.
     */
    public void clearBaseDataFilterCache(String entityName, Long orgId) {
    }
}
