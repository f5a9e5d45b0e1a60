// Stand-in of the host platform's API: not part of the product.
package kd.bos.filter;

import kd.bos.form.control.Control;

public class FilterContainer extends Control {
}
