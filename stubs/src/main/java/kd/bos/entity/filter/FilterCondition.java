// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity.filter;

public class FilterCondition {
}
